/*
 * Shows a short toast with a custom layout of an icon and a message, and can be called from any
 * thread.
 */
package com.jaltania.jcsaler.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltania.jcsaler.R;

/**
 * 自定义Toast：图标加文字
 */
public class JCToast {

	/**
	 * Bound to the main looper when the class loads, so posted toasts are always built on the main
	 * thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 显示Toast，可在任意线程调用
	 * 
	 * @param context
	 * @param type
	 *            0 成功图标，其他为警告图标
	 * @param msg
	 *            提示文字
	 */
	public static void show(final Context context, final int type, final String msg) {
		// Network callbacks call this from worker threads, so the toast is built and shown on the
		// main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			makeToast(context, type, msg).show();
		} else {
			// The context, type and message are captured here, and the toast is built later, when
			// the main thread runs this.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					makeToast(context, type, msg).show();
				}
			});
		}
	}

	private static Toast makeToast(Context context, int type, String msg) {
		// Only the application context is used for the view and the toast, so the toast holds no
		// reference to the caller's activity.
		Context appContext = context.getApplicationContext();
		View view = LayoutInflater.from(appContext).inflate(R.layout.ui_toast, null);
		ImageView img = (ImageView) view.findViewById(R.id.img_toast);
		// Type 0 picks the success icon; every other value, negative ones included, picks the
		// warning icon.
		img.setImageResource(type == 0 ? R.drawable.ic_success : R.drawable.ic_warning);
		TextView text = (TextView) view.findViewById(R.id.text_toast);
		text.setText(msg);
		Toast toast = new Toast(appContext);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
