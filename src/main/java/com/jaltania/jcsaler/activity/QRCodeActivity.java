/*
 * Shows the QR code screen, whose only handled action is the left title-bar button that closes it.
 */
package com.jaltania.jcsaler.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltania.jcsaler.R;

/**
 * 我的二维码页面
 * 
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
	private TextView titlebar_txt_left;
	private TextView titlebar_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		initTitleBar();
	}

	/**
	 * 初始化innerbar
	 */
	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);

		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.mine_item0));

	}

	@Override
	public void onClick(View v) {
		// Clicks are taken only while touchSafe is true. It is cleared on entry, and the finally
		// block posts message 0 to mTouchSafeHandler after 200 ms even if the switch throws.
		if (touchSafe) {
			touchSafe = false;
			try {
				switch (v.getId()) {
				case R.id.titlebar_txtleft:
					finish();
					break;

				default:
					break;
				}
			} finally {
				mTouchSafeHandler.sendEmptyMessageDelayed(0, 200L);
			}
		}
	}

}
