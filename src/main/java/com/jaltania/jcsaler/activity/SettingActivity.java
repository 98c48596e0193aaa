/*
 * Settings screen that switches ringer sound and vibration through the system AudioManager, opens
 * the password-change and about screens, and logs the user out. onCreate looks up the views,
 * points all of them at the single onClick, and paints the two switch icons from the static
 * Global.SOUND and Global.VIBRATE flags. onClick flips those flags, pushes the change to the
 * AudioManager and saves it through Util4Preferences. Logout goes through an ActionSheet whose
 * item callback lands in onMenuItemClick. The activity registers itself with AppManager in
 * onCreate and unregisters in onDestroy.
 */
package com.jaltania.jcsaler.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltania.jcsaler.AppManager;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.ui.widget.actionsheet.ActionSheet;
import com.jaltania.jcsaler.ui.widget.actionsheet.MenuItemClickListener;
import com.jaltania.jcsaler.util.Util4Preferences;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        MenuItemClickListener {

    /**
     * Fetched in onCreate and used only by onClick, to change the ringer mode, the ring volume and
     * the ringer vibrate setting.
     */
    private AudioManager mAudio;
    private TextView titlebar_txt;
    private TextView titlebar_txt_left;

    private RelativeLayout mRlModifyPwd;
    private RelativeLayout mRlAbout;
    private Button mBtnQuit;
    private ImageView mImgSound;
    private ImageView mImgVibrate;

    /**
     * Id given to the ActionSheet item and matched in onMenuItemClick; the two uses must stay
     * equal or logout does nothing.
     */
    private static final int ACTION_MENU_QUIT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initTitleBar();
        initViews();
        // Registering lets the logout path's finishAllActivity reach this screen; onDestroy undoes
        // it.
        AppManager.getAppManager().addActivity(this); // 添加管理
    }

    // 初始化标题栏
    private void initTitleBar() {
        titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
        // The left title text is shown here and acts as the back button: its click reaches the
        // titlebar_txtleft case in onClick, which finishes the activity.
        titlebar_txt_left.setVisibility(View.VISIBLE);
        titlebar_txt_left.setOnClickListener(this);
        titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
        titlebar_txt.setText(getString(R.string.setting));
    }

    private void initViews() {
        mImgSound = (ImageView) findViewById(R.id.btn_sound);
        mImgVibrate = (ImageView) findViewById(R.id.btn_vibrate);
        mRlModifyPwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        mRlAbout = (RelativeLayout) findViewById(R.id.rl_about);
        mBtnQuit = (Button) findViewById(R.id.quit);
        // 绑定监听
        mRlModifyPwd.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);
        mImgSound.setOnClickListener(this);
        mImgVibrate.setOnClickListener(this);
        mBtnQuit.setOnClickListener(this);
        // 初始化声音、震动图标
        setSoundDrawable();
        setVibrateDrawable();
    }

    // 设置声音开关
    private void setSoundDrawable() {
        if (Global.SOUND) {
            mImgSound.setImageResource(R.drawable.ic_switch_on);
        } else {
            mImgSound.setImageResource(R.drawable.ic_switch_off);
        }
    }

    // 设置震动开关
    private void setVibrateDrawable() {
        if (Global.VIBRATE) {
            mImgVibrate.setImageResource(R.drawable.ic_switch_on);
        } else {
            mImgVibrate.setImageResource(R.drawable.ic_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while touchSafe is false; it is cleared before handling so a second
        // tap during this one is dropped.
        if (touchSafe){// 避免重复点击
            touchSafe = false;
            try {
                switch (v.getId()) {
                case R.id.btn_sound:
                    // 声音开关
                    if (Global.SOUND) {
                        // Turning sound off puts the whole device ringer into silent mode.
                        mAudio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        Global.SOUND = false;
                    } else {
                        mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        // Turning sound on also sets the ring stream to volume 3; flags 0 means no
                        // volume panel or sound is shown.
                        mAudio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
                        Global.SOUND = true;
                    }
                    // Saved after the flag flips, so the stored value and the redrawn icon both
                    // reflect the new state.
                    Util4Preferences.setSound(Global.SOUND);
                    setSoundDrawable();
                    break;
                case R.id.btn_vibrate:
                    // 震动开关
                    if (Global.VIBRATE) {
                        // Only the ringer vibrate type is changed; the notification vibrate
                        // setting is left as it was.
                        mAudio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                                AudioManager.VIBRATE_SETTING_OFF);
                        Global.VIBRATE = false;
                    } else {
                        mAudio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                                AudioManager.VIBRATE_SETTING_ON);
                        Global.VIBRATE = true;
                    }
                    Util4Preferences.setVibrate(Global.VIBRATE);
                    setVibrateDrawable();
                    break;
                case R.id.rl_modify_pwd:
                    startActivity(new Intent(SettingActivity.this,
                            ModifyPasswordActivity.class));
                    break;
                case R.id.rl_about:
                    startActivity(new Intent(SettingActivity.this,
                            AboutOLActivity.class));
                    break;
                case R.id.quit:
                    showQuitActionSheet();
                    break;
                case R.id.titlebar_txtleft:
                    finish();
                    break;
                }
            } finally {
                // In finally so the delayed message to mTouchSafeHandler is posted 200 ms later
                // even if a case throws, for example when startActivity fails.
                mTouchSafeHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    // 退出操作
    private void showQuitActionSheet() {
        // The sheet has a single item and reports its click back to this activity through
        // MenuItemClickListener.
        ActionSheet actionSheet = new ActionSheet(SettingActivity.this);
        actionSheet.addMenuItem(ACTION_MENU_QUIT, "退出登录",
                SettingActivity.this);
        actionSheet.show();
    }

    @Override
    public void onMenuItemClick(int id) {
        switch (id) {
        case ACTION_MENU_QUIT:
            // Activities registered with AppManager are finished first, then LoginActivity is
            // started, so the login screen is not itself among those finished.
            AppManager.getAppManager().finishAllActivity();
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so AppManager no longer holds this activity once it
        // is destroyed.
        AppManager.getAppManager().finishActivity(this); // 移除管理
        super.onDestroy();
    }

}
