/*
 * Shows the user's contacts as an expandable list grouped by the first pinyin letter of each name,
 * with two tabs backed by two cached lists, one fetched with customtype 1 and the other with
 * customtype 2. initData fetches the chosen tab's list, and onDataReceived parses the reply into
 * that tab's cache and posts REFRESH_LIST. The handler then points tempList at the chosen cache,
 * and refreshList rebuilds mGroups and mChildren in place for the adapter. The header plays an
 * animation that collapses the title bar and then opens the search screen, and a popup offers the
 * two kinds of new contact.
 */
package com.jaltania.jcsaler.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.activity.NewContactActivity;
import com.jaltania.jcsaler.activity.SearchActivity;
import com.jaltania.jcsaler.entity.Customer;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.ui.widget.PinnedExpandableListView;
import com.jaltania.jcsaler.util.HanziToPinyin;
import com.jaltania.jcsaler.util.Util4Common;
import com.jaltania.jcsaler.util.Util4String;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerFragment extends Fragment implements View.OnClickListener, HTTPDataReceiver {
	private View mRootView;
	TextView titleTxt;
	TextView mConsumerTxt;
	private LinearLayout mAddEndCustomer,mAddConsumer;
	private PopupWindow popupWindow;
	 private PinnedExpandableListView mListView;
	 private ConsumerAdapter mAdapter;
	 private View mEmptyView;
	 private FrameLayout pb;
	 /**
	  * Chooses the tab: false means the list fetched with customtype 1 (tempClientList), true
	  * means customtype 2 (tempCustomerList). Request parameters, the handler and result handling
	  * all read it at the moment they run.
	  */
	 private volatile boolean isCustomer = false;
	private RelativeLayout searchHeader,rl_titleBar;
	ImageView mAddShopper;
	private View popupWindowview;
	private boolean isPopupWindowShow;
	private static final int REFRESH_LIST = 0;
	
	/**
	 * Per-tab caches that survive view recreation; an empty cache is what triggers a fetch in
	 * onCreateView and onClick.
	 */
	private ArrayList<Customer> tempCustomerList = new ArrayList<Customer>();
	private ArrayList<Customer> tempClientList = new ArrayList<Customer>();
	/**
	 * Only an alias of one of the two caches, set by the handler, so sorting it in refreshList
	 * reorders that cache itself.
	 */
	private ArrayList<Customer> tempList = new ArrayList<Customer>();
	private List<String> mGroups = new ArrayList<String>();
	/**
	 * The adapter holds these same list and map instances, so they must be cleared and refilled,
	 * never reassigned, or the adapter would keep showing the old objects.
	 */
	private Map<String, List<Customer>> mChildren = new HashMap<String, List<Customer>>();
	private int titleBarHeight;
	private Handler mHandler = new Handler() {
		// The Handler binds to the looper of the thread that builds the fragment; the network
		// callbacks change views only by posting REFRESH_LIST here. The message hides the progress
		// frame even when the list is empty, so a failed load never leaves it showing.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_LIST:
						pb.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if(!isCustomer){
							 tempList = tempClientList;
						}else{
							tempList = tempCustomerList;
						}
						refreshList();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * The root view is built once and reused when the fragment's view is recreated. A view may
	 * have only one parent, so it is detached from the old container before being returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_consumer, null);
			findViews();
			initTileBar();
			setListener();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		
		// Measured only once; titleBarHeight stays zero until then, and titleBarAnim animates
		// between this height and 0.
		if(titleBarHeight == 0){
			measureTitleBar();
		}
		
		// Loads only when the current tab's cache is empty, so returning to the fragment shows the
		// cached rows without a new request.
		if ( ( !isCustomer && tempClientList.size()==0 ) || ( isCustomer && tempCustomerList.size()==0 )){
			initData();
		}
	
		return mRootView;
	}

	/**
	 * A measure spec of 0 is UNSPECIFIED with size 0, so the bar reports its natural height even
	 * before it has been laid out.
	 */
	private void measureTitleBar() {
		
		rl_titleBar.measure(0, 0);
		titleBarHeight = rl_titleBar.getMeasuredHeight();
		
	}

	private void initTileBar() {
		titleTxt = (TextView) mRootView.findViewById(R.id.titlebar_txt);
		titleTxt.setText(R.string.main_tab_txt0);
		titleTxt.setBackgroundResource(R.drawable.ic_segment_left_fill);
		titleTxt.setTextColor(getResources().getColor(R.color.common_red));
		mConsumerTxt = (TextView) mRootView.findViewById(R.id.consumer_txt);
		mConsumerTxt.setVisibility(View.VISIBLE);
		mAddShopper = (ImageView) mRootView.findViewById(R.id.iv_add_shopper);
		mAddShopper.setVisibility(View.VISIBLE);
	}

	/**
	 * The adapter gets the same mChildren and mGroups objects that refreshList fills.
	 */
	private void setListener() {
		mAddShopper.setOnClickListener(this);
		titleTxt.setOnClickListener(this);
		mConsumerTxt.setOnClickListener(this);
		mAdapter = new ConsumerAdapter(getActivity(), mChildren, mGroups,mListView);
		mListView.setAdapter(mAdapter);
		mAddEndCustomer.setOnClickListener(this);
		mAddConsumer.setOnClickListener(this);
		searchHeader.setOnClickListener(this);
	}

	/**
	 * The pinned header is inflated from the same layout as the group rows, so
	 * configurePinnedHeader can find R.id.title in it.
	 */
	private void findViews() {
		mListView = (PinnedExpandableListView) mRootView.findViewById(R.id.listview);
		pb = (FrameLayout)mRootView.findViewById(R.id.pb);
		popupWindowview = View.inflate(getActivity(), R.layout.item_popupwindow, null);
		mAddEndCustomer = (LinearLayout)popupWindowview.findViewById(R.id.add_end_customer);
		mAddConsumer = (LinearLayout)popupWindowview.findViewById(R.id.add_consumer);
		
		final View pinnedViewHeader = View.inflate(getActivity(), R.layout.view_shoppers_group_item, null);
		mListView.setPinnedHeaderView(pinnedViewHeader);
		
		searchHeader = (RelativeLayout) mRootView.findViewById(R.id.header);
		rl_titleBar = (RelativeLayout) mRootView.findViewById(R.id.titlebar);
	}

	/**
	 * Tab switches reuse a non-empty cache through REFRESH_LIST and fetch only when it is empty.
	 * Both add actions close the popup before starting NewContactActivity with request code 0,
	 * passing acounttype "1" or "2" to match customtype 1 or 2.
	 */
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
			case R.id.header:
				titleBarAnim();
				break;
			case R.id.titlebar_txt:
				isCustomer = false;
				
				if(tempClientList.size()==0){
					initData();
				}else{
					mHandler.sendEmptyMessage(REFRESH_LIST);
				}
				
				titleTxt.setBackgroundResource(R.drawable.ic_segment_left_fill);
				titleTxt.setTextColor(getResources().getColor(R.color.common_red));
				mConsumerTxt.setBackgroundResource(0);
				mConsumerTxt.setTextColor(getResources().getColor(R.color.common_txt_white));
			    
				break;
			case R.id.consumer_txt:
				isCustomer = true;
				
				if(tempCustomerList.size()==0){
					initData();
				}else{
					mHandler.sendEmptyMessage(REFRESH_LIST);
				}
				
				titleTxt.setBackgroundResource(0);
				mConsumerTxt.setBackgroundResource(R.drawable.ic_segment_right_fill);
				mConsumerTxt.setTextColor(getResources().getColor(R.color.common_red));
				titleTxt.setTextColor(getResources().getColor(R.color.common_txt_white));
				
				break;
			case R.id.iv_add_shopper:
				if(isPopupWindowShow){
					popupWindowHiden();
				}else{
					popupWindowShow((RelativeLayout)v.getParent());
				}
				break;
			case R.id.add_end_customer:
				Intent intent2 = new Intent(getActivity(), NewContactActivity.class);
				intent2.putExtra("acounttype", "1");
				popupWindowHiden();
				startActivityForResult(intent2, 0);
				break;
			case R.id.add_consumer:
				Intent intent1 = new Intent(getActivity(), NewContactActivity.class);
				intent1.putExtra("acounttype", "2");
				popupWindowHiden();
				startActivityForResult(intent1, 0);
				break;
			default:
				break;
		}
	}
	
	/**
	 * True while the title bar is open; it flips only when an animation ends, so the next run goes
	 * the other way.
	 */
	private boolean isShowTitleBar = true;
	/**
	 * Animates the bar's layout height over 350 ms, for example from a measured 48 px down to 0
	 * when open, or from 0 back to 48 when closed. Each frame writes the height and calls
	 * requestLayout.
	 */
	private void titleBarAnim(){
		ValueAnimator transAnim;
		if(isShowTitleBar){
			transAnim = ValueAnimator.ofInt(titleBarHeight,0);
		}else{
			transAnim = ValueAnimator.ofInt(0,titleBarHeight);
		}
		transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				rl_titleBar.getLayoutParams().height = value;
				rl_titleBar.requestLayout();
			}
			
		});
		
		transAnim.addListener(new MyAnimListener());
		transAnim.setDuration(350);
		transAnim.start();
	}
	
	class MyAnimListener implements Animator.AnimatorListener{
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		/**
		 * The state flips first, so a false value here means the bar has just collapsed; only then
		 * is search opened with request code 1 and no window transition. Reopening the bar is left
		 * to onResume.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			isShowTitleBar = !isShowTitleBar; 
			if(!isShowTitleBar){
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("flag", "1");
				intent.putExtra("customtype", isCustomer);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
		
	}
	
	/**
	 * Does nothing unless the flag says the popup is shown and the window still exists; it then
	 * drops the window so popupWindowShow builds a new one.
	 */
	private void popupWindowHiden(){
		if(isPopupWindowShow){
			if(popupWindow!=null){
				popupWindow.dismiss();
				popupWindow = null;
				isPopupWindowShow = false;
			}
		}
	}
	//添加popopWindow
	private void popupWindowShow(ViewGroup v){
		// A new window is built each time around the same content view, placed 20 dp from the
		// right and 80 dp from the top of the parent's window. The transparent background drawable
		// is what lets an outside touch dismiss it.
		popupWindow = new PopupWindow(popupWindowview,LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, Util4Common.Dp2Px(20, getActivity()), Util4Common.Dp2Px(80, getActivity()));
		isPopupWindowShow = true;
		
		//动画效果
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.9f, Animation.RELATIVE_TO_SELF,0.0f);
		scaleAnimation.setDuration(400);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f,1.0f);
		alphaAnimation.setDuration(400);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		popupWindowview.startAnimation(animationSet);
	}

	/**
	 * Coming back from search with the bar collapsed replays the animation, which opens the bar
	 * again; since the flag then becomes true, search is not relaunched.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isShowTitleBar){
			titleBarAnim();
		}
	}

	/**
	 * Shows the progress frame and hides the list until REFRESH_LIST arrives. It sends customtype
	 * 2 for the customer tab and 1 for the other, with the creator taken from Global.ID.
	 */
	void initData() {
		pb.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.addParam("creator", Global.ID);
		if(isCustomer){
			params.addParam("customtype", 2);
		}else{
			params.addParam("customtype", 1);
		}
		// The reply returns through onDataReceived or onDataReceiveException, with this URL as
		// serviceName, while this tab is still the chosen one. Otherwise it fills neither list, and
		// this tab's list, emptied, is fetched again when it is shown.
		final boolean forCustomer = isCustomer;
		HttpEngine.sendRequest("http://server.example/customer/getCustomerList.action", params, new HTTPDataReceiver() {
			@Override
			public void onDataReceived(String serviceName, String data) {
				if (forCustomer == isCustomer) {
					ConsumerFragment.this.onDataReceived(serviceName, data);
				} else {
					(forCustomer ? tempCustomerList : tempClientList).clear();
				}
			}

			@Override
			public void onDataReceiveException(String serviceName, String params, Throwable exception) {
				ConsumerFragment.this.onDataReceiveException(serviceName, params, exception);
			}
		});
	}
	
	/**
	 * The ViewStub can be inflated only once, so the inflated view is cached in mEmptyView and
	 * only its visibility changes afterwards.
	 */
	private void showEmptyView() {
		mListView.setVisibility(View.GONE);
		if (mEmptyView == null) {
			ViewStub stub = (ViewStub)mRootView.findViewById(R.id.list_empty_view);
			mEmptyView = stub.inflate();
			TextView mainTitle = (TextView)mEmptyView.findViewById(R.id.list_empty_mainTitle);
			mainTitle.setText(R.string.empty);
		}
		mEmptyView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Grouping relies on the sort. For example, names whose pinyin start with Z, L and L sort to
	 * L, L, Z and give groups [L, Z] with two rows and one row. A letter therefore starts a group
	 * only where it first appears, and groups follow sorted order.
	 */
	private void refreshList() {
		mGroups.clear();
		mChildren.clear();
		
		Collections.sort(tempList, new MyComparator());
		if(tempList.size() !=0){
			for (Customer customer : tempList) {
				String firstLetter = String.valueOf(HanziToPinyin
						.getPinYin(customer.getRealname()).charAt(0));
				List<Customer> aGroup = mChildren.get(firstLetter);
					if (aGroup == null) {
						aGroup = new ArrayList<Customer>();
						mGroups.add(firstLetter);
						mChildren.put(firstLetter, aGroup);
					}
					aGroup.add(customer);
			}
			
				// Every group is opened, so all rows show without the user tapping a letter.
				for (int i = 0; i < mGroups.size(); i++) {
					mListView.expandGroup(i);
				}
			
				
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.GONE);
				}
				// Both branches notify the adapter, so the empty case also clears the rows left
				// from the previous list.
				mAdapter.notifyDataSetChanged();
		}else{
			mAdapter.notifyDataSetChanged();
			showEmptyView();
		}
	}
		
	/**
	 * Only replies for the customer-list URL are handled. When error is 0 (the value also used
	 * when the key is missing), the handler refreshes from the existing cache without parsing. Any
	 * other error value clears the current tab's cache and rebuilds it from result.modelList.
	 */
	@Override
	public void onDataReceived(String serviceName, String data) {
		String s = Util4String.validateJsonStr(data);
		try {
			if("http://server.example/customer/getCustomerList.action".equals(serviceName)){
				JSONObject obj = new JSONObject(s);
				int result = obj.optInt("error", 0);
				if (result == 0) {
					obj.optString("msg");
					mHandler.sendEmptyMessage(REFRESH_LIST);
				} else {
					if (!isCustomer) {
						tempClientList.clear();
					} else {
						tempCustomerList.clear();
					}
					
					// A missing result key yields the null fallback, so no rows are added and the
					// cleared cache shows the empty view.
					if (obj.optString("result", null) != null) {
						JSONObject jsonObject = new JSONObject(obj.optString("result"));
						// result is read as a string and parsed again, and modelList likewise.
						// Each field below falls back to null, so a missing key leaves that
						// property null.
						JSONArray content = new JSONArray(jsonObject.optString("modelList"));
						for ( int i = 0 ; i < content.length(); i ++){
							JSONObject taskObj = content.optJSONObject(i);
							Customer customer = new Customer();
							customer.setRealname(taskObj.optString("realname", null));
							customer.setMobile(taskObj.optString("mobile", null));
							customer.setAddress(taskObj.optString("address", null));
							customer.setFax(taskObj.optString("fax", null));
							customer.setCustomtype(taskObj.optString("customtype", null));
							customer.setCreator(taskObj.optString("creator", null));
							customer.setCreatetime(taskObj.optString("createtime", null));
							customer.setEmail(taskObj.optString("email", null));
							customer.setBirthday(taskObj.optString("birthday", null));
							customer.setIsdelete(taskObj.optString("isdelete", null));
							customer.setId(taskObj.optString("id", null));
							customer.setCompanyname(taskObj.optString("companyname", null));
							customer.setImageurl(taskObj.optString("imageurl", null));
							
							// isCustomer is still the tab the request was sent for: initData
							// passes on no reply for the other tab.
							if (!isCustomer){
								tempClientList.add(customer);
							}else {
								tempCustomerList.add(customer);
							}
						}
					}
					mHandler.sendEmptyMessage(REFRESH_LIST);
					}
			}
		} catch (JSONException e) {
			// The cache was cleared before parsing, so a failure midway keeps only the customers
			// added up to that point; the refresh still runs and hides the progress frame.
			e.printStackTrace();
			mHandler.sendEmptyMessage(REFRESH_LIST);
		}
	}
	
	/**
	 * The cache is left untouched, so the refresh shows whatever the current tab already held, or
	 * the empty view.
	 */
	@Override
	public void onDataReceiveException(String serviceName, String params, Throwable exception) {
		JCToast.show(getActivity(), 1, "网络不给力~");
		mHandler.sendEmptyMessage(REFRESH_LIST);
	}

	/**
	 * Reads the fragment's group list and letter-to-customers map without copying them. Group and
	 * child lookups assume the two are kept in step by refreshList.
	 */
	public class ConsumerAdapter extends BaseExpandableListAdapter implements PinnedExpandableListView.PinnedExpandableListViewAdapter, Comparator<String> {
		private PinnedExpandableListView mListView;
		private Context context; 
		private final LayoutInflater mInflater;
		private Map<String, List<Customer>> mChildren;
		private List<String> mGroups;
		private String phoneNumber;
		public ConsumerAdapter(Context context, Map<String, List<Customer>> mChildren, List<String> mGroups, PinnedExpandableListView mListView) {
			this.context = context; 
			mInflater = LayoutInflater.from(context);
			this.mChildren = mChildren;
			this.mGroups = mGroups;
			this.mListView = mListView;
		}

		/**
		 * Counts map entries, which equal mGroups.size() because refreshList adds to both
		 * together.
		 */
		@Override
		public int getGroupCount() {
			return mChildren.size();
		}

		/**
		 * With no groups the map lookup is skipped and 0 is returned.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return getGroupCount() == 0 ? 0 : mChildren.get(mGroups.get(groupPosition)).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public Customer getChild(int groupPosition, int childPosition) {
			String group = mGroups.get(groupPosition);
			return mChildren.get(group).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Ids are plain positions and hasStableIds is false, so they change whenever a list is
		 * rebuilt.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Recycled group views keep a GroupHolder in their tag to avoid repeated findViewById
		 * calls. Marking the view clickable takes over its clicks.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			GroupHolder holder = null;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = mInflater.inflate(R.layout.view_shoppers_group_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			holder.title.setText(getGroup(groupPosition));
			return convertView;
		}

		/**
		 * A new row gets its holder and button listeners once in createAndSetViewHolder, and
		 * paintChildView then binds data to new and recycled rows alike.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null; 
			if ( convertView == null ){
				view = createAndSetViewHolder();
			} else {
				view = convertView;
			}
			paintChildView(groupPosition,childPosition,view);
			
			return view;
		}

		private View createAndSetViewHolder() {
			View view = mInflater.inflate(R.layout.view_shoppers_child_item, null);
			final ChildHolder holder = new ChildHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.moblie =  (TextView) view.findViewById(R.id.moblie);
			holder.iv_phone = (ImageView) view.findViewById(R.id.phone);
			holder.head_image = (ImageView) view.findViewById(R.id.img);
			holder.mSendSMS = (ImageView)view.findViewById(R.id.iv_sms);
			holder.iv_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is read from the row's text at click time, so a recycled row
					// dials the customer it currently shows. phoneNumber is a single adapter field
					// overwritten by each click.
					phoneNumber = holder.moblie.getText().toString().trim();
					makePhone();
				}
			});
			holder.mSendSMS.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					phoneNumber = holder.moblie.getText().toString().trim();
					Uri uri = Uri.parse("smsto:" + phoneNumber);
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(sendIntent);
				}
			});
			view.setTag(holder);
			return view;
		}

		/**
		 * The row click listener is replaced on every bind, so it always opens the customer now in
		 * this row. Image URLs go through ImageLoader, and an empty URL falls back to default_con.
		 */
		private void paintChildView(int groupPosition, int childPosition, View convertView) {
			final ChildHolder holder = (ChildHolder) convertView.getTag();
			
			final Customer customer = getChild(groupPosition, childPosition);
			holder.title.setText(customer.getRealname());
			holder.moblie.setText(customer.getMobile());
			
			if (!TextUtils.isEmpty(customer.getImageurl())) {
				// A "http:" or "https:" prefix counts as absolute. Any other value gets the server prefix.
				ImageLoader.getInstance().displayImage(customer.getImageurl().startsWith("http:")||customer.getImageurl().startsWith("https:")?customer.getImageurl():"http://server.example/"+customer.getImageurl(), holder.head_image);
			} else {
				holder.head_image.setImageResource(R.drawable.default_con);
			}
			// Opens the contact for editing with request code 0, passing the customer, the tab
			// flag and the acounttype ("1" or "2") that matches the current tab.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), NewContactActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("customer", customer);
					intent.putExtras(bundle);
					intent.putExtra("isCustomer", isCustomer);
					
					if(!isCustomer){
						intent.putExtra("acounttype", "1");
					}else{
						intent.putExtra("acounttype", "2");
					}
					startActivityForResult(intent, 0);
				}
			});
		}

		private class ChildHolder {
			TextView title,moblie;
			ImageView iv_phone,head_image;
			ImageView mSendSMS;
		}

		class GroupHolder {
			TextView title;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int compare(String lhs, String rhs) {
			return 0;
		}
		
		/**
		 * 打电话
		 * 
		 */
		private void makePhone() {
			// A null or blank number starts nothing. ACTION_CALL dials directly and needs the
			// CALL_PHONE permission.
			if (phoneNumber != null && !"".equals(phoneNumber)) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNumber));
				context.startActivity(intent);
			}
		}

		/**
		 * Returns 2 on a group's last child (for a group of 3 rows, childPosition 2), 0 on the
		 * header position (-1) of a collapsed group, and 1 otherwise. For a group with no
		 * children, childCount - 1 equals -1, so its header position also returns 2.
		 */
		@Override
		public int getPinnedHeaderState(int groupPosition, int childPosition) {
			int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !mListView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configurePinnedHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			TextView title = (TextView) header.findViewById(R.id.title);
			title.setText(getGroup(groupPosition));
		}
		
		/**
		 * Keyed by group position and never cleared by refreshList, so a stored status stays with
		 * a position even after the groups change.
		 */
		private Map<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);

		}

		/**
		 * A position with no stored status reports 0.
		 */
		@Override
		public int getGroupClickStatus(int groupPosition) {
			if (groupStatusMap.containsKey(groupPosition)) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}
	}
	
	/*
	 * 自己定义一个比较器，用来拼音排序
	 */
	public class MyComparator implements Comparator<Customer> {
		/**
		 * Compares only the first pinyin character by char code, for example 'A' against 'C' gives
		 * 65 - 67 = -2. Names sharing that letter compare equal, and because the sort is stable
		 * they keep their order from the reply. Each name must give a non-empty pinyin string, or
		 * charAt(0) throws.
		 */
		@Override
		public int compare(Customer user1, Customer user2) {
			char user1_first = HanziToPinyin.getPinYin(user1.getRealname()).charAt(0);
			char user2_first = HanziToPinyin.getPinYin(user2.getRealname()).charAt(0);
			return (user1_first-user2_first);
		}
	}

	/**
	 * The current tab's cache is not cleared here, but a successful parse in onDataReceived clears
	 * it before adding the fresh rows.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code of 1, from either request code, reloads the current tab and drops the
		// other tab's cache, so that tab is fetched again when next shown.
		if(resultCode == 1){
			(isCustomer ? tempClientList : tempCustomerList).clear();
			initData();
		}
	}
}
