/*
 * Shows one product handed over by the list screen. onCreate reads the ProductInformation from the
 * "pi" extra, then fills the title bar and the views from it. The image is requested through the
 * shared ImageLoader only when productUrl is not empty. Name and company come from the entity, and
 * every other field gets the same fixed text.
 */
package com.jaltania.jcsaler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.ProductInformation;

public class ProductInformationDetailActivity extends Activity implements View.OnClickListener {
	
	private TextView titlebar_txt_left, titlebar_txt;
	private ProductInformation mProductInformation;
	private ImageView product_photo;
	private TextView product_name;
	private TextView product_guige;
	private TextView product_cf;
	private TextView product_yf;
	private TextView product_gongneng;
	private TextView product_buliang;
	private TextView product_abandon;
	private TextView product_effect;
	private TextView product_notice;
	private TextView product_wenhao;
	private TextView product_company;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// This is read before initView because initView uses its fields without a null check, so
		// the intent must carry the "pi" extra.
		mProductInformation = (ProductInformation) intent.getSerializableExtra("pi");
		setContentView(R.layout.activity_product_information_detail);
		initTitlebar();
		initView();
	}
	
	private void initView() {
		product_photo = (ImageView) findViewById(R.id.iv_product_image);
		product_name = (TextView) findViewById(R.id.tv_product_name);
		product_guige = (TextView) findViewById(R.id.tv_product_guige);
		product_cf = (TextView) findViewById(R.id.tv_product_cf);
		product_yf = (TextView) findViewById(R.id.tv_product_yf);
		product_gongneng = (TextView) findViewById(R.id.tv_product_gongneng);
		product_buliang = (TextView) findViewById(R.id.tv_product_buliang);
		product_abandon = (TextView) findViewById(R.id.tv_product_abandon);
		product_effect = (TextView) findViewById(R.id.tv_product_effect);
		product_notice = (TextView) findViewById(R.id.tv_product_notice);
		product_wenhao = (TextView) findViewById(R.id.tv_product_wenhao);
		product_company = (TextView) findViewById(R.id.tv_product_company);
		// An empty productUrl skips loading and leaves the layout's image. Otherwise the path is
		// appended directly to the host, as on the list screen, and the default icon shows while
		// loading, on failure and for an empty URI.
		if (!"".equals(mProductInformation.productUrl)) {
			ImageLoader.getInstance().displayImage("http://shop.example" + mProductInformation.productUrl, product_photo, new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).showImageOnFail(R.drawable.icon_no_img_default)
			.showImageForEmptyUri(R.drawable.icon_no_img_default)
			.showImageOnLoading(R.drawable.icon_no_img_default).considerExifParams(true) 
			.resetViewBeforeLoading(true).build());
		}
		product_name.setText(mProductInformation.productName);
		product_guige.setText("待完善");
		product_cf.setText("待完善");
		product_yf.setText("待完善");
		product_gongneng.setText("待完善");
		product_buliang.setText("待完善");
		product_abandon.setText("待完善");
		product_effect.setText("待完善");
		product_notice.setText("待完善");
		product_wenhao.setText("待完善");
		product_company.setText(mProductInformation.companyName);
	}
	
	/**
	 * The left title text is made visible and wired to onClick, where it closes this screen.
	 */
	private void initTitlebar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.product_information_detail));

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
