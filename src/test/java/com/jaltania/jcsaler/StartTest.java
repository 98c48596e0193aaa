/*
 * Robolectric tests of the app's start. The first test checks that the manifest's application
 * class is in use, then that the splash screen goes to the guide on the first run and to login
 * once Util4Preferences.setIsFirstGuide(true) has been called. The other tests drive the splash
 * screen's version check against the backend that TestSupport starts: a newer release offers an
 * update that can be cancelled or downloaded, and an unreadable reply, a refusal or a network
 * failure moves on to the guide. Robolectric's latest-dialog and StrictMode state are shared
 * across splash screens, so the update test must pass each earlier dialog on to updateDialog. It
 * also restores the backend's release list and StrictMode in its finally block.
 */
package com.jaltania.jcsaler;

import static com.jaltania.jcsaler.TestSupport.latestToastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.TextView;

import com.jaltania.jcsaler.activity.GuideAcitvity;
import com.jaltania.jcsaler.activity.LoginActivity;
import com.jaltania.jcsaler.activity.SplashActivity;
import com.jaltania.jcsaler.util.Util4Preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start: the application from the manifest, then the splash screen's version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Handed to the splash's callbacks as the request URL in the failure test. Its path is the one
     * the backend maps to its latest-release endpoint.
     */
    private static final String VERSION_URL = "http://update-host.example/versions/getFinalVersions.action";

    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /**
     * Peeks first, so that waiting consumes nothing. It then takes the intent off the shadow's
     * queue, so the next call on the same splash sees only a later start.
     */
    private static String nextScreen(SplashActivity splash) {
        ShadowActivity shadow = shadowOf(splash);
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * setup() runs create, start and resume, so each call gives a fresh splash whose version
     * request is already on its way.
     */
    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The update dialog of a new splash screen (the previous one's dialog may still be the latest). */
    private static AlertDialog updateDialog(AlertDialog previous) {
        // The latest AlertDialog is global to Robolectric, and an earlier splash's dialog stays
        // "latest" until a new one shows. The wait therefore needs a dialog other than previous;
        // null accepts any dialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void sameVersionOpensGuideOnFirstRunThenLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZhjApplication);
        // With no guide flag set yet, this is the first run, so the guide screen comes next.
        assertEquals(GuideAcitvity.class.getName(), nextScreen(splash()));
        // After this flag is set, a second splash on the same process goes to LoginActivity
        // instead.
        Util4Preferences.setIsFirstGuide(true);
        assertEquals(LoginActivity.class.getName(), nextScreen(splash()));
    }

    @Test
    public void otherVersionOffersUpdateThatCancelsOrDownloadsThenChecksTheSignature() throws IOException {
        // Asks the backend for a 2.0 release of appUser 1 as its newest, and gets back that
        // release's relative appUrl. The splash's version then differs, so it offers the update.
        String appUrl = TestSupport.stub("/stub/release?appUser=1&versions=2.0");
        try {
            // 取消: on to the next screen
            SplashActivity splash = splash();
            AlertDialog dialog = updateDialog(null);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(GuideAcitvity.class.getName(), nextScreen(splash));

            // 确定: progress dialog, download, signature check fails, "下载失败！", on to the next screen
            splash = splash();
            // The first dialog is passed in so that the wait does not return the cancelled one.
            AlertDialog second = updateDialog(dialog);
            second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the posted work, so that the progress dialog shown after the click is the
            // latest dialog.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertNotSame(dialog, progress);
            assertEquals(GuideAcitvity.class.getName(), nextScreen(splash));
            // The download address is the update host with the appUrl returned by the hook
            // appended.
            assertEquals("http://update-host.example/" + appUrl, Global.appUrl);
            String size = ((TextView) progress.findViewById(R.id.tv_progress1)).getText().toString();
            // The regex needs the same number on both sides of the slash, e.g. "812/812", meaning
            // the whole file arrived. The startsWith check rules out "0/0", an empty download.
            assertTrue(size, size.matches("(\\d+)/\\1") && !size.startsWith("0/"));
            assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress2)).getText().toString());
            // No archive info is registered for the file yet, so the signature check fails, a
            // toast is shown and the downloaded file is removed (checked next).
            assertEquals("下载失败！", latestToastText());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());

            // 确定 with an APK signed as this app is: handed to the installer, whose result moves on
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            // Both the downloaded archive and the installed package are given this same signature
            // array, so the next download passes the signature check.
            Signature[] signatures = { new Signature("0a1b2c3d") };
            PackageInfo archive = new PackageInfo();
            archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
            archive.signatures = signatures;
            shadowOf(pm).setPackageArchiveInfo(
                    new File(Environment.getExternalStorageDirectory() + "/update.apk").getAbsolutePath(), archive);
            // Sets the signatures of the app's own installed package info, the side the archive is
            // compared with.
            shadowOf(pm).getInternalMutablePackageInfo(archive.packageName).signatures = signatures;
            // as Android 7 and later do for an app that targets them: a file:// URI handed to another app throws
            ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
            splash = splash();
            updateDialog(second).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowActivity shadow = shadowOf(splash);
            // the earlier screens' plain starts queue up there too: skip to the installer's
            ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
            // Takes for-result starts off the queue until one has requestCode 1, the installer's.
            // The one-element array lets the lambda hand the match out.
            TestSupport.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null
                    && started[0].requestCode == 1);
            ShadowActivity.IntentForResult install = started[0];
            assertEquals("application/vnd.android.package-archive", install.intent.getType());
            // A content URI given to another app must carry the read grant, or the installer could
            // not open it.
            assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream apk = RuntimeEnvironment.getApplication().getContentResolver()
                    .openInputStream(install.intent.getData())) {
                // The backend builds each release APK as a zip, and a zip starts with 'P' ("PK").
                // Reading that first byte proves the URI resolves to the downloaded file.
                assertEquals('P', apk.read());
            }
            assertEquals("下载成功！", latestToastText());
            // startActivityForResult also records the installer's intent on the plain started
            // queue. Taking it off here lets nextScreen below wait for the screen started after
            // the result.
            shadow.getNextStartedActivity();
            // Even a cancelled install result moves the splash on to the guide.
            shadow.receiveResult(install.intent, Activity.RESULT_CANCELED, null);
            assertEquals(GuideAcitvity.class.getName(), nextScreen(splash));
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
            // Adds a 1.0 release as the newest, so later tests' splash screens are no longer
            // offered the 2.0 update.
            TestSupport.stub("/stub/release?appUser=1&versions=1.0");
        }
    }

    @Test
    public void unreadableReplyRefusalOrNetworkFailureMovesOn() {
        // Called as HttpEngine calls them, before the splash's own reply could start a screen.
        SplashActivity splash = splash();
        // The reply is a JSON string that wraps HTML instead of an object. The splash moves on
        // only after a delay, so assertMovesOn runs the looper clock 1000 ms.
        splash.onDataReceived(VERSION_URL, "\"<html>error</html>\"");
        assertMovesOn(splash, 1000);
        splash = splash();
        // An error-0 reply with a message is a refusal. The splash moves on at once, with no delay
        // to wait out.
        splash.onDataReceived(VERSION_URL, "\"{\\\"error\\\":0,\\\"msg\\\":\\\"暂无该应用的版本信息\\\"}\"");
        assertMovesOn(splash, 0);
        splash = splash();
        splash.onDataReceiveException(VERSION_URL, "", new IOException());
        assertMovesOn(splash, 0);
    }

    /**
     * The looper runs on virtual time here, so the splash's delayed step fires within afterMillis.
     * The first started intent is read without waiting, which shows it came from the hand-made
     * callback.
     */
    private static void assertMovesOn(SplashActivity splash, long afterMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        assertEquals(GuideAcitvity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the splash's own request moves on as well; let it, so nothing lands in a later test
        assertEquals(GuideAcitvity.class.getName(), nextScreen(splash));
    }
}
