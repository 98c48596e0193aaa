/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: no registry serves the
 * library. Only the members the app calls are here (the app only constructs it).
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	/**
	 * Empty, unlike xUtils, whose constructor sets up bitmap caches.
	 */
	public BitmapUtils(Context context) {
	}
}
