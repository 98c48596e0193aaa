/*
 * Screen with only a title bar: the title is set to the near_pharmacy string, and the left title
 * text closes the screen.
 */
package com.jaltania.jcsaler.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltania.jcsaler.R;

/**
 * 附近药店：只有标题栏和返回
 */
public class NearPharmacy extends BaseActivity implements View.OnClickListener {
	private TextView titlebar_txt;
	private TextView titlebar_txt_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_pharmacy);
		initTitleBar();
	}

	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		// The left title text is made visible and given this activity as its listener, which turns
		// it into the back control.
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.near_pharmacy));
	}

	@Override
	public void onClick(View v) {
		// Only the left title text has this listener, so any click means back.
		finish();
	}
}
