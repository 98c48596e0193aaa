/*
 * Lists new drug delivery items fetched from a server, lets the user search them by title, and
 * opens one item's detail screen on tap. onCreate builds the title bar and a list with a search
 * box as its header, then sends the first request. parseDataFromJson turns each JSON reply into
 * NewDrugDelivery rows and posts them to mHandler. The handler is the only code that changes
 * mNewDrugDeliveryList, which the adapter and click listener read. Each keystroke sends a search
 * whose reply goes through the same parser with a search flag.
 */
package com.jaltania.jcsaler.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.NewDrugDelivery;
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

public class NewDugDeliveryAcitvity extends BaseActivity implements HTTPDataReceiver, View.OnClickListener {

	private static final int REFRESH_NEWDRUG_LIST = 0;
	private static final int REFRESH_SEARCH_LIST = 3 ;

	private static final int EMPTY_VIEW = 1;
	private FrameLayout fl_newdrug;
	private ListView lv_salesskills_list;
	private List<String> skills_list = new ArrayList<String>();
	private List<SalesSkill> salesSkills = new ArrayList<SalesSkill>();

	private View mEmptyView;
	private int titleBarHeight;
	private TextView titlebar_txt_left;
	private TextView titlebar_txt;
	private RelativeLayout titlebar;
	private boolean isShowTitleBar = true;
	private MyAdapter myAdapter;
	private EditText mSearch;
	/**
	 * Trimmed text of the search box, rewritten on every text change; volatile so a read from any
	 * thread sees the latest text.
	 */
	private volatile String mSearchContent;


	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread creating the
	 * activity, the UI thread; every view change after a reply goes through here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A reply's rows are put in the list here, just before the adapter is told.
			if (msg.obj != null) {
				mNewDrugDeliveryList.clear();
				mNewDrugDeliveryList.addAll((List<NewDrugDelivery>) msg.obj);
			}
			// A message without obj keeps the previous rows, while a non-null empty list clears
			// them; for example, a search returning zero rows empties the list before the toast
			// below.
			switch (msg.what) {
			// A search with rows also lands here first, then REFRESH_SEARCH_LIST follows with the
			// same list, so the rows are copied in twice and the adapter is notified twice.
			case REFRESH_NEWDRUG_LIST:
				lv_salesskills_list.setVisibility(View.VISIBLE);
				pb_newdrug_progress.setVisibility(View.INVISIBLE);
				myAdapter.notifyDataSetChanged();
				break;

			case EMPTY_VIEW:
				showEmptyView();
				break;

			case REFRESH_SEARCH_LIST:
				// Checked after the replacement above, so zero means the reply had no rows, or a
				// failed search left an already empty list.
				if (mNewDrugDeliveryList.size() == 0) {
					myAdapter.notifyDataSetChanged();
					JCToast.show(NewDugDeliveryAcitvity.this,
							1, "未找到");
				} else {

					myAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	private ProgressBar pb_newdrug_progress;
	private ArrayList<NewDrugDelivery> mNewDrugDeliveryList = new ArrayList<NewDrugDelivery>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because a reply posts to mHandler, which uses the
		// list, adapter and progress bar set up there.
		setContentView(R.layout.activity_newdugdelivery);
		initTitlebar();
		initView();
		initData();

	}

	private void initData() {

		// 请求参数
		RequestParams params = new RequestParams();

		// Search requests reuse this infoSort value and add a title parameter.
		params.addParam("infoSort", "1");
		// The reply returns through this activity's onDataReceived or onDataReceiveException.
		HttpEngine.sendRequest("http://jicai.example/msgManager/getInfoList.action", params, this);
	}

	private void initView() {
		fl_newdrug = (FrameLayout) findViewById(R.id.fl_newdrug);
		lv_salesskills_list = (ListView) findViewById(R.id.lv_salesskills_list);
		
		View headerView = View.inflate(this, R.layout.list_view_search_header, null);
		// The header takes position 0, so list positions run one ahead of indexes in
		// mNewDrugDeliveryList.
		lv_salesskills_list.addHeaderView(headerView);
        mSearch = (EditText) headerView.findViewById(R.id.et_search);
        mSearch.addTextChangedListener(new MyTextWatcher());
		myAdapter = new MyAdapter();
		lv_salesskills_list.setAdapter(myAdapter);
		// Stays hidden behind the progress bar until the first non-empty reply makes it visible.
		lv_salesskills_list.setVisibility(View.INVISIBLE);
		pb_newdrug_progress = (ProgressBar) findViewById(R.id.pb_newdrug_progress);
		
		lv_salesskills_list.setOnItemClickListener(new MyOnItemClickListener());
	}
	

	/**
	 * Hides the whole list frame and shows the empty layout. A ViewStub inflates only once and
	 * then leaves the view tree, so the inflated view is cached in mEmptyView and only made
	 * visible again on later calls.
	 */
	private void showEmptyView() {
		fl_newdrug.setVisibility(View.GONE);
		if (mEmptyView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.list_empty_view);
			mEmptyView = stub.inflate();
			TextView mainTitle = (TextView) mEmptyView.findViewById(R.id.list_empty_mainTitle);
			mainTitle.setText(R.string.empty);
		}
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void initTitlebar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.newdrug_delivery));
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_txtleft:
			finish();
			break;

		}
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		parseDataFromJson(data, 0);
	}
	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
		// Only the initial request uses the activity as its receiver, so a failure here means the
		// first load failed.
		mHandler.sendEmptyMessage(EMPTY_VIEW);
	}

	/**
	 * searchTag is 0 for the initial load and 1 for a search. Only error == 1 counts as success.
	 * Results replace the list rather than appending. An empty, refused or unreadable initial load
	 * shows the empty view. An empty search shows a toast instead.
	 */
	public void parseDataFromJson(String data, int searchTag) {
		// Filled on the reply's thread and handed to mHandler with each message.
		ArrayList<NewDrugDelivery> list = null;
		try {
			JSONObject json = Util4Gson.getJsonString(data);
			int error = json.optInt("error");
			String msg = json.optString("msg");
			// A missing error field reads as 0 through optInt, so it counts as a failure.
			if (1 == error) {
				JSONObject result = json.optJSONObject("result");
				int currectPage = result.optInt("CurrectPage");
				int counts = result.optInt("counts");
				int rowPerPage = result.optInt("rowPerPage");
				JSONArray modelList = result.optJSONArray("modelList");

				// modelList
				list = new ArrayList<NewDrugDelivery>();
				// If result or modelList is absent, the null returned by optJSONObject or
				// optJSONArray makes a line here throw, and the catch below treats it like a
				// refused reply.
				for (int i = 0; i < modelList.length(); i++) {
					JSONObject jsonss = modelList.getJSONObject(i);

					NewDrugDelivery newDrugDelivery = new NewDrugDelivery();
					// Missing keys do not throw here; optString supplies its default instead.
					newDrugDelivery.summary = jsonss.optString("summary");

					newDrugDelivery.createTime = jsonss.optString("createTime");
					newDrugDelivery.imageUrl = jsonss.optString("imageUrl");
					newDrugDelivery.label = jsonss.optString("label");
					newDrugDelivery.type = jsonss.optString("type");
					newDrugDelivery.id = jsonss.optString("id");
					newDrugDelivery.content = jsonss.optString("content");
					newDrugDelivery.edittime = jsonss.optString("edittime");
					newDrugDelivery.infoStatus = jsonss.optString("infoStatus");
					newDrugDelivery.author = jsonss.optString("author");

					newDrugDelivery.title = jsonss.optString("title");
					newDrugDelivery.infoSort = jsonss.optString("infoSort");
					newDrugDelivery.siteId = jsonss.optString("siteId");
					newDrugDelivery.source = jsonss.optString("source");
					newDrugDelivery.urlMappingId = jsonss
							.optString("urlMappingId");
					newDrugDelivery.sortValue = jsonss.optString("sortValue");
					newDrugDelivery.showURL = jsonss.optString("showURL");
					newDrugDelivery.publishDate = jsonss
							.optString("publishDate");

					list.add(newDrugDelivery);
				}
				if (list.size() > 0) {
					mHandler.obtainMessage(REFRESH_NEWDRUG_LIST, list).sendToTarget();
				} else {
					// An empty search sends nothing here and falls through to REFRESH_SEARCH_LIST
					// at the end, whose empty list clears the rows and triggers the toast.
					if (searchTag == 0) {
						mHandler.obtainMessage(EMPTY_VIEW, list).sendToTarget();
					}
				}

			} else if (searchTag == 0) {
				mHandler.sendEmptyMessage(EMPTY_VIEW);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			if (searchTag == 0) {
				mHandler.obtainMessage(EMPTY_VIEW, list).sendToTarget();
			}
		}
		
		// Sent for every search reply; list is null when the reply was refused or unreadable, so
		// the handler keeps the current rows.
		if (searchTag == 1) {
			mHandler.obtainMessage(REFRESH_SEARCH_LIST, list).sendToTarget();
		}
	}
	
	/**
	 * Caches a row's three child views so getView looks them up only when the row is first
	 * inflated.
	 */
	class ViewHoler {
		public ImageView iv_Pic;
		public TextView tv_title;
		public TextView tv_content;
	}
	
	/**
	 * Backed by mNewDrugDeliveryList; the click listener reads that list by position itself rather
	 * than through getItem.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNewDrugDeliveryList.size();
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
			ViewHoler holder;
			if (null == convertView) {
				holder = new ViewHoler();
				convertView = View.inflate(getBaseContext(), R.layout.view_newdrug_item, null);
				
				holder.iv_Pic = (ImageView) convertView.findViewById(R.id.iv_newdrug_pic);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_newdrug_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_newdrug_content);
				convertView.setTag(holder);
			}else {
				holder = (ViewHoler) convertView.getTag();
			}
			
			
		
			NewDrugDelivery newDrugDelivery = mNewDrugDeliveryList.get(position);
			ImageLoader.getInstance().displayImage("http://jicai.example" + newDrugDelivery.imageUrl, holder.iv_Pic,
			new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageOnFail(R.drawable.icon_no_img_default)
			.showImageForEmptyUri(R.drawable.icon_no_img_default)
			.showImageOnLoading(R.drawable.icon_no_img_default)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.build()
			);
			holder.tv_title.setText(newDrugDelivery.summary);
			// The title shows summary as is, while content passes through Util4Html.html2String
			// first.
			holder.tv_content.setText(Util4Html.html2String(newDrugDelivery.content));
			return convertView;
		}

	};
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the search header
			if (position != 0) {
				Intent intent = new Intent(NewDugDeliveryAcitvity.this, NewDugDeliveryDetailActivity.class);
				// One is subtracted for the header: tapping position 3 opens index 2.
				NewDrugDelivery newDrugDelivery = mNewDrugDeliveryList.get(position - 1);
				// The detail screen reads this back with getSerializableExtra under the same key.
				intent.putExtra("newdug", newDrugDelivery);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Sends a title search on each text change and receives its reply, keeping search replies
	 * apart from the initial load handled by the activity itself.
	 */
	private class MyTextWatcher implements TextWatcher, HTTPDataReceiver {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Read from the EditText and trimmed, so leading and trailing spaces never change the
            // query.
            mSearchContent = mSearch.getText().toString().trim();

            // 请求参数
		   RequestParams params = new RequestParams();
		   params.addParam("infoSort", "1");
		   params.addParam("title", mSearchContent);
		   HttpEngine.sendRequest("http://jicai.example/msgManager/getInfoList.action", params,
				   new LatestSearchReceiver(mSearchContent, this) {
					   @Override
					   protected String currentText() {
						   return mSearchContent;
					   }
				   });
        }

        @Override
        public void afterTextChanged(Editable s) {}
        
        @Override
		public void onDataReceived(String serviceName, String data) {
        	// Flag 1 makes the parser skip the empty view and always end with REFRESH_SEARCH_LIST.
        	parseDataFromJson(data, 1);
		}
        
        @Override
		public void onDataReceiveException(String serviceName, String params,
				Throwable exception) {
        	// A failed search keeps the list and its search box.
        	JCToast.show(NewDugDeliveryAcitvity.this, 1, "网络错误！");
		}
    }
}
