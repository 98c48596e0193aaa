/*
 * Helpers shared by the Robolectric tests. startBackend brings up the HTTP backend, and stub and
 * postToBackend talk to it directly, which registerFreshUser and logInThroughBackend build on to
 * create and sign in a user. waitFor drives the main looper's virtual clock in 100 ms steps while
 * real network threads finish; idleFor and startedIntent wait through it. interceptRequests swaps
 * a proxy into HTTPDataGetter's static httpClient, and plainNetwork puts the saved client back.
 * That field and appClient are process-wide, so a test that intercepts must call plainNetwork
 * afterwards. The rest build activities, type into their fields and read what they, their toasts
 * and their dialogs show.
 */
package com.jaltania.jcsaler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltania.jcsaler.activity.LoginActivity;
import com.jaltania.jcsaler.activity.MainActivity;
import com.jaltania.jcsaler.entity.User;
import com.jaltania.jcsaler.net.HTTPDataGetter;
import com.jaltania.jcsaler.util.Util4String;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the tests: starts the backend stand-in, waits for network replies, reads its test hooks, calls it
 * directly, registers and logs in users, opens screens and reads what they show.
 */
public final class TestSupport {

    /**
     * Shared by every freshPhone call in the JVM.
     */
    private static final Random RANDOM = new Random();

    /** For {@link #interceptRequests}: the request goes on to the backend stand-in. */
    public static final String PASS = "pass";
    /** For {@link #interceptRequests}: the request fails as a dropped connection does. */
    public static final String DROP = "drop";

    /** The client HTTPDataGetter had before {@link #interceptRequests} put its own in. */
    private static HttpClient appClient;

    private TestSupport() {}

    /** Starts the backend stand-in once per JVM (stubs/backend). */
    public static void startBackend() {
        backend.BackendServer.startOnce();
    }

    /**
     * Lets the main looper run (its clock moves on 100 ms a round) while network threads work, until the
     * condition holds; fails after 15 s of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time, while each round moves the looper clock 100 ms but sleeps
        // only 20 ms. Timers therefore fire far faster than real time: in the 15 s budget about
        // 750 rounds can run, which is up to about 75 s of looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets network threads run and post their replies back to the
                // main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns the interrupt into a test failure instead of swallowing it.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Until {@link #plainNetwork()}: each request of the app whose URL and form text (decoded) contain {@code marker}
     * is held {@code delayMillis}, then goes on ({@link #PASS}), fails ({@link #DROP}) or gets {@code reply} as its
     * answer's text.
     */
    public static void interceptRequests(String marker, long delayMillis, String reply) {
        try {
            // The client is a private static field of HTTPDataGetter, so it is reached by
            // reflection. Replacing it changes what every later request uses, until plainNetwork
            // is called.
            Field field = HTTPDataGetter.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            // The original client is saved only once, so a second interceptRequests wraps the real
            // client and not the earlier proxy.
            if (appClient == null) {
                appClient = (HttpClient) field.get(null);
            }
            HttpClient real = appClient;
            field.set(null, Proxy.newProxyInstance(HttpClient.class.getClassLoader(), new Class<?>[] {HttpClient.class},
                    (proxy, method, args) -> {
                        // Every call on the client goes through this handler, and each one is
                        // treated as a POST in its first argument.
                        HttpPost post = (HttpPost) args[0];
                        // The match text is the URI, a "?", then the URL-decoded form body, e.g.
                        // ".../login/doLogin.action?conditionParam={"userName":...}&pageParam={}".
                        // A marker such as a JSON key or a path can therefore be matched.
                        if ((post.getURI() + "?" + URLDecoder.decode(EntityUtils.toString(post.getEntity()), "UTF-8"))
                                .contains(marker)) {
                            // This sleep runs on the app's network thread, not the main looper, so
                            // the delay really holds the request.
                            Thread.sleep(delayMillis);
                            if (reply.equals(DROP)) {
                                // IOException is declared by HttpClient.execute, so the proxy
                                // passes it through to the app unwrapped.
                                throw new IOException("connection dropped (test)");
                            } else if (!reply.equals(PASS)) {
                                // Any reply other than PASS or DROP becomes a 200 answer whose
                                // body is that text.
                                BasicHttpResponse answer = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                                answer.setEntity(new StringEntity(reply, "UTF-8"));
                                return answer;
                            }
                        }
                        try {
                            // PASS, and requests that do not match, go on to the saved real
                            // client.
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the real client's own exception, so the app sees it and not
                            // reflection's wrapper.
                            throw e.getCause();
                        }
                    }));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives HTTPDataGetter back the client it had before {@link #interceptRequests}. */
    public static void plainNetwork() {
        try {
            Field field = HTTPDataGetter.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            // When interceptRequests was never called there is nothing to restore. appClient is
            // kept, so a later interception again wraps the same client.
            if (appClient != null) {
                field.set(null, appClient);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays a list out again, as a frame may while a reply is parsed: rows changed before the list is told throw here. */
    public static void layOut(ListView lv) {
        // Growing the bottom by one pixel changes the bounds, so the layout pass really runs
        // instead of being skipped. ListView then throws IllegalStateException if its adapter's
        // count changed without a notification. Each call adds one more pixel.
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() + 1);
    }

    /** Lets the main looper run for that long of real time, as {@link #waitFor} does. */
    public static void idleFor(long millis) {
        // Waits in real time, while the looper clock moves about five times faster (100 ms per 20
        // ms round).
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** GETs one of the backend stand-in's test hooks, e.g. "/stub/sms?phone=...", and returns its text. */
    public static String stub(String pathAndQuery) {
        try {
            // A plain GET. getInputStream throws on an error status, which becomes an
            // AssertionError below.
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Form POST over https to the backend stand-in as the app sends it (conditionParam JSON text, empty pageParam), e.g.
     * to "/login/doLogin.action"; gives the reply unwrapped as Util4String.validateJsonStr does, which must be a success.
     */
    public static JSONObject postToBackend(String path, String condition) {
        try {
            // setDoOutput makes HttpURLConnection send a POST.
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The form has the same two fields the app posts. "%7B%7D" is "{}" URL-encoded.
                out.write(("conditionParam=" + URLEncoder.encode(condition, "UTF-8") + "&pageParam=%7B%7D")
                        .getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JSONObject reply = new JSONObject(Util4String.validateJsonStr(text));
                // The backend's success replies carry error 1, so anything else fails, with the
                // reply's msg as the assertion message.
                assertEquals(reply.optString("msg"), 1, reply.optInt("error"));
                return reply;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A random mobile number "139" + 8 digits. */
    public static String freshPhone() {
        // nextInt gives 0 to 99,999,999, and %08d pads it, e.g. 4217 becomes "13900004217". That
        // is always 11 digits starting with 1, the form the backend's sendsms accepts.
        return String.format("139%08d", RANDOM.nextInt(100_000_000));
    }

    /**
     * Registers a new user with password "123456" through the stand-in's own endpoints (sendsms, then createUser with
     * the code from its SMS gateway); gives the phone, which is also the user name and the real name.
     */
    public static String registerFreshUser() {
        String phone = freshPhone();
        // Without this, createUser has no code stored for the phone and refuses the registration.
        postToBackend("/smssender/sendsms.action", "{\"phone\":\"" + phone + "\"}");
        // Reads back the code the backend stored for this phone through its test hook.
        String code = stub("/stub/sms?phone=" + phone);
        postToBackend("/registApp/createUser.action", "{\"userName\":\"" + phone + "\",\"password\":\"123456\",\"phoneNumber\":\""
                + phone + "\",\"realName\":\"" + phone + "\",\"ICode\":\"" + code + "\",\"type\":22}");
        return phone;
    }

    /** Logs the user (password "123456") in through the stand-in's doLogin; sets Global.ID and the user from the reply. */
    public static void logInThroughBackend(String phone) {
        try {
            JSONObject me = postToBackend("/login/doLogin.action", "{\"userName\":\"" + phone
                    + "\",\"password\":\"123456\",\"type\":22}").getJSONObject("result");
            Global.ID = me.getString("id");
            User user = new User();
            user.setId(Global.ID);
            // optString gives "" when the reply lacks imageUrl, so the user never gets null here.
            user.setImageUrl(me.optString("imageUrl"));
            Global.setUSER(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity; gives the intent it started, which must be for MainActivity. */
    public static Intent logInThroughLoginScreen(String userName, String password) {
        LoginActivity login = openActivity(LoginActivity.class);
        typeInto(login, R.id.username, userName);
        typeInto(login, R.id.password, password);
        login.findViewById(R.id.commit).performClick();
        // Waits, through the looper, for the login reply to start the next screen.
        return startedIntent(login, MainActivity.class);
    }

    /** Builds and sets up the activity as if started without an intent. */
    public static <T extends Activity> T openActivity(Class<T> type) {
        return openActivity(type, null);
    }

    /** Builds and sets up the activity from the intent (null: none). */
    public static <T extends Activity> T openActivity(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent {@code from} started next (waited for), which must be for {@code type}. */
    public static Intent startedIntent(Activity from, Class<? extends Activity> type) {
        // Peeks first so the intent stays queued, then takes it off the queue, so a later call
        // sees only a later start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the activity that {@code from} started next, from that intent, which must be for {@code type}. */
    public static <T extends Activity> T buildStartedActivity(Activity from, Class<T> type) {
        return openActivity(type, startedIntent(from, type));
    }

    /** Clicks the view and builds the activity that {@code from} started, which must be for {@code type}. */
    public static <T extends Activity> T clickAndBuildStartedActivity(Activity from, View view, Class<T> type) {
        view.performClick();
        return buildStartedActivity(from, type);
    }

    /** Sets the text of the activity's edit field. */
    public static void typeInto(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text the activity's TextView shows. */
    public static String textOf(Activity activity, int id) {
        return textOf(activity.getWindow().getDecorView(), id);
    }

    /** The text the TextView under {@code root} shows. */
    public static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest JCToast (its text_toast), or null when none has been shown. */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast's custom view holds the shown text in text_toast, so the text is read from
        // there and not from the toast itself.
        return toast == null ? null : textOf(toast.getView(), R.id.text_toast);
    }

    /** Clicks the row at {@code position} of the ActionSheet that is showing (the latest dialog). */
    public static void clickActionSheetItem(int position) {
        // Idling first lets the sheet finish showing and lay out its list, so its rows exist as
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // getChildAt counts visible rows, so position matches the row only while the list is not
        // scrolled.
        list.performItemClick(list.getChildAt(position), position, position);
    }
}
