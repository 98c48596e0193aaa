/*
 * Shows a searchable product list from the shop's search endpoint and opens a detail screen for a
 * tapped row. onCreate builds the title bar and the list, then sends a first request for page 1
 * with ten rows; that reply comes back to the activity itself. Each edit of the search box in the
 * list header sends a keyword request, and that reply comes back to the text watcher. Both replies
 * go through paseDataFromJson, which touches no views and only posts messages to mHandler. The
 * handler swaps the rows into mProductList and refreshes the adapter, so the rows change only on
 * the handler's thread.
 */
package com.jaltania.jcsaler.activity;

import android.app.Activity;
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.ProductInformation;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.LatestSearchReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.util.Util4Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInformationActivity extends Activity implements
		View.OnClickListener, HTTPDataReceiver, AdapterView.OnItemClickListener {

	private TextView titlebar_txt_left, titlebar_txt;
	private FrameLayout fl_newdrug;
	private ProgressBar pb_newdrug_progress;

	private ListView lv_product_information;
	/**
	 * Values for paseDataFromJson's dataType argument that tell a first-load reply from a search
	 * reply. They are not message codes, so SEARCH_LIST_DATA sharing the value 1 with EMPTY_VIEW
	 * does not clash.
	 */
	private final static int SEARCH_LIST_DATA = 1;
	private final static int DEFAULT_LIST_DATA = 0;
	private MyAdapter adapter;
	private View mEmptyView;
	private final static int EMPTY_VIEW = 1;
	private EditText mSearch;
	/**
	 * Newest trimmed search text, rewritten on every text change and read back by the search
	 * receiver's currentText(); volatile, so a read on another thread sees the latest write.
	 */
	private volatile String mSearchContent;
	/**
	 * Rows backing the adapter; because of the header view, row i here sits at list position i +
	 * 1.
	 */
	private ArrayList<ProductInformation> mProductList = new ArrayList<ProductInformation>();
	
	private final static int REFRESHPRODUCT = 0;
	private final static int REFRESH_SEARCH_LIST = 3;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that built the activity. That
	 * thread is the only one that changes mProductList or calls notifyDataSetChanged. A null obj
	 * keeps the current rows, while an empty list clears them.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A reply's rows are put in the list here, just before the adapter is told.
			if(msg.obj != null){
				mProductList.clear();
				mProductList.addAll((List<ProductInformation>) msg.obj);
			}
			switch(msg.what){
			case REFRESHPRODUCT:
				if(mEmptyView != null){
					mEmptyView.setVisibility(View.INVISIBLE);
				}
				lv_product_information.setVisibility(View.VISIBLE);
				pb_newdrug_progress.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case EMPTY_VIEW:				
				showEmptyView();
				break;
			case REFRESH_SEARCH_LIST:
				// The list is also empty here when obj was null and no rows had been loaded
				// before, so a failed search on an empty screen shows the toast too.
				if(mProductList.size() == 0){
					adapter.notifyDataSetChanged();
					JCToast.show(ProductInformationActivity.this, 1, "未找到");
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_information);
		mBitmapUtils = new BitmapUtils(this);
		initTitlebar();
		initView();
		initData();
	}

	/**
	 * Sends no keyword, so it asks for the unfiltered first page; the reply reaches this
	 * activity's onDataReceived or onDataReceiveException.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.addParam("orderBy", "2");
		params.addPageParam("CurrectPage", "1");
		params.addPageParam("rowPerPage", "10");
		HttpEngine.sendRequest("http://shop.example/searchPage/searchPro.action", params, this);

	}

	private void initView() {
		fl_newdrug = (FrameLayout) findViewById(R.id.fl_newdrug);
		pb_newdrug_progress = (ProgressBar) findViewById(R.id.pb_product_information);
		lv_product_information = (ListView) findViewById(R.id.lv_product_information);
		// The header takes list position 0, which onItemClick has to skip; it is added before
		// setAdapter, which older Android versions require.
		View headerView = View.inflate(this,
				R.layout.list_view_search_header, null);
		lv_product_information.addHeaderView(headerView);
		adapter = new MyAdapter();
		lv_product_information.setAdapter(adapter);
		lv_product_information.setOnItemClickListener(this);

		// search view
		mSearch = (EditText) headerView.findViewById(R.id.et_search);
		mSearch.addTextChangedListener(new MyTextWatcher());

	}

	private void initTitlebar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.newdrug_information_search));

	}

	/**
	 * A ViewStub can be inflated only once, so the inflated view is kept in mEmptyView and later
	 * calls just make it visible again; the list itself is not hidden here.
	 */
	private void showEmptyView() {
		pb_newdrug_progress.setVisibility(View.INVISIBLE);
		
		if (mEmptyView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.list_empty_view);
			mEmptyView = stub.inflate();
			TextView emptyView_mainTitle = (TextView) mEmptyView
					.findViewById(R.id.list_empty_mainTitle);
			emptyView_mainTitle.setText("您近期暂无查询记录");
		}

		mEmptyView.setVisibility(View.VISIBLE);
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

	// 列表适配器
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProductList.size();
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ProductInformationActivity.this, R.layout.view_newdrug_item, null);
				viewHolder.mNewdrugPic = (ImageView) convertView
						.findViewById(R.id.iv_newdrug_pic);
				viewHolder.mProductName = (TextView) convertView
						.findViewById(R.id.tv_newdrug_title);
				viewHolder.mProductContent = (TextView) convertView
						.findViewById(R.id.tv_newdrug_content);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ProductInformation pi = mProductList.get(position);
			// The path is appended straight after the host, with no separator added. When the path
			// is empty, any load still pending for this recycled ImageView is cancelled, so it
			// cannot later paint another row's picture.
			if (!"".equals(pi.productUrl)) {
				ImageLoader.getInstance().displayImage("http://shop.example" + pi.productUrl, viewHolder.mNewdrugPic, new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).showImageOnFail(R.drawable.icon_no_img_default)
				.showImageForEmptyUri(R.drawable.icon_no_img_default)
				.showImageOnLoading(R.drawable.icon_no_img_default).considerExifParams(true) 
				.resetViewBeforeLoading(true).build());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.mNewdrugPic);
				viewHolder.mNewdrugPic.setImageResource(R.drawable.icon_no_img_default);
			}

			viewHolder.mProductName.setText(pi.productName);
			viewHolder.mProductContent.setText(pi.companyName);
			return convertView;
		}

	}

	private class ViewHolder {
		public ImageView mNewdrugPic;
		public TextView mProductName;
		public TextView mProductContent;

	}

	// 搜索内容
	private class MyTextWatcher implements TextWatcher, HTTPDataReceiver {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every keystroke, including when the box is cleared, which sends an empty
			// keyword.
			mSearchContent = mSearch.getText().toString().trim();

			RequestParams params = new RequestParams();
			params.addParam("orderBy", "2");
			params.addParam("keyword", mSearchContent);
			params.addPageParam("CurrectPage", "1");
			params.addPageParam("rowPerPage", "10");
			// The receiver gets the text as it was at send time, this watcher as the target for
			// the reply, and a currentText() that reads the newest mSearchContent.
			HttpEngine.sendRequest("http://shop.example/searchPage/searchPro.action", params,
					new LatestSearchReceiver(mSearchContent, this) {
						@Override
						protected String currentText() {
							return mSearchContent;
						}
					});

		}

		@Override
		public void onDataReceived(String serviceName, String data) {
			paseDataFromJson(data, SEARCH_LIST_DATA);

		}

		@Override
		public void onDataReceiveException(String serviceName, String params,
				Throwable exception) {
			JCToast.show(ProductInformationActivity.this, 1, "网络错误！");
		}

	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		paseDataFromJson(data, DEFAULT_LIST_DATA);
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
		// A failed first load only shows the empty view; the rows and the progress state of the
		// list are not reset.
		mHandler.sendEmptyMessage(EMPTY_VIEW);
	}

	/**
	 * Treats error == 1 as success and builds one ProductInformation per modelList entry;
	 * optString turns a missing field into an empty string. A non-empty list posts REFRESHPRODUCT,
	 * and an empty list posts EMPTY_VIEW only for the first load. Any other error code posts
	 * EMPTY_VIEW with no rows. A search reply then also posts REFRESH_SEARCH_LIST with the same
	 * list, or with null after an error code. Example: a search with three matches posts
	 * REFRESHPRODUCT and then REFRESH_SEARCH_LIST, and both replace the rows with those three.
	 */
	public void paseDataFromJson(String data, int dataType) {
		// Filled on the reply's thread and handed to mHandler with each message.
		ArrayList<ProductInformation> list = null;
		try {
			JSONObject json = Util4Gson.getJsonString(data);
			int error = json.optInt("error");
			String msg = json.optString("msg");
			if (1 == error) {
				JSONObject result = json.optJSONObject("result");
				int CurrectPage = result.optInt("CurrectPage");
				int counts = result.optInt("counts");
				int rowPerPage = result.optInt("rowPerPage");
				JSONArray modelList = result.optJSONArray("modelList");
				list = new ArrayList<ProductInformation>();
				// A missing modelList makes length() throw and lands in the catch; a missing
				// result already throws at the first optInt.
				for (int i = 0; i < modelList.length(); i++) {
					ProductInformation pi = new ProductInformation();
					JSONObject jsonss = modelList.getJSONObject(i);
					pi.id = jsonss.optString("id");
					pi.productName = jsonss.optString("productName");
					pi.productPrice = jsonss.optString("productPrice");
					pi.productUrl = jsonss.optString("productUrl");
					pi.searchCount = jsonss.optString("searchCount");

					pi.companyName = jsonss.optString("companyName");
					pi.maxRetailPrice = jsonss.optString("maxRetailPrice");
					pi.supplyPrice = jsonss.optString("supplyPrice");

					list.add(pi);
				}
				if(list.size() == 0){
					if(dataType == DEFAULT_LIST_DATA){
						mHandler.obtainMessage(EMPTY_VIEW, list).sendToTarget();
					}
					
				}else{
					mHandler.obtainMessage(REFRESHPRODUCT, list).sendToTarget();
				}
				
			}else{
				mHandler.sendEmptyMessage(EMPTY_VIEW);
			}

			if(dataType == SEARCH_LIST_DATA){
				mHandler.obtainMessage(REFRESH_SEARCH_LIST, list).sendToTarget();
			}

		} catch (Exception e) {
			// Posts whatever list exists at that point: null if parsing failed before the loop, or
			// the rows built so far.
			mHandler.obtainMessage(EMPTY_VIEW, list).sendToTarget();
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the search header
		if(position != 0){
			Intent intent = new Intent(ProductInformationActivity.this, ProductInformationDetailActivity.class);
			intent.putExtra("pi", mProductList.get(position-1));
			startActivity(intent);
		}
	}
}
