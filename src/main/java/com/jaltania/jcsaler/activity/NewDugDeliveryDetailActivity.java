/*
 * Shows one item picked on the list screen, loading its page into a WebView by id and its image
 * with the same loader settings as the list rows. The item arrives as a Serializable extra under
 * "newdug", and onCreate reads it before initView, which needs its id and imageUrl.
 */
package com.jaltania.jcsaler.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.NewDrugDelivery;

public class NewDugDeliveryDetailActivity extends Activity implements View.OnClickListener {
	private TextView titlebar_txt_left;
	private TextView titlebar_txt;
	private TextView newdug_content;
	private ImageView newDrugImg;
	private NewDrugDelivery mNewDrugDelivery;
	private WebView mWebView;
	private ScrollView mScrollView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newdug_delivery_detail);
		mNewDrugDelivery = (NewDrugDelivery) getIntent()
				.getSerializableExtra("newdug");
		initTitlebar();
		initView();
	}

	/**
	 * NewApi is suppressed for setDisplayZoomControls, which needs API 11; pinch zoom stays on
	 * while the on-screen zoom buttons are hidden.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		newdug_content = (TextView) findViewById(R.id.tv_newdrug_content);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.loadUrl("http://jicai.example/Browser/"
				+ mNewDrugDelivery.id);
		newDrugImg = (ImageView) findViewById(R.id.iv_newdrug_img);
		ImageLoader.getInstance().displayImage("http://jicai.example" + mNewDrugDelivery.imageUrl,
				newDrugImg,
				new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.showImageOnFail(R.drawable.icon_no_img_default)
						.showImageForEmptyUri(R.drawable.icon_no_img_default)
						.showImageOnLoading(R.drawable.icon_no_img_default)
						.considerExifParams(true)
						.resetViewBeforeLoading(true)
						.build());
	}

	private void initTitlebar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.newdrug_detail));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_txtleft:
            // The back text in the title bar closes this screen and returns to the list.
            finish();
            break;
		}
	}
}
