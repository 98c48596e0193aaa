/*
 * Robolectric tests for the Mine tab and the screens reached from it: personal info with name and
 * avatar editing, settings with sound and vibrate switches and quit, password change and the
 * invite code with its QR image, plus Util4Phone's carrier codes. Each test registers a fresh user
 * with password 123456 and usually logs in through LoginActivity. Screens are reached by clicking
 * a row and building the started activity with clickAndBuildStartedActivity, and answers are fed
 * back with receiveResult. Static state in Global (ID, USER, SOUND, VIBRATE) is read and at times
 * overwritten mid-test, then put back before later steps that need it.
 */
package com.jaltania.jcsaler;

import static com.jaltania.jcsaler.TestSupport.clickActionSheetItem;
import static com.jaltania.jcsaler.TestSupport.clickAndBuildStartedActivity;
import static com.jaltania.jcsaler.TestSupport.latestToastText;
import static com.jaltania.jcsaler.TestSupport.logInThroughLoginScreen;
import static com.jaltania.jcsaler.TestSupport.postToBackend;
import static com.jaltania.jcsaler.TestSupport.registerFreshUser;
import static com.jaltania.jcsaler.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltania.jcsaler.activity.AboutOLActivity;
import com.jaltania.jcsaler.activity.EditTextActivity;
import com.jaltania.jcsaler.activity.InfoActivity;
import com.jaltania.jcsaler.activity.LoginActivity;
import com.jaltania.jcsaler.activity.MainActivity;
import com.jaltania.jcsaler.activity.ModifyPasswordActivity;
import com.jaltania.jcsaler.activity.MyInviteCodeActivity;
import com.jaltania.jcsaler.activity.SettingActivity;
import com.jaltania.jcsaler.util.Util4Phone;
import com.jaltania.jcsaler.util.Util4Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The Mine tab, Info (name, avatar), Settings (switches, quit), modify password, invite code. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * The freshly registered number; the default nickname and several expected texts are derived
     * from it.
     */
    private String phone;

    @Before
    public void freshUser() {
        TestSupport.startBackend();
        phone = registerFreshUser();
    }

    /** Logs in through LoginActivity; gives the started main screen. */
    private ActivityController<MainActivity> login(String password) {
        // The password is a parameter so the password test can log in again with the new one.
        return Robolectric.buildActivity(MainActivity.class, logInThroughLoginScreen(phone, password)).setup();
    }

    private static View mineTab(MainActivity main) {
        ((LinearLayout) main.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("main_tab_2");
        // Tests keep this view across lifecycle restarts and check that it updates in place.
        return mine.getView();
    }

    private static void pause() {
        // Advances the main looper clock by 250 ms; tests call it between successive clicks and
        // screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static int res(ImageView v) {
        // The resource id the drawable was created from, so icons can be compared by resource
        // rather than by pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mineTabShowsNicknameOrPhoneAndOpensItsRows() {
        ActivityController<MainActivity> controller = login("123456");
        MainActivity main = controller.get();
        View mine = mineTab(main);
        TextView name = (TextView) mine.findViewById(R.id.txtViewUserName);
        // The default nickname is "用户" followed by the phone number from index 7 onward.
        assertEquals("用户" + phone.substring(7), name.getText().toString());
        Global.getUSER().setNickName(null);
        // After the nickname is cleared, a full stop and restart must redraw the name, which then
        // falls back to the phone number.
        controller.pause().stop().restart().start().resume();
        assertEquals(phone, name.getText().toString());

        clickAndBuildStartedActivity(main, mine.findViewById(R.id.rl_info), InfoActivity.class);
        clickAndBuildStartedActivity(main, mine.findViewById(R.id.rl_setting), SettingActivity.class);
        clickAndBuildStartedActivity(main, mine.findViewById(R.id.rl_erweima), MyInviteCodeActivity.class);
    }

    @Test
    public void infoRenamesThroughEditTextAndMineShowsIt() throws Exception {
        ActivityController<MainActivity> controller = login("123456");
        View mine = mineTab(controller.get());
        InfoActivity info = clickAndBuildStartedActivity(controller.get(), mine.findViewById(R.id.rl_info), InfoActivity.class);
        String nick = "用户" + phone.substring(7);
        assertEquals(nick, textOf(info, R.id.name));
        assertEquals(phone, textOf(info, R.id.phone));

        info.findViewById(R.id.rl_name).performClick();
        // ForResult keeps the request intent, which receiveResult below must be given to deliver
        // the answer to InfoActivity.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        EditTextActivity back = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        assertEquals("姓名", textOf(back, R.id.titlebar_txt));
        assertEquals(nick, textOf(back, R.id.edittext));
        // The clear-all icon shows its enabled state while the field holds text.
        assertEquals(R.drawable.ic_deleteall_enable, res((ImageView) back.findViewById(R.id.deleteall)));
        back.findViewById(R.id.titlebar_txtleft).performClick();
        assertTrue(back.isFinishing());
        // The left title button closes the editor with RESULT_CANCELED, leaving the name
        // unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        // A second editor from the same intent, since the first has finished.
        EditTextActivity ok = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        ok.findViewById(R.id.deleteall).performClick();
        assertEquals("", textOf(ok, R.id.edittext));
        // Clearing the field switches the icon to its disabled state.
        assertEquals(R.drawable.ic_deleteall_disable, res((ImageView) ok.findViewById(R.id.deleteall)));
        String newName = "新名" + phone.substring(7);
        ((EditText) ok.findViewById(R.id.edittext)).setText("  " + newName + " ");
        pause();
        ok.findViewById(R.id.titlebar_txtright).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        Intent result = shadowOf(ok).getResultIntent();
        assertEquals(newName, result.getStringExtra("TEXT"));

        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> newName.equals(textOf(info, R.id.name)));
        controller.pause().stop().restart().start().resume();
        assertEquals(newName, ((TextView) mine.findViewById(R.id.txtViewUserName)).getText().toString());
        // Logging in again from scratch must return the new nickName, so the rename reached the
        // server and not only the screen.
        assertEquals(newName, postToBackend("/login/doLogin.action", "{\"userName\":\"" + phone + "\",\"password\":\"123456\"}")
                .getJSONObject("result").getString("nickName"));
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() {
        ActivityController<MainActivity> controller = login("123456");
        View mine = mineTab(controller.get());
        InfoActivity info = clickAndBuildStartedActivity(controller.get(), mine.findViewById(R.id.rl_info), InfoActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        info.findViewById(R.id.rl_avatar).performClick();
        clickActionSheetItem(0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with null data; the crop must read the EXTRA_OUTPUT URI the camera
        // was given.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

        pause();
        info.findViewById(R.id.rl_avatar).performClick();
        clickActionSheetItem(1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // For a gallery pick, the crop reads the picked URI instead.
        assertEquals(picked, crop.getData());

        ImageView avatar = (ImageView) info.findViewById(R.id.imgViewAvatar);
        // Before any crop comes back the avatar still shows the default image.
        assertEquals(R.drawable.default_con, res(avatar));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // Done only when the user's image address points at the upload path and the avatar shows a
        // bitmap instead of the default resource.
        TestSupport.waitFor(() -> Global.getUSER().getImageUrl().startsWith("http://api.example/files/upload/")
                && avatar.getDrawable() instanceof BitmapDrawable && res(avatar) != R.drawable.default_con);
        ImageView mineAvatar = (ImageView) mine.findViewById(R.id.imgViewAvatar);
        controller.pause().stop().restart().start().resume();
        // The Mine tab's avatar updates after a restart cycle, waited for because the image may be
        // fetched asynchronously.
        TestSupport.waitFor(() -> res(mineAvatar) != R.drawable.default_con);
        // The invite screen shows the cropped avatar too.
        MyInviteCodeActivity invite = clickAndBuildStartedActivity(controller.get(), mine.findViewById(R.id.rl_erweima),
                MyInviteCodeActivity.class);
        // Width 150 matches the bitmap returned by the crop, so the invite screen shows that same
        // cropped avatar.
        assertEquals(150, ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.mine_iv)).getDrawable()).getBitmap().getWidth());

        // A refused or failed address update closes the upload dialog and says so.
        String me = Global.ID;
        // With ID "0" the server finds no such user and refuses the update; the real ID is
        // restored right after the check.
        Global.ID = "0"; // no such user: the stand-in refuses
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);
        TestSupport.waitFor(() -> "用户不存在".equals(latestToastText()) && !ShadowDialog.getLatestDialog().isShowing());
        Global.ID = me;
        // Dropped updateImageUrl requests give the network error toast, and the upload dialog must
        // close in that case too.
        TestSupport.interceptRequests("updateImageUrl", 0, TestSupport.DROP);
        try {
            shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);
            TestSupport.waitFor(() -> "网络错误！".equals(latestToastText()) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restores normal networking even when an assertion above fails.
            TestSupport.plainNetwork();
        }
    }

    @Test
    public void phoneCodesAreTheSubscriberIdsFirstThreeAndNextTwoDigits() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // From "460011234567890", MCC is the first three digits "460" and MNC the next two, "01".
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
        assertEquals("460", Util4Phone.getDeviceMCC(app));
        assertEquals("01", Util4Phone.getDeviceMNC(app));
    }

    /** Keeps the vibrate setting, which Robolectric's AudioManager drops. */
    @Implements(AudioManager.class)
    public static class VibrateAudioManager extends ShadowAudioManager {
        /**
         * Static, so stored settings are shared by every shadow instance and are not cleared
         * between tests.
         */
        static final Map<Integer, Integer> vibrate = new HashMap<>();

        @Implementation
        protected void setVibrateSetting(int type, int setting) {
            vibrate.put(type, setting);
        }

        @Implementation
        protected int getVibrateSetting(int type) {
            // A type that was never set reads as -1.
            return vibrate.getOrDefault(type, -1);
        }
    }

    @Test
    @Config(shadows = VibrateAudioManager.class)
    public void settingSwitchesRoundTripAndOpenTheirScreens() {
        // Both switches start on, so the first pair of clicks turns them off.
        Global.SOUND = true;
        Global.VIBRATE = true;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AudioManager audio = (AudioManager) setting.getSystemService(android.content.Context.AUDIO_SERVICE);
        ImageView sound = (ImageView) setting.findViewById(R.id.btn_sound);
        ImageView vibrate = (ImageView) setting.findViewById(R.id.btn_vibrate);
        assertEquals(R.drawable.ic_switch_on, res(sound));
        assertEquals(R.drawable.ic_switch_on, res(vibrate));

        sound.performClick();
        pause();
        vibrate.performClick();
        pause();
        // Turning sound off sets the ringer silent and turning vibrate off sets the ringer vibrate
        // setting off; both are saved to preferences as false.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(AudioManager.VIBRATE_SETTING_OFF, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
        assertFalse(Util4Preferences.isSoundOn());
        assertFalse(Util4Preferences.isVibrateOn());
        assertEquals(R.drawable.ic_switch_off, res(sound));
        assertEquals(R.drawable.ic_switch_off, res(vibrate));

        // A new process starts with Global's defaults; the application reads the saved switches back.
        Global.SOUND = true;
        Global.VIBRATE = true;
        RuntimeEnvironment.getApplication().onCreate();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        sound = (ImageView) again.findViewById(R.id.btn_sound);
        vibrate = (ImageView) again.findViewById(R.id.btn_vibrate);
        assertEquals(R.drawable.ic_switch_off, res(sound));
        assertEquals(R.drawable.ic_switch_off, res(vibrate));
        sound.performClick();
        pause();
        vibrate.performClick();
        pause();
        // Turning sound back on restores the normal ringer mode with ring volume 3.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.VIBRATE_SETTING_ON, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
        assertTrue(Util4Preferences.isSoundOn() && Util4Preferences.isVibrateOn());
        assertEquals(R.drawable.ic_switch_on, res(sound));
        assertEquals(R.drawable.ic_switch_on, res(vibrate));

        clickAndBuildStartedActivity(again, again.findViewById(R.id.rl_modify_pwd), ModifyPasswordActivity.class);
        pause();
        clickAndBuildStartedActivity(again, again.findViewById(R.id.rl_about), AboutOLActivity.class);
    }

    @Test
    public void quitFinishesEveryRegisteredScreenAndOpensLogin() {
        // Quit is reached through the Mine tab so that MainActivity and SettingActivity are both
        // open when it runs.
        MainActivity main = login("123456").get();
        SettingActivity setting = clickAndBuildStartedActivity(main, mineTab(main).findViewById(R.id.rl_setting),
                SettingActivity.class);
        setting.findViewById(R.id.quit).performClick();
        // Item 0 of the action sheet confirms quitting.
        clickActionSheetItem(0);
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertNotNull(next);
        // After quitting, the settings screen starts LoginActivity while every screen finishes.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void modifyPasswordChecksInOrderThenServerThenNewOneLogsIn() {
        login("123456");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // Each row is old, new and confirm password and the expected toast; the order is empty
        // fields first, then a length under six even when the confirm differs, then a mismatch,
        // including an empty confirm.
        String[][] refused = {
                {"", "abcdef", "abcdef", "输入密码不能为空！"},
                {"123456", "", "", "输入密码不能为空！"},
                {"123456", "abc12", "abc12", "密码个数不能少于六位"},
                {"123456", "abc12", "xyz", "密码个数不能少于六位"},
                {"123456", "abcdef", "abcdeg", "两次输入的密码不一致！"},
                {"123456", "abcdef", "", "两次输入的密码不一致！"}};
        for (String[] r : refused) {
            type(modify, r[0], r[1], r[2]);
            assertEquals(r[3], latestToastText());
            pause();
            assertFalse(modify.isFinishing());
        }
        // Passes the local checks, so the old password is refused by the server, and the screen
        // stays open.
        type(modify, "654321", "abcdef", "abcdef");
        TestSupport.waitFor(() -> "原密码错误".equals(latestToastText()));
        pause();
        assertFalse(modify.isFinishing());
        type(modify, "123456", "abcdef", "abcdef");
        TestSupport.waitFor(() -> modify.isFinishing() && "密码修改成功".equals(latestToastText()));
        // Logging in again with the new password shows the change was saved.
        login("abcdef");
    }

    private static void type(Activity a, String old, String password, String confirm) {
        ((EditText) a.findViewById(R.id.et_oldpassword)).setText(old);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((EditText) a.findViewById(R.id.et_confirm_password)).setText(confirm);
        a.findViewById(R.id.commit).performClick();
    }

    @Test
    public void inviteCodeInSixBoxesWithQrOfDownloadUrlRemembered() throws Exception {
        MainActivity main = login("123456").get();
        // The expected invite code and download address are asked for directly from the backend;
        // the address is a fixed prefix plus the returned appUrl.
        String code = postToBackend("/user/getInviteCode.action", "{\"id\":\"" + Global.ID + "\"}").getString("result");
        String url = "http://app.example/" + postToBackend("/versions/getFinalVersions.action",
                "{\"systemType\":\"1\",\"appUser\":\"2\"}").getJSONObject("result").getString("appUrl");
        MyInviteCodeActivity invite = clickAndBuildStartedActivity(main, mineTab(main).findViewById(R.id.rl_erweima),
                MyInviteCodeActivity.class);
        assertEquals(phone, textOf(invite, R.id.mine_username));
        // Waits until the code boxes are visible and a QR image is drawn, both filled from network
        // replies.
        TestSupport.waitFor(() -> invite.findViewById(R.id.mine_invitecode).getVisibility() == View.VISIBLE
                && ((ImageView) invite.findViewById(R.id.iv_invitecode_qrcode)).getDrawable() != null);
        assertEquals(code, boxes(invite));
        assertEquals(url, qr(invite));

        // Remembered: the next opening draws it from the preferences (or from its own reply, whichever comes first).
        assertEquals(url, Util4Preferences.getDownloadUrl());
        // Only created, not started or resumed, yet a QR appears: from the remembered preference
        // or from its own reply.
        MyInviteCodeActivity again = Robolectric.buildActivity(MyInviteCodeActivity.class).create().get();
        TestSupport.waitFor(() -> ((ImageView) again.findViewById(R.id.iv_invitecode_qrcode)).getDrawable() != null);
        assertEquals(url, qr(again));

        // An unknown ID gets no code, and the message is spread over the six boxes so that joined
        // they read the expected text.
        Global.ID = "no-such-user";
        MyInviteCodeActivity none = Robolectric.buildActivity(MyInviteCodeActivity.class).setup().get();
        TestSupport.waitFor(() -> none.findViewById(R.id.mine_invitecode).getVisibility() == View.VISIBLE);
        assertEquals("您没有邀请码", boxes(none));
    }

    private static String boxes(Activity a) {
        StringBuilder s = new StringBuilder();
        // Joins the six box texts in order, so a six-character code reads back whole.
        for (int id : new int[] {R.id.mine_itemcode_tv1, R.id.mine_itemcode_tv2, R.id.mine_itemcode_tv3,
                R.id.mine_itemcode_tv4, R.id.mine_itemcode_tv5, R.id.mine_itemcode_tv6}) {
            s.append(textOf(a, id));
        }
        return s.toString();
    }

    private static String qr(Activity a) throws Exception {
        // The QR drawable's pixels are handed to ZXing, which decodes the text encoded in the
        // image.
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_invitecode_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
