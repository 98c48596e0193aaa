/*
 * Collects a user name and password, sends them as a login request, and on success fills Global
 * with a User built from the reply, saves the id and credentials to preferences and opens
 * MainActivity. Changes to button state, keyboard and navigation go through mHandler messages, so
 * they run on the main thread in the order posted. The submitted values are kept in username and
 * password so the reply handler saves what was sent, not the current field text.
 */
package com.jaltania.jcsaler.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.User;
import com.jaltania.jcsaler.log.ALog;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4Preferences;
import com.jaltania.jcsaler.util.Util4String;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, HTTPDataReceiver {
	private static final String TAG = "LoginActivity";

	private static final int DISABLE_LOGIN_BTN = 0;
	private static final int ENABLE_LOGIN_BTN = 1;
	private static final int SHOW_SOFTKEYBOARD = 2;
	private static final int HIDE_SOFTKEYBOARD = 3;
	private static final int ENTER_MAIN = 4;

	private TextView forgetpassword, tv_login_regist;
	private Button loginBtn;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private TextView titlebar_txt, titlebar_txt_left;

	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initTitleBar();
		initViews();
	}

	/**
	 * Messages 0 to 4 map to the constants above; ENTER_MAIN finishes this activity after starting
	 * MainActivity so Back does not return to login.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DISABLE_LOGIN_BTN:
					disableLoginBtn();
					break;

				case ENABLE_LOGIN_BTN:
					enableLoginBtn();
					break;

				case SHOW_SOFTKEYBOARD:
					showSoftKeyboard();
					break;

				case HIDE_SOFTKEYBOARD:
					hideSoftKeyboard();
					break;

				case ENTER_MAIN:
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onStart() {
		// Posted on every start, including returning from the reset or registration screens, so
		// the keyboard opens 333 ms after each one.
		mHandler.sendEmptyMessageDelayed(SHOW_SOFTKEYBOARD, 333);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initViews() {
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		tv_login_regist = (TextView) findViewById(R.id.tv_login_regist);
		tv_login_regist.setOnClickListener(this);
		forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
		loginBtn = (Button) findViewById(R.id.commit);
		loginBtn.setOnClickListener(this);
		forgetpassword.setOnClickListener(this);
		// Saved credentials prefill both fields only when a user name was stored.
		if (!TextUtils.isEmpty(Util4Preferences.getUsername())) {
			usernameEdit.setText(Util4Preferences.getUsername());
			passwordEdit.setText(Util4Preferences.getPassword());
		}
	}

	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.login));
	}

	@Override
	public void onClick(View v) {
		if (touchSafe) {
			touchSafe = false;
			try {
				switch (v.getId()) {
					case R.id.commit:
						onLoginClicked();
						break;
					case R.id.tv_forgetpassword:
						startActivity(new Intent(this, ResetPasswordActvity.class));
						break;
					case R.id.tv_login_regist:
						startActivity(new Intent(this, RegistActivity.class));
						break;
					case R.id.titlebar_txtleft:
						// The keyboard hide is posted before finish(), so it runs after this click
						// handler returns.
						mHandler.sendEmptyMessage(HIDE_SOFTKEYBOARD);
						finish();
						break;
				}
			} finally {
				// 延迟发送消息，防止快速重复点击
				mTouchSafeHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	private void disableLoginBtn() {
		// Making the button unclickable blocks a second submit while a request is pending; only a
		// reply or a network error posts ENABLE_LOGIN_BTN.
		loginBtn.setClickable(false);
		loginBtn.setBackgroundResource(R.color.common_bg_gray);
		loginBtn.setText(R.string.loading);
	}

	private void enableLoginBtn() {
		loginBtn.setClickable(true);
		loginBtn.setBackgroundResource(R.drawable.login_btn);
		loginBtn.setText(R.string.login);
	}

	private void onLoginClicked() {
		username = usernameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();

		// Both values are trimmed first, so input of only spaces, e.g. "  ", becomes empty and
		// shows the toast without sending anything.
		if (!"".equals(username) && !"".equals(password)) {
			mHandler.sendEmptyMessage(DISABLE_LOGIN_BTN);
			hideSoftKeyboard();
			RequestParams params = new RequestParams();
			params.addParam("userName", username);
			params.addParam("password", password);
			params.addParam("type", Global.APP_TYPE);
			HttpEngine.sendRequest("https://app.vendor.example/login/doLogin.action", params, this);

		} else {
			JCToast.show(this, 1, "用户或密码不能为空");
		}
	}

	@Override
	public void onDataReceiveException(String serviceName, String requestParams, Throwable exception) {
		JCToast.show(this, 1, "网络错误！");
		mHandler.sendEmptyMessage(ENABLE_LOGIN_BTN);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window supplies the token; the login button is used because it is always
		// present.
		imm.hideSoftInputFromWindow(loginBtn.getWindowToken(), 0);
	}

	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard for the user-name field without the user touching it.
		imm.showSoftInput(usernameEdit, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		String responseData = Util4String.validateJsonStr(data);
		JSONObject json;
		try {
			json = new JSONObject(responseData);
			// 成功
			if (1 == json.optInt("error")) {
				JCToast.show(this, 0, json.optString("msg"));
				// The user fields come from the nested result object; optString turns a missing
				// key into an empty string rather than failing.
				JSONObject result = json.optJSONObject("result");
				Global.ID = result.optString("id");
				User user = new User();
				user.setId(result.optString("id"));
				user.setUserName(result.optString("userName"));
				user.setPassword(result.optString("password"));
				user.setPhoneNumber(result.optString("phoneNumber"));
				user.setType(result.optString("type"));
				user.setNickName(result.optString("nickName"));
				user.setAreaId(result.optString("areaId"));
				user.setImageUrl(result.optString("imageUrl"));
				Global.setUSER(user);
				// The trimmed values from the submit are stored, so the next visit prefills them
				// in initViews.
				Util4Preferences.setUserId(result.optString("id"));
				Util4Preferences.setUsername(username);
				Util4Preferences.setPassword(password);
				// ENABLE_LOGIN_BTN is queued ahead of ENTER_MAIN, so the button is restored before
				// MainActivity starts.
				mHandler.sendEmptyMessage(ENABLE_LOGIN_BTN);
				mHandler.sendEmptyMessage(ENTER_MAIN);

			} else {
				// 失败
				mHandler.sendEmptyMessage(ENABLE_LOGIN_BTN);
				JCToast.show(this, 1, json.optString("msg"));
			}
		} catch (JSONException e) {
			// 解析出错
			mHandler.sendEmptyMessage(ENABLE_LOGIN_BTN);
			// A malformed reply re-enables the button and is only logged, with no toast.
			ALog.e(TAG, e);
		}
	}
}
