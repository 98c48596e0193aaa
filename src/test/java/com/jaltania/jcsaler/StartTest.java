package com.jaltania.jcsaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltania.jcsaler.activity.GuideAcitvity;
import com.jaltania.jcsaler.activity.LoginActivity;
import com.jaltania.jcsaler.activity.SplashActivity;
import com.jaltania.jcsaler.util.Util4Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 1, the start: the application from the manifest, then the splash screen's version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadow.getNextStartedActivity();
    }

    @Test
    public void sameVersionOpensGuideOnFirstRunThenLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZhjApplication);
        assertEquals(GuideAcitvity.class.getName(), startSplash().getComponent().getClassName());
        Util4Preferences.setIsFirstGuide(true);
        assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
    }
}
