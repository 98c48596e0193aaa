/*
 * Shows the full content of one sales skill in a WebView, loading a server page whose path ends
 * with the id of the SalesSkill passed in the launching intent under the key saleskill. Tapping
 * the title bar's left text closes the screen; unlike the other screens, this one has no touchSafe
 * gate.
 */
package com.jaltania.jcsaler.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.SalesSkill;

/**详情页
 */

public class SaleDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Set once in onCreate from the intent extra, before findViews needs its id.
	 */
	private SalesSkill mSaleSkill;
	private TextView mSaleSkillTitle, titlebar_txt_left, titlebar_txt, mSaleSkillAuthor, mSaleSkillPublishTime;
	private WebView mSaleSkillContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_detail);
		// Must run before findViews, because the URL built there uses getId.
		mSaleSkill = (SalesSkill) getIntent().getSerializableExtra("saleskill");
		initTitlebar();
		findViews();
	}
	@SuppressLint("NewApi")
	private void findViews() {
		mSaleSkillContent = (WebView) findViewById(R.id.tv_sale_skill_content);
		// Pinch zoom is turned on while the on-screen zoom buttons stay hidden;
		// setDisplayZoomControls belongs to a newer API level, hence the lint suppression on this
		// method.
		mSaleSkillContent.getSettings().setBuiltInZoomControls(true);
		mSaleSkillContent.getSettings().setDisplayZoomControls(false);
		
		// The id is appended straight to the path, so an id of 15 makes the page path end in
		// Browser/15.
		mSaleSkillContent.loadUrl("http://server.example/Browser/"+mSaleSkill.getId());
	}
	
	private void initTitlebar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt=(TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.sales_skill));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_txtleft:
			finish();
			break;
		default:
			break;
		}
	}
}
