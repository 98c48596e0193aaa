/*
 * Offers a generic text-editing screen. The caller passes the title, hint and starting text as
 * extras under KEY_TITLE, KEY_HINT and KEY_TEXT. It gets the trimmed text back under KEY_TEXT with
 * RESULT_OK, or RESULT_CANCELED from the back control. The keyboard is shown 333 ms after each
 * onStart and hidden when either title-bar button is pressed, both through mHandler. The
 * delete-all icon clears the field, and its image follows whether the text is empty.
 */
package com.jaltania.jcsaler.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltania.jcsaler.R;

public class EditTextActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private static final String TAG = "EditTextActivity";

	private TextView titlebar_txt_left;
	private TextView titlebar_txt;
	private TextView titlebar_txt_right;

	private ImageView mDeleteAll;
	private EditText mEditText;

	public static final String KEY_TITLE = "TITLE";
	public static final String KEY_HINT = "HINT";
	public static final String KEY_TEXT = "TEXT";

	private String mTitle;
	private String mHint;
	private String mText;

	private static final int SHOW_SOFTKEYBOARD = 0;
	private static final int HIDE_SOFTKEYBOARD = 1;
	/**
	 * Created with the activity, this handler queues the keyboard show and hide steps on that
	 * thread, which allows the delayed show in onStart.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SOFTKEYBOARD:
				showSoftKeyboard();
				break;
			case HIDE_SOFTKEYBOARD:
				hideSoftKeyboard();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext);
		initTitleBar();
		initViews();
		initData();
	}

	/**
	 * Runs after initViews and initTitleBar, since it writes into the views they look up.
	 */
	private void initData() {
		Intent it = getIntent();
		mTitle = it.getStringExtra(KEY_TITLE);
		mHint = it.getStringExtra(KEY_HINT);
		mText = it.getStringExtra(KEY_TEXT);

		titlebar_txt.setText(mTitle);
		mEditText.setHint(mHint);
		mEditText.setText(mText);
		// Places the cursor at the end of the given text. The KEY_TEXT extra has to be supplied,
		// because its length is read here.
		mEditText.setSelection(mText.length());
	}

	private void initViews() {
		mEditText = (EditText) this.findViewById(R.id.edittext);
		mDeleteAll = (ImageView) this.findViewById(R.id.deleteall);

		mEditText.addTextChangedListener(this);
		mDeleteAll.setOnClickListener(this);

	}

	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt_right = (TextView) findViewById(R.id.titlebar_txtright);
		titlebar_txt_right.setVisibility(View.VISIBLE);
		titlebar_txt_right.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// Posted with a 333 ms delay rather than shown at once. It is posted again on every
		// onStart, for example when the user returns to this screen.
		mHandler.sendEmptyMessageDelayed(SHOW_SOFTKEYBOARD, 333);
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Clicks are accepted only while touchSafe is true. It is cleared here, and the finally
		// block posts a message to mTouchSafeHandler 200 ms later, whichever branch ran.
		if (touchSafe) {
			touchSafe = false;
			try {
				switch (v.getId()) {
				case R.id.titlebar_txtleft:
					// 返回, 隐藏输入法
					mHandler.sendEmptyMessage(HIDE_SOFTKEYBOARD);
					setResult(RESULT_CANCELED);
					finish();
					break;
				case R.id.titlebar_txtright:
					// 确定, 隐藏输入法
					mHandler.sendEmptyMessage(HIDE_SOFTKEYBOARD);
					// The hide message is only queued, so it runs after onCommitClicked has
					// already called finish.
					onCommitClicked();
					break;
				case R.id.deleteall:
					mEditText.setText("");
					break;
				default:
					break;
				}
			} finally {
				mTouchSafeHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	private void onCommitClicked() {
		Intent it = new Intent();
		it.putExtra(KEY_TEXT, mEditText.getText().toString().trim());
		setResult(RESULT_OK, it);
		finish();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's token in this window identifies it to the input manager; the right title-bar
		// view is the one used.
		imm.hideSoftInputFromWindow(titlebar_txt_right.getWindowToken(), 0);
	}

	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The disabled image is shown only for completely empty text; whitespace alone counts as
		// text.
		if ("".equals(s.toString())) {
			mDeleteAll.setImageResource(R.drawable.ic_deleteall_disable);
		} else {
			mDeleteAll.setImageResource(R.drawable.ic_deleteall_enable);
		}
	}
}
