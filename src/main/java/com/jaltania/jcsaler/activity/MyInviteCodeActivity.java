/*
 * Shows the signed-in user's name, a header picture from external storage, a six-slot invite code
 * and a QR code of the app download URL. onCreate builds the views and sends a version request and
 * an invite-code request. It then draws the QR code from the URL cached in preferences. Each reply
 * reaches onDataReceived, which stores what it parsed in appUrl or codeArrays and posts a message
 * to handler. handleMessage then fills the code slots, or redraws the QR code and caches the new
 * URL, so these two fields are the state shared between the callbacks and the handler.
 */
package com.jaltania.jcsaler.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.log.ALog;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4Gson;
import com.jaltania.jcsaler.util.Util4Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener, HTTPDataReceiver {
	
	private final String TAG = "MyInviteCodeActivity";

	/** title bar */
	private TextView titlebar_txt_left, titlebar_txt;
	private LinearLayout invitecode;
	/**
	 * Holds the six code TextViews in display order; character i of a code is written to element
	 * i.
	 */
	private ArrayList<TextView> itemCodeList = new ArrayList<TextView>();
	private ImageView iv_head;
	private ImageView iv_invitecode_qrcode;
	private String appUrl;
	/**
	 * Set by onDataReceived before message 0 is posted, or replaced in handler case 1; it is read
	 * only in handler.
	 */
	private char[] codeArrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitecode);

		initTitleBar();

		initView();

		initData();
		/**
		 * 生成二维码
		 */
		initQRImgage();
	}

	private void initQRImgage() {
		// appUrl is set only by the version reply. While it is null, the cached URL is used, so a
		// QR image appears before that reply; handler case 2 later redraws it.
		if (appUrl == null) {
			createQRImage(Util4Preferences.getDownloadUrl());
		}
	}

	private void initView() {
		invitecode = (LinearLayout) findViewById(R.id.mine_invitecode);
		
		// 头像
		iv_head = (ImageView) findViewById(R.id.mine_iv);
		initPic();
		
		// 用户名
		TextView username = (TextView) findViewById(R.id.mine_username);
		String userName = Global.getUSER().getUserName();
		username.setText(userName);

		iv_invitecode_qrcode = (ImageView) findViewById(R.id.iv_invitecode_qrcode);

		TextView itemCode1, itemCode2, itemCode3, itemCode4, itemCode5, itemCode6;
		itemCode1 = (TextView) findViewById(R.id.mine_itemcode_tv1);
		itemCode2 = (TextView) findViewById(R.id.mine_itemcode_tv2);
		itemCode3 = (TextView) findViewById(R.id.mine_itemcode_tv3);
		itemCode4 = (TextView) findViewById(R.id.mine_itemcode_tv4);
		itemCode5 = (TextView) findViewById(R.id.mine_itemcode_tv5);
		itemCode6 = (TextView) findViewById(R.id.mine_itemcode_tv6);
		// 邀请码
		itemCodeList.add(itemCode1);
		itemCodeList.add(itemCode2);
		itemCodeList.add(itemCode3);
		itemCodeList.add(itemCode4);
		itemCodeList.add(itemCode5);
		itemCodeList.add(itemCode6);
	}

	private void initPic() {
		// The picture is decoded only if the file exists; otherwise the ImageView keeps what the
		// layout gives it. A read error is printed and the image is left unchanged.
		String url = Environment.getExternalStorageDirectory() + "/header.jpg";
		try {
			File file = new File(url);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				Bitmap bm = BitmapFactory.decodeStream(fis);
				fis.close();
				iv_head.setImageBitmap(bm);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initData() {

		RequestParams versionParams = new RequestParams();
		// Both requests report to this activity, and onDataReceived tells the replies apart by
		// comparing serviceName with each request URL.
		versionParams.addParam("systemType", "1");
		versionParams.addParam("appUser", "2");
		HttpEngine.sendRequest("http://app.example/versions/getFinalVersions.action", versionParams, this);

		RequestParams inviteCodeParams = new RequestParams();
		inviteCodeParams.addParam("id", Global.ID);
		HttpEngine.sendRequest("http://app.example/user/getInviteCode.action", inviteCodeParams, this);

	}

	/**
	 * 初始化表题栏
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

		if (touchSafe) {
			touchSafe = false;
			try {
				switch (v.getId()) {
				case R.id.titlebar_txtleft:
					finish();
					break;
				}
			} finally {
				mTouchSafeHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		try {
			JSONObject json = Util4Gson.getJsonString(data);
			int error = json.optInt("error");
			// A reply counts as successful only when error is 1; a missing error field reads as 0.
			if (1 == error) {
				if ("http://app.example/versions/getFinalVersions.action".equals(serviceName)) {
					JSONObject result = json.optJSONObject("result");
					String updateUrl = result.optString("appUrl");
					// The relative appUrl from the result object is appended to the fixed base,
					// and message 2 then draws and caches it.
					appUrl = "http://app.example/" + updateUrl;
					handler.sendEmptyMessage(2);
				} else if ("http://app.example/user/getInviteCode.action".equals(serviceName)) {
					String msg = json.optString("msg");
					JCToast.show(this, 0, msg);
					String result = json.optString("result");
					// The result string is split into single characters, one per code slot.
					codeArrays = result.toCharArray();
					handler.sendEmptyMessage(0);
				}
			} else {
				JCToast.show(this, 1, json.optString("msg"));
				// Only the invite code's own refusal stands in for the code
				if ("http://app.example/user/getInviteCode.action".equals(serviceName)) {
					handler.sendEmptyMessage(1);
				}
			}
		} catch (JSONException e) {
			ALog.e(TAG, e);
		}

	}

	@Override
	public void onDataReceiveException(String serviceName, String params, Throwable exception) {

	}

	private static final int QR_WIDTH = 200, QR_HEIGHT = 200;

	/**
	 * 生成二维码
	 * 
	 * @param url
	 *            url地址
	 */
	public void createQRImage(String url) {
		try {
			// Null or empty input returns before anything is drawn, leaving the current image in
			// place.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			// 设置二维码字符编码
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Pixels are row-major at index y * QR_WIDTH + x; for x = 3, y = 2 that is 2 * 200 + 3
			// = 403. Set modules become opaque black and the rest opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			iv_invitecode_qrcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, and
	 * handleMessage updates views there. Message 0 shows the received code and 1 shows a fixed
	 * six-character message in the same slots. Message 2 redraws the QR code and saves appUrl to
	 * preferences.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The loop runs over codeArrays rather than the list, so a shorter code leaves the
				// remaining slots with their previous text.
				for (int i = 0; i < codeArrays.length; i++) {
					itemCodeList.get(i).setText(codeArrays[i] + "");
				}
				invitecode.setVisibility(View.VISIBLE);
				break;
			case 1:
				codeArrays = new char[] {'您','没','有','邀','请','码'};
				for (int i = 0; i < codeArrays.length; i++) {
					itemCodeList.get(i).setText(codeArrays[i] + "");
				}
				invitecode.setVisibility(View.VISIBLE);
				break;
			case 2:
				createQRImage(appUrl);
				Util4Preferences.setDownloadUrl(appUrl);
				break;
			}
			super.handleMessage(msg);
		};
	};
}
