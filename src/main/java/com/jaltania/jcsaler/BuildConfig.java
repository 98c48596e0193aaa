package com.jaltania.jcsaler;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
