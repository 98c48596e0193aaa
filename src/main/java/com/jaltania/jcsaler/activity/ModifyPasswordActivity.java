/*
 * Validates the old, new and repeated password typed on screen, then posts them with the user's ID
 * to the security-center action and reacts to the JSON reply. onCreate wires up the title bar and
 * the form. A click on commit trims the three fields into the String fields, and modifyPassword
 * checks them before sending. The reply comes back through onDataReceived, which closes the screen
 * only when the server reports success.
 */
package com.jaltania.jcsaler.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.jaltania.jcsaler.util.Util4Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener,HTTPDataReceiver{

	/** titlebar */
	private TextView titlebar_txt_left, titlebar_txt;
	
	private EditText et_password, et_confirm_password, et_oldpassword;
	
	/**
	 * These are copied from the EditTexts on each commit click, so they hold trimmed text from the
	 * latest attempt only.
	 */
	private String password, confirm_password, oldpassword;
	
	private static final String TAG = "ModifyPasswordActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		initTitleBar();
		initView();
	}

	private void initView(){
		et_password = (EditText) findViewById(R.id.et_password);
		
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		
		Button commit = (Button) findViewById(R.id.commit);
		
		commit.setOnClickListener(this);
	}
	/**
	 * 初始化titleBar
	 */
	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.setting_modify_pwd));
	}

	@Override
	public void onClick(View v) {
		
		// touchSafe is cleared before the click is handled, so any click seen while it is false
		// does nothing. The delayed message is posted in finally, so it goes out even when
		// handling throws.
		if(touchSafe){
			touchSafe = false;
			try{
				switch (v.getId()) {
				case R.id.commit: // 提交修改密码
					
					oldpassword = et_oldpassword.getText().toString().trim();
					
					password = et_password.getText().toString().trim();
					
					confirm_password = et_confirm_password.getText().toString().trim();
					
					modifyPassword();
					
					break;
					
				case R.id.titlebar_txtleft://返回

					finish();
					
					break;
				}
			}finally{
				mTouchSafeHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}
	
	private void modifyPassword(){
		
		// The checks run in order and show at most one toast. Both the old and new passwords must
		// be non-empty after trimming. The new one must then have at least six characters, so
		// "abc12" stops here. Last, it must equal the confirmation; an empty confirmation fails
		// this equality check, not the emptiness check.
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(oldpassword)) {
			
			if (password.length() < 6) {
				
				JCToast.show(this, 1, "密码个数不能少于六位");
				
			}else if(!password.equals(confirm_password)){
				
				JCToast.show(this, 1, "两次输入的密码不一致！");
				
			}else{
				// 提交修改请求
				RequestParams params = new RequestParams();
				
				params.addParam("id", Global.ID);
				
				params.addParam("oldpsw", oldpassword);
				
				params.addParam("newpsw", password);
				
				params.addParam("repeatpsw", confirm_password);
				
				// The reply, or a network failure, comes back to this activity through
				// onDataReceived or onDataReceiveException.
				HttpEngine.sendRequest("https://app.example/memberSetting/securityCenter.action", params, this);
			}
		}else{
			JCToast.show(this, 1,"输入密码不能为空！");
		}
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		
		try {
			
			JSONObject json = Util4Gson.getJsonString(data);
			int error = json.optInt("error");
			String msg = json.optString("msg");
			
			// optInt yields 0 when "error" is missing, so such a reply counts as a failure. Only 1
			// means success and closes the screen.
			if(1 == error){
				
				JCToast.show(this, 0, msg);
				finish();
			}else{
				JCToast.show(this, 1, msg);
			}
			
		} catch (JSONException e) {
			ALog.e(TAG, e);
		}
	}

	@Override
	public void onDataReceiveException(String serviceName, String params, Throwable exception) {
		JCToast.show(this, 1, "网络错误！");
	}
}
