/*
 * Runs the app's start-up inside a Robolectric test: it starts the test backend, builds the
 * launcher activity named by the manifest's launch intent, waits until that activity asks to start
 * another one, then builds that activity from the recorded intent and prints its visible texts.
 * Robolectric records started intents without launching them, so the second activity has to be
 * built by hand. Output goes to standard output only, and the test asserts nothing.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltania.jcsaler.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example, the host's part only: Robolectric is the Android host. It creates the
 * application from the manifest, launches the launcher activity against the backend stand-in and prints
 * the screen that the app moves on to, with its visible texts.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the activity the manifest marks as launcher. Its class is loaded
        // by name, so the test needs no compile-time reference to it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its onCreate code has
        // already run when get() returns.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + launcher.getClass().getSimpleName());
        // peekNextStartedActivity leaves the intent in place, so polling does not consume it;
        // getNextStartedActivity below then takes it.
        TestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity reached = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("screen reached: " + reached.getClass().getSimpleName());
        printTexts(reached.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first; an invisible or gone view is skipped together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, and a view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
