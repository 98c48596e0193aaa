/*
 * Lets the user add a visit record, or view an existing one read-only, and posts new records to
 * the server. onCreate reads an int extra keyed by the class name; LOOK_VISIT_DETAIL switches to
 * detail mode, which fills the fields from a serialized VisitHistory and disables editing and the
 * pickers. Otherwise the user picks a date and start and end times through dialogs that write
 * zero-padded text into the views. isValid checks the fields, and publishVisit sends them through
 * HttpEngine with this activity as the receiver. A successful reply closes the screen with result
 * ADD_VISIT_MESSAGE.
 */
package com.jaltania.jcsaler.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.VisitHistory;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4Gson;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVisitMessageActivity extends BaseActivity implements
		View.OnClickListener, HTTPDataReceiver {
	private TextView titlebar_txt_left;
	private TextView titlebar_txt;
	private TextView titlebar_txtright;
    private ProgressDialog progressDialog;

	private EditText et_visit_title;
	private EditText et_visit_desc;
	private EditText et_visit_visitor;
	private TextView tv_visit_data;
	private TextView tv_visit_startTime;
	private TextView tv_visit_endTime;
	
	/**
	 * Captured when the activity is created; it only seeds the initial date and time shown in the
	 * picker dialogs.
	 */
	private Calendar cal = Calendar.getInstance();

    /**
     * ADD_VISIT_MESSAGE also serves as the result code passed to setResult after a successful
     * upload.
     */
    public static final int ADD_VISIT_MESSAGE = 1;
    public static final int LOOK_VISIT_DETAIL = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addvisitmessag);
		initTitleBar();
		findViews();
		
		// Is -1 when the extra is absent, which leaves the screen in add mode.
		int intExtra = getIntent().getIntExtra("AddVisitMessageActivity", -1);
		if (intExtra==LOOK_VISIT_DETAIL) {
			getbundleAndEcho();
		}
	}

	/**用bundle传值过来，完成数据回显*/
	private void getbundleAndEcho() {
		// Expects a Bundle extra named bundle that holds a VisitHistory under visitHistory. Both
		// times must be a date, a space, then a time of at least five characters.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		VisitHistory visitHistory = (VisitHistory) bundle.getSerializable("visitHistory");
		
		titlebar_txtright.setVisibility(View.GONE);
		titlebar_txt.setText("记录详情");
		
		et_visit_title.setText(visitHistory.getTitle());
		et_visit_title.setFocusable(false);
		
		et_visit_desc.setText(visitHistory.getDetails());
		et_visit_desc.setFocusable(false);
		
		// A start value such as "yyyy-MM-dd 09:30:00" splits on the space into the date part and
		// 09:30:00, whose first five characters, 09:30, are shown. The end value contributes only
		// its time part.
		tv_visit_data.setText(visitHistory.getStartTime().split(" ")[0]);
		tv_visit_startTime.setText(visitHistory.getStartTime().split(" ")[1].substring(0,5));
		tv_visit_endTime.setText(visitHistory.getEndTime().split(" ")[1].substring(0,5));
		
		et_visit_visitor.setText(visitHistory.getVisitor());
		et_visit_visitor.setFocusable(false);
		
		// Removing the click listeners stops the picker dialogs from opening in detail mode. The
		// publish button was hidden above, so nothing can be sent.
		tv_visit_data.setOnClickListener(null);
		tv_visit_startTime.setOnClickListener(null);
		tv_visit_endTime.setOnClickListener(null);
	}

	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.add));
		titlebar_txtright = (TextView) findViewById(R.id.titlebar_txtright);
		titlebar_txtright.setVisibility(View.VISIBLE);
		titlebar_txtright.setText("发布");
		titlebar_txtright.setOnClickListener(this);
	}

	private void findViews() {
		et_visit_title = (EditText) findViewById(R.id.et_visit_title);
		et_visit_desc = (EditText) findViewById(R.id.et_visit_desc);
		et_visit_visitor = (EditText) findViewById(R.id.et_visit_visitor);
		tv_visit_data = (TextView) findViewById(R.id.tv_visit_dates);
		tv_visit_startTime = (TextView) findViewById(R.id.tv_visit_startTime);
		tv_visit_endTime = (TextView) findViewById(R.id.tv_visit_endTime);

		tv_visit_startTime.setOnClickListener(timeClickListener);
		tv_visit_endTime.setOnClickListener(timeClickListener);
		tv_visit_data.setOnClickListener(dateClickListener);

	}

	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			DatePickerDialog dialog = new DatePickerDialog(
					AddVisitMessageActivity.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1. Month and day are padded to
							// two digits; for example, monthOfYear 2 and day 5 give "-03-05" after
							// the year.
							String month = (monthOfYear + 1) >= 10 ?((monthOfYear + 1) + "") : "0"+ (monthOfYear + 1);
							String day = dayOfMonth<10 ? ("0" + dayOfMonth) : dayOfMonth + "";
							((TextView) v).setText(year + "-"
									+ month + "-"
									+ day );
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	};
	
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The false argument selects the 12-hour picker, but the text written back always uses
			// the 24-hour hourOfDay value. For example, hour 9 and minute 5 give 09:05.
			TimePickerDialog dialog = new TimePickerDialog(
					AddVisitMessageActivity.this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Zero-padding to HH:mm is what lets isValid compare times as
							// integers.
							String H =  "";  
							String M =  "";  
							
							
							if (hourOfDay<10) {
								H ="0" +hourOfDay;
							}else {
								H =hourOfDay+"";
							}
							if (minute<10) {
								M =  "0" + minute;  
							}else {
								M =  minute + "";  
							}
							((TextView) v).setText(H+":"+M);
						}
					}, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), false);
			dialog.show();
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_txtleft:
			finish();
			break;
		case R.id.titlebar_txtright:
			// 发布
			if (isValid()) {
				publishVisit();
			}
			break;
		default:
			break;
		}

	}

	/** 发布此次拜访 */
	private void publishVisit() {
		// 获取时间 ,提交数据
		if (isValid()) {
            // The dialog is not cancelable, so it stays until onDataReceived or
            // onDataReceiveException dismisses it.
            progressDialog = ProgressDialog.show(this, "上传中...", "请稍候...", true, false);
			RequestParams params = new RequestParams();
			params.addParam("title", et_visit_title.getText().toString());
			params.addParam("userId", Global.ID);
			params.addParam("bvisit", et_visit_visitor.getText().toString());
			// Both times are sent as the one chosen date, a space, then HH:mm, so start and end
			// always share a date.
			params.addParam("startTime", tv_visit_data.getText().toString()+" "+tv_visit_startTime.getText().toString());
			params.addParam("endTime", tv_visit_data.getText().toString()+" "+tv_visit_endTime.getText().toString());
			params.addParam("details", et_visit_desc.getText().toString());
			// The response comes back to this object through onDataReceived or
			// onDataReceiveException.
			HttpEngine.sendRequest("http://server.example/myvisit/addMyVisit.action", params, this);
		}
	}
	
	private boolean isValid(){
		String title = et_visit_title.getText().toString().trim();
		String desc = et_visit_desc.getText().toString().trim();
		String visitor = et_visit_visitor.getText().toString().trim();
		String data = tv_visit_data.getText().toString().trim();
		String startTime = tv_visit_startTime.getText().toString().trim();
		String endTime = tv_visit_endTime.getText().toString().trim();
		
		// Checks stop at the first empty field, showing one toast for it and returning false.
		if (TextUtils.isEmpty(title)) {
			JCToast.show(getBaseContext(), 1, "亲！主题不能为空！");
		}else if (TextUtils.isEmpty(desc)) {
			JCToast.show(getBaseContext(), 1, "亲！详情不能为空！");
		}else if (TextUtils.isEmpty(visitor)) {
			JCToast.show(getBaseContext(), 1, "亲！拜访的人不能为空！");
		}else if (TextUtils.isEmpty(data)) {
			JCToast.show(getBaseContext(), 1, "亲！日期不能为空！");
		}else if (TextUtils.isEmpty(startTime)) {
			JCToast.show(getBaseContext(), 1, "亲！开始的时间不能为空！");
		}else if (TextUtils.isEmpty(endTime)) {
			JCToast.show(getBaseContext(), 1, "亲！结束的时间不能为空！");
		}else{
			// Removing the colon turns HH:mm into an integer that orders like the time. For
			// example, 09:30 becomes 930 and 14:05 becomes 1405, so 930 >= 1405 is false and the
			// pair passes. Equal times are rejected too.
			int hcStart = Integer.parseInt(startTime.replace(":", ""));
			int hcEnd = Integer.parseInt(endTime.replace(":", ""));
			if (hcStart >=hcEnd) {
				JCToast.show(getBaseContext(), 1, "亲！开始时间不能大于结束时间");
			}else{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		try {
			JSONObject json = Util4Gson.getJsonString(data);
			// The server signals success with error equal to 1. Any other value is shown as a
			// failure with msg, including a missing field, which optInt reads as 0.
			int error = json.optInt("error");
			String msg = json.optString("msg");
			if (1 == error) {
                JCToast.show(getBaseContext(), 0, msg);
                progressDialog.dismiss();
                setResult(ADD_VISIT_MESSAGE);
                finish();
			} else {
                JCToast.show(getBaseContext(), 1, msg);
                progressDialog.dismiss();
			}
		} catch (JSONException e) {
            // A reply that cannot be parsed as JSON also dismisses the dialog and shows the
            // exception text as the toast.
            progressDialog.dismiss();
            JCToast.show(getBaseContext(), 1, e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
        progressDialog.dismiss();
        JCToast.show(getBaseContext(), 1, "网络错误！");
	}
}
