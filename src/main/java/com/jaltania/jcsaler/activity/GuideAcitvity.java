/*
 * Shows a swipeable introduction of full-screen images with a row of dot indicators, a highlighted
 * dot that slides with the swipe, and an entry button that appears only on the last page.
 * imageSource drives the page count, the number of dots and the last-page test, so adding a
 * drawable to it is enough to add a page. Tapping the entry button opens LoginActivity, records
 * the guide as seen in preferences and closes this screen.
 */
package com.jaltania.jcsaler.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.util.Util4Common;
import com.jaltania.jcsaler.util.Util4Preferences;

public class GuideAcitvity extends BaseActivity implements HTTPDataReceiver, View.OnClickListener {
	private ViewPager vp_guide;
	private LinearLayout ll_point;
	private ImageView iv_redpoint;
	private TextView tv_intologin;
	private int[] imageSource = { R.drawable.guide1, R.drawable.guide2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		initdata();
	}

	private void initView() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		vp_guide.setOnPageChangeListener(new MyOnPageChangeListener());
		vp_guide.setAdapter(new MyAdapter());

		ll_point = (LinearLayout) findViewById(R.id.ll_point);

		iv_redpoint = (ImageView) findViewById(R.id.iv_redpoint);

		tv_intologin = (TextView) findViewById(R.id.tv_intologin);
		tv_intologin.setOnClickListener(this);

		// Builds one grey dot per page; every dot after the first gets a 10dp left margin, so with
		// two pages the row is dot, 10dp gap, dot.
		for (int i = 0; i < imageSource.length; i++) {
			ImageView image = new ImageView(getBaseContext());
			image.setBackgroundResource(R.drawable.ic_guidepoit_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != 0) {
				params.leftMargin = Util4Common.Dp2Px(10, getBaseContext());
			}
			image.setLayoutParams(params);
			ll_point.addView(image);
		}
	}

	private void initdata() {
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
	}

	/**
	 * ViewPager适配器
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageSource.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * The ImageView itself is returned as the page key, which is why isViewFromObject compares
		 * by identity and destroyItem can cast the key back to a View to remove it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(getBaseContext());
			image.setBackgroundResource(imageSource[position]);
			container.addView(image);
			return image;
		}
	}

	/**
	 * ViewPager滑动监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Moves the red dot by 20dp per page, including the fractional part of the swipe:
			// halfway from page 0 to page 1 (position 0, offset 0.5) gives a left margin of 10dp
			// in pixels.
			param.leftMargin = (int) (Util4Common.Dp2Px(20, getBaseContext()) * (position + positionOffset));
			iv_redpoint.setLayoutParams(param);
		}

		@Override
		public void onPageSelected(int position) {
			// With two images only index 1 shows the button; every other page sets it INVISIBLE,
			// so it still takes its layout space.
			if (position == imageSource.length - 1) {
				tv_intologin.setVisibility(View.VISIBLE);
			} else {
				tv_intologin.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_intologin:
			startActivity(new Intent(this, LoginActivity.class));
			// The flag is written only when the user leaves through the button, and finish()
			// removes the guide so Back from login does not return here.
			Util4Preferences.setIsFirstGuide(true);
			finish();
			break;
		}
	}
}
