/*
 * Base activity holding a flag that blocks repeated clicks and the handler that sets it again.
 */
package com.jaltania.jcsaler.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：提供防止快速重复点击的开关
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Subclasses clear it while a click is handled and then send mTouchSafeHandler a delayed
	 * message, which sets it again.
	 */
	protected boolean touchSafe = true;

	/**
	 * Created with no looper argument, the handler uses the looper of the thread that builds the
	 * activity, so touchSafe is set back on that thread.
	 */
	protected Handler mTouchSafeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			touchSafe = true;
		}
	};
}
