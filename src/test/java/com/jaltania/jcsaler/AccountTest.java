/*
 * Robolectric tests that drive the guide, login, registration and password-reset screens against
 * the backend TestSupport starts before each test. Helpers type into fields, click, idle the main
 * looper past the screens' click guard, and read the toast that follows. requestCode fetches the
 * SMS code the backend recorded for a phone, and register chains it into a full sign-up that ends
 * on the Login screen. Screens whose code button starts a countdown are kept in counting, so the
 * @After step can run each lock out before the next test.
 */
package com.jaltania.jcsaler;

import static com.jaltania.jcsaler.TestSupport.buildStartedActivity;
import static com.jaltania.jcsaler.TestSupport.freshPhone;
import static com.jaltania.jcsaler.TestSupport.latestToastText;
import static com.jaltania.jcsaler.TestSupport.openActivity;
import static com.jaltania.jcsaler.TestSupport.startedIntent;
import static com.jaltania.jcsaler.TestSupport.textOf;
import static com.jaltania.jcsaler.TestSupport.typeInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.jaltania.jcsaler.activity.GuideAcitvity;
import com.jaltania.jcsaler.activity.LoginActivity;
import com.jaltania.jcsaler.activity.MainActivity;
import com.jaltania.jcsaler.activity.RegistActivity;
import com.jaltania.jcsaler.activity.ResetPasswordActvity;
import com.jaltania.jcsaler.util.Util4Preferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Guide, login, register, reset password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Screens whose code button counts down on a timer thread of its own. */
    private final List<Activity> counting = new ArrayList<>();

    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /** Runs out each code button's lock, so no timer posts into a later test's looper. */
    @After
    public void endCountdowns() {
        // Unlocks every screen whose code button was clicked, including when the test failed after
        // the click.
        for (Activity a : counting) {
            unlockCodeButton(a);
        }
    }

    /**
     * The lock counts down once a real second for 60 s; this shortens what is left of it to one
     * second and waits for the screen to unlock the button.
     */
    private static void unlockCodeButton(Activity a) {
        Button codeBtn = (Button) a.findViewById(R.id.yzm_btn);
        // Polled by waitFor. Each poll clamps the private countdown field to at most 1, so the
        // screen's next tick reaches zero and makes the button clickable again. A screen without
        // that field fails the test.
        TestSupport.waitFor(() -> {
            try {
                Field remain = a.getClass().getDeclaredField("mBtnLockRemain");
                remain.setAccessible(true);
                remain.setInt(a, Math.min(remain.getInt(a), 1));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return codeBtn.isClickable();
        });
        // The extra 500 ms lets anything the screen posted together with the unlock run before the
        // caller checks the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks, then lets the screens' click guard (up to 2 s) expire. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 2100 ms is just past the 2 s guard, so the next click in the same test is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** Clicks and returns the text of the toast it leads to (shown at once or after a reply). */
    private static String clickForToast(Activity a, int id) {
        // The count is taken before the click because the toast may appear during the click itself
        // or later, after a server reply. Waiting for the count to grow covers both cases.
        int before = ShadowToast.shownToastCount();
        click(a, id);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return latestToastText();
    }

    /** Requests an SMS code through the screen's button; returns the code the stand-in's gateway sent. */
    private String requestCode(Activity a, String phone) {
        // Added before the click, so the @After unlock still covers this screen if the assertion
        // below fails.
        counting.add(a);
        typeInto(a, R.id.editview_phone, phone);
        assertEquals("验证码已发送，请注意查收", clickForToast(a, R.id.yzm_btn));
        // The backend's stub endpoint returns the code it sent to this phone, which the test types
        // back as a user would.
        return TestSupport.stub("/stub/sms?phone=" + phone);
    }

    /** Registers through the screen with the code from the stand-in's SMS gateway; returns the Login screen it opens. */
    private LoginActivity register(RegistActivity regist, String phone, String password) {
        typeInto(regist, R.id.editview_yzm, requestCode(regist, phone));
        typeInto(regist, R.id.editview_pwd, password);
        assertEquals("注册成功", clickForToast(regist, R.id.regist_btn));
        LoginActivity login = buildStartedActivity(regist, LoginActivity.class);
        // The registration screen opens Login and then finishes, and the finish may come after the
        // toast, so it is awaited.
        TestSupport.waitFor(regist::isFinishing);
        return login;
    }

    private static String login(LoginActivity login, String user, String password) {
        typeInto(login, R.id.username, user);
        typeInto(login, R.id.password, password);
        return clickForToast(login, R.id.commit);
    }

    @Test
    public void guideShowsEnterOnLastPageThenOpensLoginAndIsRemembered() {
        // Page 0 hides the enter link and page 1, the last page, shows it. The first-guide flag is
        // false until the link is clicked and true afterwards.
        GuideAcitvity guide = openActivity(GuideAcitvity.class);
        View enter = guide.findViewById(R.id.tv_intologin);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(1);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertFalse(Util4Preferences.getIsFirstGuide());
        click(guide, R.id.tv_intologin);
        buildStartedActivity(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
        assertTrue(Util4Preferences.getIsFirstGuide());
    }

    @Test
    public void registerFromLoginThenTheAccountLogsInToMainAndIsPrefilledNextTime() {
        LoginActivity first = openActivity(LoginActivity.class);
        // With no remembered user the field starts empty. Later in this test the same screen is
        // opened again and must come up with both phone and password filled in.
        assertEquals("", textOf(first, R.id.username));
        click(first, R.id.tv_login_regist);
        String phone = freshPhone();
        LoginActivity login = register(buildStartedActivity(first, RegistActivity.class), phone, "pw1234");

        assertEquals("登录成功", login(login, phone, "pw1234"));
        startedIntent(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // Global.ID must match the saved preference and be non-empty, so the server's user id is
        // both held in memory and persisted.
        assertEquals(phone, Global.getUSER().getUserName());
        assertEquals(Global.ID, Util4Preferences.getUserId());
        assertFalse(Global.ID.isEmpty());

        LoginActivity next = openActivity(LoginActivity.class);
        assertEquals(phone, textOf(next, R.id.username));
        assertEquals("pw1234", textOf(next, R.id.password));
    }

    @Test
    public void loginRefusesEmptyFieldsWithoutRequestAndShowsTheServersRefusal() {
        LoginActivity login = openActivity(LoginActivity.class);
        Button commit = (Button) login.findViewById(R.id.commit);
        // Only the username is filled. The refusal comes before any request, so the button text
        // stays 登录.
        typeInto(login, R.id.username, "13800000000");
        assertEquals("用户或密码不能为空", clickForToast(login, R.id.commit));
        assertEquals("登录", commit.getText().toString());

        // A wrong password does reach the server. After its refusal the button is clickable again,
        // no screen is started and Login stays open.
        assertEquals("密码错误", login(login, "13800000000", "wrong-password"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(commit.isClickable());
        assertEquals("登录", commit.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerChecksInOrderLocksCodeButtonWithCountdownAndRefusesWrongCode() {
        RegistActivity regist = openActivity(RegistActivity.class);
        Button codeBtn = (Button) regist.findViewById(R.id.yzm_btn);
        Button registBtn = (Button) regist.findViewById(R.id.regist_btn);
        // The checks fire in a fixed order. The code button checks for an empty phone, then a
        // malformed one. The register button checks for an empty phone, an empty code and an empty
        // password, and only then the phone format.
        assertEquals("手机号不能为空", clickForToast(regist, R.id.yzm_btn));
        typeInto(regist, R.id.editview_phone, "1390000");
        assertEquals("请输入正确的手机号", clickForToast(regist, R.id.yzm_btn));
        assertTrue(codeBtn.isClickable());

        typeInto(regist, R.id.editview_phone, "");
        assertEquals("手机号不能为空", clickForToast(regist, R.id.regist_btn));
        typeInto(regist, R.id.editview_phone, "1390000");
        assertEquals("验证码不能为空", clickForToast(regist, R.id.regist_btn));
        typeInto(regist, R.id.editview_yzm, "123456");
        assertEquals("密码不能为空", clickForToast(regist, R.id.regist_btn));
        typeInto(regist, R.id.editview_pwd, "pw1234");
        assertEquals("请输入正确的手机号", clickForToast(regist, R.id.regist_btn));
        assertTrue(registBtn.isClickable());

        String phone = freshPhone();
        String code = requestCode(regist, phone);
        // After a code is sent the button is locked and counts down. The pattern accepts any value
        // from 50 to 59 seconds left, so a slow run still passes.
        assertFalse(codeBtn.isClickable());
        TestSupport.waitFor(() -> codeBtn.getText().toString().matches("5\\d秒后重试"));
        // Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        typeInto(regist, R.id.editview_yzm, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", clickForToast(regist, R.id.regist_btn));
        assertTrue(registBtn.isClickable());
        assertNull(shadowOf(regist).getNextStartedActivity());

        // Unlocking here lets the test check that the label returns to 获取验证码.
        unlockCodeButton(regist);
        assertEquals("获取验证码", codeBtn.getText().toString());
    }

    @Test
    public void resetPasswordRefusesWrongCodeThenOnlyTheNewPasswordLogsIn() {
        String phone = freshPhone();
        register(openActivity(RegistActivity.class), phone, "old123");
        LoginActivity login = openActivity(LoginActivity.class);
        click(login, R.id.tv_forgetpassword);
        ResetPasswordActvity reset = buildStartedActivity(login, ResetPasswordActvity.class);

        String code = requestCode(reset, phone);
        typeInto(reset, R.id.editview_yzm, code.equals("000000") ? "111111" : "000000");
        typeInto(reset, R.id.editview_pwd, "new456");
        // The wrong code is refused and the screen stays open with the new password still typed,
        // so only the code needs correcting.
        assertEquals("验证码错误", clickForToast(reset, R.id.regist_btn));
        assertFalse(reset.isFinishing());
        typeInto(reset, R.id.editview_yzm, code);
        assertEquals("密码重置成功，请重新登录", clickForToast(reset, R.id.regist_btn));
        TestSupport.waitFor(reset::isFinishing);

        // The old password must now fail and the new one succeed, which shows the reset changed
        // the stored password.
        assertEquals("密码错误", login(openActivity(LoginActivity.class), phone, "old123"));
        LoginActivity again = openActivity(LoginActivity.class);
        assertEquals("登录成功", login(again, phone, "new456"));
        startedIntent(again, MainActivity.class);
    }
}
