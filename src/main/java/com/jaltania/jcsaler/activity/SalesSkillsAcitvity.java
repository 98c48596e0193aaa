/*
 * Shows a list of sales-skill articles: it first fetches page 1 of ten rows, then queries again by
 * title each time the text in the search box at the top of the list changes. Both kinds of reply
 * go through parseDataFromJson, which builds SalesSkill rows and posts them to mHandler. The
 * handler copies them into salesSkills, the list MyAdapter reads, and only then notifies the
 * adapter. The flag argument separates the two flows: 0 is the initial load, which falls back to
 * an empty view when nothing usable comes back, and 1 is a search, which always posts a search
 * refresh.
 */
package com.jaltania.jcsaler.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.SalesSkill;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.LatestSearchReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4Gson;
import com.jaltania.jcsaler.util.Util4Html;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 销售技巧界面
 * 
 */

public class SalesSkillsAcitvity extends BaseActivity implements
		HTTPDataReceiver, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * mHandler switches on msg.what, so the codes 0, 1 and 3 must stay distinct.
	 */
	private static final int EMPTY_VIEW = 1;
	private TextView titlebar_txt_left;
	private EditText mSearch;
	private TextView titlebar_txt;
	private RelativeLayout titlebar;
	private ListView lv_salesskills_list;
	private List<SalesSkill> salesSkills = new ArrayList<SalesSkill>();
	private ProgressBar pb_saleskills_progress;
	private static final int REFRESH_SALESSKILLS_LIST = 0;
	private static final int REFRESH_SEARCH_LIST = 3;
	/**
	 * It is created with the activity, so it runs on the main thread's looper, and every view
	 * change made by a reply happens in handleMessage.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A reply's rows are put in the list here, just before the adapter is told.
			if (msg.obj != null) {
				salesSkills.clear();
				// A message whose obj is null, like the plain EMPTY_VIEW one, leaves the previous
				// rows in place.
				salesSkills.addAll((List<SalesSkill>) msg.obj);
			}
			switch (msg.what) {
			case REFRESH_SALESSKILLS_LIST:
				// The list starts INVISIBLE behind the progress bar, and the first non-empty reply
				// reveals it.
				lv_salesskills_list.setVisibility(View.VISIBLE);
				pb_saleskills_progress.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				break;
			// A search with hits arrives here right after a REFRESH_SALESSKILLS_LIST message with
			// the same list. The toast therefore fires only when an empty list cleared the rows; a
			// null obj keeps the old rows and shows no toast.
			case REFRESH_SEARCH_LIST:
				if (salesSkills.size() == 0) {
					adapter.notifyDataSetChanged();
					JCToast.show(SalesSkillsAcitvity.this, 1, "未找到");
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case EMPTY_VIEW:
				showEmptyView();
				break;
			}
		};
	};
	/**
	 * currentText() returns this field, so every pending LatestSearchReceiver sees the newest
	 * query, not the text it was built with.
	 */
	private volatile String mSearchContent;
	private View mEmptyView;
	private ViewStub list_empty_view;
	private FrameLayout fl_salesskill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salesskills);
		initTitlebar();
		initView();
		// This runs last, after initView, because the reply's handler message uses the adapter,
		// the list and the progress bar.
		initData();
	}
	//初始化数据
	private void initData() {
		RequestParams params = new RequestParams();
		//0代表请求文章
		params.addParam("infoSort", "0");
		// Only page 1 with 10 rows is ever requested here; searches send no paging values at all.
		params.addParam("CurrectPage", "1");
		params.addParam("rowPerPage", "10");
		HttpEngine.sendRequest("http://server.example/msgManager/getInfoList.action",
				params, this);
	}

	private void initView() {
		fl_salesskill = (FrameLayout) findViewById(R.id.fl_salesskill);
		lv_salesskills_list = (ListView) findViewById(R.id.lv_salesskills_list);
		View headerView = View.inflate(this, R.layout.list_view_search_header,
				null);
		mSearch = (EditText) headerView.findViewById(R.id.et_search);
		// The header takes adapter position 0, so every article sits one position after its index
		// in salesSkills.
		lv_salesskills_list.addHeaderView(headerView);
		adapter = new MyAdapter();
		lv_salesskills_list.setAdapter(adapter);
		// The list stays hidden until mHandler gets a REFRESH_SALESSKILLS_LIST message.
		lv_salesskills_list.setVisibility(View.INVISIBLE);
		lv_salesskills_list.setOnItemClickListener(this);
		mSearch.addTextChangedListener(new MyTextWatcher());
		pb_saleskills_progress = (ProgressBar) findViewById(R.id.pb_saleskills_progress);

	}

	private void initTitlebar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.sales_skills));
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
	}

	private MyAdapter adapter;
	/**
	 * Hides the whole frame, search header included, and inflates the ViewStub only on the first
	 * call. mEmptyView caches the result because a ViewStub can be inflated only once before it
	 * leaves the layout.
	 */
	private void showEmptyView() {
		fl_salesskill.setVisibility(View.GONE);
		if (mEmptyView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.list_empty_view);
			mEmptyView = stub.inflate();
			TextView mainTitle = (TextView) mEmptyView.findViewById(R.id.list_empty_mainTitle);
			mainTitle.setText(R.string.empty);
		}
		mEmptyView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_txtleft:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the search header, which has no article behind it.
		if(position == 0){
			return;
		}
		Intent intent = new Intent(this, SaleDetailActivity.class);
		// For example, tapping the first article gives position 1, which maps to index 0.
		SalesSkill salesSkill = salesSkills.get(position-1);
		// This putExtra overload needs SalesSkill to be Serializable or Parcelable.
		intent.putExtra("saleskill", salesSkill);
		startActivity(intent);
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		// Replies to the initial page request come here, so they use flag 0.
		parseDataFromJson(data, 0);
	}
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return salesSkills.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			ViewHoler holder = null;
			if (convertView == null) {
				holder = new ViewHoler();
				convertView = View.inflate(getBaseContext(),
						R.layout.view_salesskills_item, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_salesskill_title);
				holder.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_salesskill_detail);
				holder.tv_publishTime = (TextView) convertView
						.findViewById(R.id.tv_salesskill_publishTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler) convertView.getTag();
			}
			SalesSkill salesSkill = salesSkills.get(position);
			holder.tv_title.setText(salesSkill.getTitle());
			// Article content is rendered through Util4Html.html2String rather than set as raw
			// text.
			holder.tv_detail.setText(Util4Html.html2String(salesSkill.getContent()));
			holder.tv_publishTime.setText(salesSkill.getPublishDate());
			return convertView;
		}
	}

	class ViewHoler {
		public TextView tv_title;
		public TextView tv_detail;
		public TextView tv_publishTime;
	}
	/**
	 * It is its own receiver, so search replies are parsed with flag 1, and a failed search never
	 * shows the empty view.
	 */
	private class MyTextWatcher implements TextWatcher, HTTPDataReceiver {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every text change sends a new request, an empty query included, and it reads the box
			// itself rather than s.
			mSearchContent = mSearch.getText().toString().trim();
			RequestParams params = new RequestParams();
			//0代表请求文章
			params.addParam("infoSort", "0");
			params.addParam("title", mSearchContent);
			HttpEngine.sendRequest("http://server.example/msgManager/getInfoList.action",
					params, new LatestSearchReceiver(mSearchContent, this) {
						@Override
						protected String currentText() {
							return mSearchContent;
						}
					});
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void onDataReceived(String serviceName, String data) {
			parseDataFromJson(data,1);
		}

		@Override
		public void onDataReceiveException(String serviceName, String params,
				Throwable exception) {
			// A failed search keeps the list and its search box.
			JCToast.show(SalesSkillsAcitvity.this, 1, "网络错误！");
		}
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
		mHandler.sendEmptyMessage(EMPTY_VIEW);
	}
	
	/**
	 * With flag 0, a failed, empty or unparsable reply shows the empty view. With flag 1, a
	 * successful reply always posts REFRESH_SEARCH_LIST, and a reply whose error is not 1 posts it
	 * with a null list.
	 */
	public void parseDataFromJson(String data, int flag) {
		// Filled on the reply's thread and handed to mHandler with each message.
		List<SalesSkill> list = null;
		try {
			JSONObject json = Util4Gson.getJsonString(data);
			int error = json.optInt("error");
			String msg = json.optString("msg");
			// Only error == 1 counts as success; a missing error field reads as 0.
			if (1 == error) {
				JSONObject result = json.optJSONObject("result");
				int CurrectPage = result.optInt("CurrectPage");
				int counts = result.optInt("counts");
				int rowPerPage = result.optInt("rowPerPage");
				// If modelList is missing, the loop throws, and control passes to the catch block
				// below.
				JSONArray modelList = result.optJSONArray("modelList");
				list = new ArrayList<SalesSkill>();
				for(int i=0;i<modelList.length();i++){
					SalesSkill ss = new SalesSkill();
					JSONObject jsonss = modelList.getJSONObject(i);
					ss.setTitle(jsonss.optString("title"));
					ss.setContent(jsonss.optString("content"));
					ss.setAuthor(jsonss.optString("author"));
					ss.setPublishDate(jsonss.optString("publishDate"));
					ss.setImageUrl(jsonss.optString("imageUrl"));
					ss.setId(jsonss.optString("id"));
					list.add(ss);
				}
				if (list.size() > 0) {
					mHandler.obtainMessage(REFRESH_SALESSKILLS_LIST, list).sendToTarget();
				} else {
					// An empty search result posts nothing here; the REFRESH_SEARCH_LIST below
					// carries the empty list and triggers the toast.
					if(flag == 0){
						mHandler.obtainMessage(EMPTY_VIEW, list).sendToTarget();
					}
				}
			} else if(flag == 0){
				mHandler.sendEmptyMessage(EMPTY_VIEW);
			}
			if(flag == 1){
				// For a search with hits, this is the second message for the same list.
				mHandler.obtainMessage(REFRESH_SEARCH_LIST, list).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure changes the screen only for the initial load; a search just logs it.
			if(flag == 0){
				mHandler.obtainMessage(EMPTY_VIEW, list).sendToTarget();
			}
		}
	}
}
