/*
 * Shows the details of a promotion task handed over in the intent. onCreate sets up the title bar,
 * looks up the views and then fills them in initData from the PromotionTask. The title bar's left
 * text is the only view given a click listener, and it closes the screen.
 */
package com.jaltania.jcsaler.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.PromotionTask;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.util.Util4String;

public class PromotionDetailActivity extends BaseActivity implements
		View.OnClickListener, HTTPDataReceiver {

	public static final String TAG = "PromotionDetailActivity";

	private ImageView iv_promotionDetial_head;
	private TextView titlebar_txt_left, titlebar_txt;
	private LinearLayout mLLGetTask;
	private TextView mTitleTxt;
	private TextView mPercentTxt;
	private TextView mDurationTxt;
	ProgressBar mProBar;
	private TextView mTotalCountTxt;
	private TextView mParseNumTxt;
	private TextView mContentTxt;
	private LinearLayout mLLOperator;
	Button mTakeTaskBtn;
	Button mGetBeanBtn;
	Button mAddSaleNumBtn;

	private final static int DO_TASK = 0;
	private final static int TASK_FINSH = 1;
	private String mExecutionId;
	private String mTaskId;
	private int mSaleCount;
	private int mTotalCount;
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_detail);
		initTitleBar();
		findViews();
		initData();
	}

	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		// The title bar text is set to an empty string, so no title is shown.
		titlebar_txt.setText("");
	}

	private boolean flag = true;

	public void findViews() {

		mProBar = (ProgressBar) findViewById(R.id.progressbar);
		iv_promotionDetial_head = (ImageView) findViewById(R.id.iv_promotionDetial_head);
		mTitleTxt = (TextView) findViewById(R.id.textview1);
		mPercentTxt = (TextView) findViewById(R.id.textview2);
		mDurationTxt = (TextView) findViewById(R.id.textview3);
		mTotalCountTxt = (TextView) findViewById(R.id.textview4);
		mParseNumTxt = (TextView) findViewById(R.id.textview5);
		mContentTxt = (TextView) findViewById(R.id.textview6);

		mLLGetTask = (LinearLayout) findViewById(R.id.ll_gettask);
	}

	public void initData() {
		// The intent must carry a Bundle under "bundle". The "task" entry inside it may be absent,
		// in which case the views keep their layout text.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		PromotionTask task = (PromotionTask) bundle.getSerializable("task");
		if (task != null) {
			mTitleTxt.setText(task.getTitle());

			// Start and end times are joined with "-" after a fixed label; the count and reward
			// values are wrapped in fixed label and unit text the same way.
			mDurationTxt.setText("起止时间:" + task.getBeginTime() + "-"
					+ task.getEndTime());
			mTotalCountTxt.setText("任务量：" + task.getTotalCount() + "盒");
			mParseNumTxt.setText("奖励金豆:" + task.getPraseNum() + "金豆");
			mContentTxt.setText(task.getTaskContent());
			// A URL that starts with http: or https: is used as given. Anything else is taken as a
			// path and placed after the host and a "/", so "img/a.png" becomes host +
			// "/img/a.png".
			if (task.getImageUrl() != null) {
				ImageLoader
						.getInstance()
						.displayImage(
								task.getImageUrl().startsWith("http:") || task.getImageUrl().startsWith("https:") ? task
										.getImageUrl() : "http://shop.example/"
										+ task.getImageUrl(),
								iv_promotionDetial_head);
			}
		}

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

	@Override
	public void onDataReceived(String serviceName, String data) {
		Util4String.validateJsonStr(data);
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {

	}

}
