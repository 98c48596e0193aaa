/*
 * Registration screen: the user enters a phone number, asks for an SMS code, then submits the
 * phone, code and password to create an account. Every tap goes through onClick, which ignores
 * taps while the inherited touchSafe flag is false. Requests go out through HttpEngine with this
 * activity as the receiver. Replies come back to onDataReceived or onDataReceiveException, which
 * choose what to do by comparing the service name with the request address. The background
 * countdown and the network callbacks never change the buttons directly; they post message codes
 * to mHandler, which runs the enable and disable helpers.
 */
package com.jaltania.jcsaler.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.log.ALog;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4String;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener, HTTPDataReceiver {
	
	private static final String TAG = "RegistActivity";
	private Button mYZMBtn, mRegistBtn;
	private EditText mPhoneEdit, mYZMEdit, mPwdEdit;
	private String mPhone, mYZM, mPassword;
	private TextView titlebar_txt_left;
	private TextView titlebar_txt;
	private TextView agreement;
	
	/**
	 * Message codes for mHandler; handleMessage maps each code to one UI helper.
	 */
	private static final int DISABLE_YZM_BTN = 0;
	private static final int ENABLE_YZM_BTN = 1;
	private static final int SHOW_SOFTKEYBOARD = 2;
	private static final int HIDE_SOFTKEYBOARD = 3;
	private static final int DISABLE_REGISTER_BTN = 4;
	private static final int ENABLE_REGISTER_BTN = 5;
	private static final int REFRESH_YZM_BTN = 6;
	
	private ScheduledExecutorService mTimer;
	/**
	 * Seconds left before the code button unlocks; the timer thread lowers it and refreshYZMBtn
	 * reads it on the handler's thread.
	 */
	private int mBtnLockRemain = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt=(TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt.setText(R.string.regist);
		agreement=(TextView) findViewById(R.id.tv_agreement);
		// Sets the underline flag on the agreement text's paint so the text looks tappable; a
		// click on it opens a dialog.
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreement.setText("服务协议");
		agreement.setOnClickListener(this);
		mPhoneEdit = (EditText) findViewById(R.id.editview_phone);
		mYZMEdit = (EditText) findViewById(R.id.editview_yzm);
		mPwdEdit = (EditText) findViewById(R.id.editview_pwd);
		mYZMBtn = (Button) findViewById(R.id.yzm_btn);
		mRegistBtn = (Button) findViewById(R.id.regist_btn);
		mRegistBtn.setText(R.string.regist);
		mYZMBtn.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
	}

	private void enableYZMBtn() {
		mYZMBtn.setBackgroundResource(R.drawable.login_btn);
		mYZMBtn.setText(R.string.regist_get_yzm);
		mYZMBtn.setClickable(true);
	}
	
	private void disableYZMBtn() {
		// Only clickable is cleared, so the view stays enabled but ignores taps until enableYZMBtn
		// runs.
		mYZMBtn.setClickable(false);
		mYZMBtn.setBackgroundResource(R.drawable.login_yzm_btn);
	}
	
	private void disableRegistBtn() {
		mRegistBtn.setClickable(false);
		mRegistBtn.setBackgroundResource(R.drawable.login_yzm_btn);
	}
	
	private void enableRegistBtn() {
		mRegistBtn.setBackgroundResource(R.drawable.login_btn);
		mRegistBtn.setClickable(true);
	}
	
	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mPhoneEdit, InputMethodManager.RESULT_SHOWN);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mRegistBtn.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		// A tap is handled only while touchSafe is true, and the flag is cleared at once, so a
		// second tap before the delayed message is dropped.
		if(touchSafe) {
			touchSafe = false;
			try {
				switch(v.getId()) {
				case R.id.yzm_btn:
					onYZMBtnClicked();
					break;
				case R.id.regist_btn:
					onRegisterBtnClicked();
					break;
				case R.id.tv_agreement:
					showAgreement();
					break;
				case R.id.titlebar_txtleft:
					finish();
					break;
				}
			} finally {
				// Placed in finally so message 0 to mTouchSafeHandler is always scheduled 200 ms
				// later, even if a branch throws or finish() was called.
				mTouchSafeHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	private void showAgreement() {
		// Inflated with a null parent because the dialog supplies its own container for the view.
		View view= getLayoutInflater().inflate(R.layout.dialog_agreement, null);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(view);
		AlertDialog dialog=builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void onYZMBtnClicked() {
		mPhone = mPhoneEdit.getText().toString().trim();
		// Emptiness is checked before the format, so a blank field and a malformed number get
		// different toasts.
		if("".equals(mPhone)) {
			JCToast.show(this, 1, "手机号不能为空");
			return;
		}
		if(Util4String.verifyPhoneNumber(mPhone) == false) {
			JCToast.show(this, 1, "请输入正确的手机号");
			return;
		}
		// The button is locked and the countdown started before the request is sent, so a failed
		// send still keeps the button locked for the whole countdown.
		mHandler.sendEmptyMessage(DISABLE_YZM_BTN);
		startTimer();
		
		RequestParams params = new RequestParams();
		params.addParam("phone", mPhone);
		HttpEngine.sendRequest("http://server.example/smssender/sendsms.action", params, this);
	}
	
	// Counts the code button's lock down once a second, then unlocks it
	private void startTimer() {
		if(mTimer == null || mTimer.isShutdown()) {
			mTimer = Executors.newSingleThreadScheduledExecutor();
		}
		mBtnLockRemain = 60;
		// The initial delay is 0, so the first run fires at once and takes the count from 60 to
		// 59; the label then shows 59 down to 1, and the button unlocks about 59 seconds after the
		// click, when the count reaches 0.
		mTimer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				mBtnLockRemain--;
				if(mBtnLockRemain <= 0) {
					mHandler.sendEmptyMessage(ENABLE_YZM_BTN);
					// shutdownNow stops further runs, and the next startTimer call builds a new
					// executor because isShutdown then returns true.
					mTimer.shutdownNow();
				} else {
					mHandler.sendEmptyMessage(REFRESH_YZM_BTN);
				}
			}
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}
	
	private void onRegisterBtnClicked() {
		mPhone = mPhoneEdit.getText().toString().trim();
		mYZM = mYZMEdit.getText().toString().trim();
		mPassword = mPwdEdit.getText().toString().trim();
		// The checks stop at the first failure in the order phone, code, password, then phone
		// format, so each tap shows at most one toast.
		if("".equals(mPhone)) {
			JCToast.show(this, 1, "手机号不能为空");
			return;
		}
		if("".equals(mYZM)) {
			JCToast.show(this, 1, "验证码不能为空");
			return;
		}
		if("".equals(mPassword)) {
			JCToast.show(this, 1, "密码不能为空");
			return;
		}
		if(Util4String.verifyPhoneNumber(mPhone) == false) {
			JCToast.show(this, 1, "请输入正确的手机号");
			return;
		}
		// The register button stays locked until a reply or the exception callback sends
		// ENABLE_REGISTER_BTN.
		mHandler.sendEmptyMessage(DISABLE_REGISTER_BTN);
		hideSoftKeyboard();
		RequestParams params = new RequestParams();
		params.addParam("userName", mPhone);
		params.addParam("password", mPassword);
		// The trimmed phone number fills userName, realName and phoneNumber alike.
		params.addParam("realName", mPhone);
		params.addParam("phoneNumber", mPhone);
		params.addParam("userRegisterSource", "2");
		params.addParam("ICode", mYZM);
		params.addParam("type", Global.APP_TYPE);
		HttpEngine.sendRequest("https://server.example/registApp/createUser.action", params, this);
	}
	

	@Override
	public void onDataReceived(String serviceName, String data) {
		// The raw reply goes through validateJsonStr before parsing; if parsing fails, the catch
		// still unlocks the register button.
		String s = Util4String.validateJsonStr(data);
		try {
			JSONObject obj = new JSONObject(s);
			if("http://server.example/smssender/sendsms.action".equals(serviceName)) {
				JCToast.show(this, 0, obj.optString("msg"));
			} else if("https://server.example/registApp/createUser.action".equals(serviceName)) {
				mHandler.sendEmptyMessage(ENABLE_REGISTER_BTN);
				// An error value of 1 is the success branch; optInt returns 0 when the key is
				// missing, so such a reply counts as a failure and the user stays on this screen.
				if(1 == obj.optInt("error")) {
					JCToast.show(this, 0, obj.optString("msg"));
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					JCToast.show(this, 1, obj.optString("msg"));
				}
			}
		} catch (JSONException e) {
			ALog.e(TAG, e);
			mHandler.sendEmptyMessage(ENABLE_REGISTER_BTN);
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen, so its thread no longer holds the finished activity
		if(mTimer != null) {
			mTimer.shutdownNow();
		}
		super.onDestroy();
	}

	@Override
	public void onDataReceiveException(String serviceName, String params, Throwable exception) {
		// Any failed request, including the code request, unlocks the register button; the code
		// button is left to its countdown.
		JCToast.show(getBaseContext(), 1, "网络不给力！");
		mHandler.sendEmptyMessage(ENABLE_REGISTER_BTN);
	}

	/**
	 * Created without a looper argument, so it binds to the thread that constructs the activity;
	 * the timer thread posts here instead of touching views itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DISABLE_YZM_BTN:
				disableYZMBtn();
				break;
			case ENABLE_YZM_BTN:
				enableYZMBtn();
				break;
			case SHOW_SOFTKEYBOARD:
				showSoftKeyboard();
				break;
			case HIDE_SOFTKEYBOARD:
				hideSoftKeyboard();
				break;
			case DISABLE_REGISTER_BTN:
				disableRegistBtn();
				break;
			case ENABLE_REGISTER_BTN:
				enableRegistBtn();
				break;
			case REFRESH_YZM_BTN:
				refreshYZMBtn();
				break;
			}
			super.handleMessage(msg);
		}

		private void refreshYZMBtn() {
			// Reads the shared count when the message is handled and appends the suffix string, so
			// a count of 42 shows as 42 followed by that suffix.
			mYZMBtn.setText( mBtnLockRemain+"秒后重试");
		}
	};
}
