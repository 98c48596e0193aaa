/*
 * A search screen used in two modes, chosen by the "flag" extra. Mode "1" searches the user's
 * customers by name or mobile number and groups them by the first pinyin character in a pinned
 * expandable list. Any other flag shows an article list, and only "2" actually sends an article
 * title query. The search button shows a progress dialog and sends the request with this activity
 * as receiver. onDataReceived tells replies apart by serviceName, parses them and posts to
 * mHandler, which refreshes the matching adapter, and the dialog is dismissed on every reply or
 * failure. A child screen that returns result 1 triggers a fresh customer search, and the back key
 * then returns result 1 as well.
 */
package com.jaltania.jcsaler.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.Customer;
import com.jaltania.jcsaler.entity.SalesSkill;
import com.jaltania.jcsaler.fragment.ConsumerAdapter;
import com.jaltania.jcsaler.fragment.ConsumerFragment;
import com.jaltania.jcsaler.fragment.NewDrugAdapter;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.ui.widget.PinnedExpandableListView;
import com.jaltania.jcsaler.util.HanziToPinyin;
import com.jaltania.jcsaler.util.Util4Gson;
import com.jaltania.jcsaler.util.Util4String;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener,HTTPDataReceiver{
	private LinearLayout ll;
	private PinnedExpandableListView lv;
	private static final int REFRESH_LIST = 0;
	private static final int REFRESH_NEWDRUG_LIST = 1;
	private ConsumerAdapter consumerAdapter;
	private EditText et_search;
	private String search_Content;
	private Button bt_search;
	private ProgressDialog progressDialog;
	/**
	 * mGroups and mChildren are handed to ConsumerAdapter once, and refreshList refills these same
	 * objects rather than replacing them.
	 */
	private List<String> mGroups = new ArrayList<String>();
	private Map<String, List<Customer>> mChildren = new HashMap<String, List<Customer>>();
	private ConsumerFragment.MyComparator myComparator;
	/**
	 * false sends customtype "1" in requestData, and true sends "2".
	 */
	private boolean isCustomer;
	/**
	 * NewDrugAdapter is built on this list, so the handler refills it in place instead of
	 * assigning a new one.
	 */
	ArrayList<SalesSkill> salesSkills = new ArrayList<SalesSkill>();
	private NewDrugAdapter newDrugAdapter;
	private ListView lv_newdrug;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findView();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		registEvent();
		// getExtra must run after findView because it configures lv, lv_newdrug and et_search.
		getExtra();
	}

	
	/**
	 * 获取传递过来的flag之 根据flag判断 
	 */
	private void getExtra() {
		flag = getIntent().getStringExtra("flag");
		if ("1".equals(flag)) {//客户搜索  显示客户列表
			
			isCustomer = getIntent()
					.getBooleanExtra("customtype", false);
			View pinnedViewHeader = View.inflate(this,
					R.layout.view_shoppers_group_item, null);
			// The pinned header uses the same layout as the group rows.
			lv.setPinnedHeaderView(pinnedViewHeader);

			setCustomAdapter();
		}else{//新药动态和销售技巧   和 http请求相关
			et_search.setHint("文章标题");
			setNewDrugAdapter();
		}
	}
	
	
	/**
	 * 设置新药动态和销售技巧的Adapter
	 */
	private void setNewDrugAdapter() {
		newDrugAdapter = new NewDrugAdapter(salesSkills,this);
		lv_newdrug.setAdapter(newDrugAdapter);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				// lv stays hidden until the first customer reply arrives.
				lv.setVisibility(View.VISIBLE);
				// 刷新界面列表
				refreshList();
				break;
			case REFRESH_NEWDRUG_LIST:
				// A reply's rows are put in the list here, just before the adapter is told.
				if (msg.obj != null) {
					salesSkills.clear();
					salesSkills.addAll((List<SalesSkill>) msg.obj);
				}
				lv_newdrug.setVisibility(View.VISIBLE);
				refreshNewDrugList();
				break;
			default:
				break;
			}
		};
	};
	
	//子页面返回有修改时置为true，返回时通知上一页面
	boolean isChange = false;
	
	/**
	 * 刷新新药动态列表和销售技巧列表
	 */
	private void refreshNewDrugList() {
		// Both branches notify the adapter, so an empty result also clears the rows that were
		// shown.
		if (salesSkills.size() == 0) {
			newDrugAdapter.notifyDataSetChanged();
			JCToast.show(this, 1, "未找到");
		} else {
			newDrugAdapter.notifyDataSetChanged();
			ll.setBackgroundResource(R.color.common_bg_gray);
		}
	}

	/**
	 * 刷新搜索 列表
	 */
	private void refreshList() {
		// Groups are rebuilt from scratch on every reply, so a customer never appears twice.
		mGroups.clear();
		mChildren.clear();
		// Groups take the first pinyin character of each sorted customer, in order of first
		// appearance. For example, if sorting yields li, liu, zhang, there are two groups, and the
		// first holds both li and liu.
		Collections.sort(tempList, myComparator);
		if (tempList.size() != 0) {
			for (Customer customer : tempList) {
				String letters = HanziToPinyin.getPinYin(customer
						.getRealname());
				String standerFirstChar = letters.charAt(0) + "";
				List<Customer> aGroup = mChildren.get(standerFirstChar);
				if (aGroup == null) {
					aGroup = new ArrayList<Customer>();
					mGroups.add(standerFirstChar);
					mChildren.put(standerFirstChar, aGroup);
				}
				aGroup.add(customer);
			}

			// Every group is expanded so that all matches are visible without tapping.
			for (int i = 0; i < mGroups.size(); i++) {
				lv.expandGroup(i);
			}

			consumerAdapter.notifyDataSetChanged();
			ll.setBackgroundResource(R.color.common_bg_gray);
		} else {
			consumerAdapter.notifyDataSetChanged();
			JCToast.show(this, 1, "未找到");
		}

	}

	/**
	 * 设置客户搜索Adapter
	 */
	private void setCustomAdapter() {
		// MyComparator is an inner class of ConsumerFragment, so an instance of the fragment is
		// needed only to construct it.
		ConsumerFragment consumerFragment = new ConsumerFragment();
		myComparator = consumerFragment.new MyComparator();
		consumerAdapter = new ConsumerAdapter(this, mChildren, mGroups, lv,
				isCustomer);
		lv.setAdapter(consumerAdapter);
	}

	private void registEvent() {
		bt_search.setOnClickListener(this);
		ll.setOnClickListener(this);
	}

	private void findView() {
		ll = (LinearLayout) findViewById(R.id.ll);
		lv = (PinnedExpandableListView) findViewById(R.id.lv);
		et_search = (EditText) findViewById(R.id.et_search);
		bt_search = (Button) findViewById(R.id.bt_search);
		lv_newdrug = (ListView) findViewById(R.id.lv_newdrug);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_search:

			search_Content = et_search.getText().toString().trim();
			// Only the contact (1) and new-drug (2) searches send a request, which dismisses the dialog
			if (!TextUtils.isEmpty(search_Content) && ("1".equals(flag) || "2".equals(flag))) {
				// The dialog is indeterminate and cannot be cancelled, so only a reply or a
				// failure callback closes it.
				progressDialog = ProgressDialog.show(this, "查找中", "请稍候...",
						true, false);
				if ("1".equals(flag)) {
					requestData();
				}else if("2".equals(flag)){//当前为新药动态界面 
					
					RequestParams params = new RequestParams();
					// Searches use infoSort "1", while SalesSkillsAcitvity requests infoSort "0".
					params.addParam("infoSort", "1");
					params.addParam("title", search_Content);
					HttpEngine.sendRequest(
							"http://server.example/msgManager/getInfoList.action", params,
							this);
					
					
				}

			}

			break;
		case R.id.ll:
			View childAt1 = ll.getChildAt(0);
			View childAt2 = ll.getChildAt(1);
			// Tapping the background closes the screen only while its first two children are both
			// GONE.
			if (childAt1.getVisibility() == View.GONE
					&& childAt2.getVisibility() == View.GONE) {
				
				finish();
				// Passing 0 and 0 closes the screen without a transition animation.
				overridePendingTransition(0, 0);
			}

		default:
			break;
		}
	}

	/**
	 * 发送http请求
	 */
	private void requestData() {
		// It reads the extra again instead of the isCustomer field, and it also runs from
		// onActivityResult with the last query.
		boolean isCustomer = getIntent().getBooleanExtra("customtype", false);
		RequestParams params = new RequestParams();
		params.addParam("creator", Global.ID);
		if (!isCustomer) {
			params.addParam("customtype", "1");
		} else {
			params.addParam("customtype", "2");
		}
		// 判断以数字开头
		Pattern pattern = Pattern.compile("^(\\d+)(.*)");
		Matcher matcher = pattern.matcher(search_Content);
		if (matcher.matches()) {
			params.addParam("mobile", search_Content);
		} else {
			params.addParam("realname", search_Content);
		}
		HttpEngine.sendRequest("http://server.example/customer/getCustomerList.action", params,
				this);
	}

	private ArrayList<Customer> tempList = new ArrayList<Customer>();
	@Override
	public void onDataReceived(String serviceName, String data) {
		try {
			// Only replies whose serviceName equals the customer-list address take this branch;
			// every other reply is parsed as articles.
			if ("http://server.example/customer/getCustomerList.action".equals(serviceName)) {
				String s = Util4String.validateJsonStr(data);
				JSONObject obj = new JSONObject(s);
				// 服务器端返回数据解析
				int result = obj.optInt("error", 0);
				// A missing or zero error field means failure: the dialog closes, nothing is
				// posted, and the old list stays.
				if (result == 0) {
					progressDialog.dismiss();
					return;
				}
				// tempList is refilled here and read by refreshList once REFRESH_LIST is handled.
				tempList.clear();
				// Without a result field, tempList stays empty, and refreshList shows the
				// not-found toast.
				if (obj.optString("result", null) != null) {
					JSONObject jsonObject = new JSONObject(obj
							.optString("result"));
					JSONArray content = new JSONArray(jsonObject
							.optString("modelList"));
					for (int i = 0; i < content.length(); i++) {
						JSONObject taskObj = content.optJSONObject(i);
						Customer customer = new Customer();
						customer.setRealname(taskObj.optString("realname", null));
						customer.setMobile(taskObj.optString("mobile", null));
						customer.setAddress(taskObj.optString("address", null));
						customer.setFax(taskObj.optString("fax", null));
						customer.setCustomtype(taskObj
								.optString("customtype", null));
						customer.setCreator(taskObj.optString("creator", null));
						customer.setCreatetime(taskObj.optString("createtime",
								null));
						customer.setEmail(taskObj.optString("email", null));
						customer.setBirthday(taskObj.optString("birthday",
								null));
						customer.setIsdelete(taskObj.optString("isdelete", null));
						customer.setId(taskObj.optString("id", null));
						customer.setCompanyname(taskObj.optString("companyname", null));
						customer.setImageurl(taskObj.optString("imageurl", null));
						tempList.add(customer);
					}
				}

				mHandler.sendEmptyMessage(REFRESH_LIST);
			} else {// 销售技巧和新药动态返回结果处理
				JSONObject json = Util4Gson.getJsonString(data);
				int error = json.optInt("error");
				String msg = json.optString("msg");
				// Filled on the reply's thread and handed to mHandler.
				ArrayList<SalesSkill> list = null;
				if (1 == error) {
					// On success, the server's msg text is shown as a toast before the rows are
					// parsed.
					JCToast.show(getBaseContext(), 0, msg);
					JSONObject result = json.optJSONObject("result");
					int CurrectPage = result.optInt("CurrectPage");
					int counts = result.optInt("counts");
					int rowPerPage = result.optInt("rowPerPage");
					JSONArray modelList = result.optJSONArray("modelList");
					list = new ArrayList<SalesSkill>();
					for (int i = 0; i < modelList.length(); i++) {
						SalesSkill ss = new SalesSkill();
						JSONObject jsonss = modelList
								.getJSONObject(i);
						ss.setTitle(jsonss.optString("title"));
						ss.setContent(jsonss.optString("content"));
						ss.setAuthor(jsonss.optString("author"));
						ss.setPublishDate(jsonss.optString("publishDate"));
						ss.setImageUrl(jsonss.optString("imageUrl"));
						ss.setId(jsonss.optString("id"));
						list.add(ss);
					}
				}
				// This is posted even when error is not 1; the null list then keeps the old rows
				// but still refreshes them.
				mHandler.obtainMessage(REFRESH_NEWDRUG_LIST, list).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after both branches and after any exception; only the failed customer reply
		// returns early after its own dismiss.
		progressDialog.dismiss();
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
		// A failed request only closes the dialog and leaves both lists as they were.
		progressDialog.dismiss();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){//监听手机键盘返回
			if (isChange) {
				// Result 1 tells the calling screen that a child screen changed customer data.
				setResult(1);
			}
			finish();
			overridePendingTransition(0, 0);
			
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			// The customer list is re-queried with the last search text, and the change is
			// remembered for the back key.
			requestData();
			isChange  = true;
		}
	}
}
