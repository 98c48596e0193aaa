/*
 * Shows the current user's visit records as an expandable list grouped by the calendar day of each
 * visit's start time, newest first. onResume sends an HTTP request. onDataReceived parses the JSON
 * reply into mGroups, sorts it and posts to mHandler, whose refresh regroups mGroups into
 * mChildren keyed by day, with stringTime holding those keys in display order. The inner adapter
 * reads stringTime and mChildren by position, so the two must be rebuilt together before
 * notifyDataSetChanged. The title bar closes the screen or opens AddVisitMessageActivity to add a
 * visit, and tapping a row opens the same activity to view that record.
 */
package com.jaltania.jcsaler.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.VisitHistory;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.ui.widget.CircleImageView;
import com.jaltania.jcsaler.ui.widget.PinnedExpandableListView;
import com.jaltania.jcsaler.util.Util4Date;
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

/**
 * 拜访历史Activity
 * 
 * @className VisitHistoryActivity
 */
public class VisitHistoryActivity extends BaseActivity implements
		View.OnClickListener, HTTPDataReceiver {

	/**
	 * Message codes for mHandler: SHOW_EMPTY swaps the list body for the empty view, and
	 * REFRESH_LIST regroups mGroups and redraws.
	 */
	private static final int SHOW_EMPTY = 0;
	private static final int REFRESH_LIST = 1;
	private ProgressBar pb_visit_history_progress;
	private PinnedExpandableListView lv_visit_hosity_record;
	private TextView titlebar_txt, titlebar_txt_left, titlebar_txtright;
	private FrameLayout fl_visit;// 中间主体布局
	private View mEmptyView;
	/**
	 * Flat parsed records, sorted newest first by startTime string. Only onDataReceived fills it,
	 * clearing it first, so a refused or failed response leaves the previous rows in place.
	 */
	private List<VisitHistory> mGroups = new ArrayList<VisitHistory>();
	/**
	 * Maps a day key (startTime up to its first space) to that day's records in mGroups order.
	 * HashMap keeps no order, so the adapter finds groups through stringTime instead of iterating
	 * this map.
	 */
	private Map<String, List<VisitHistory>> mChildren = new HashMap<String, List<VisitHistory>>();

	/**
	 * Day keys in first-seen order. Because mGroups is sorted descending, group position i is the
	 * i-th newest day and maps to stringTime.get(i).
	 */
	private ArrayList<String> stringTime = new ArrayList<String>();

	private VisitAdapter visitAdapter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				// 跟新数据
				refreshList();
				break;
			case SHOW_EMPTY:
				showEmptyView();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visithistory);

		initTitleBar();
		findView();
	}

	// 显示拜访病历列表
	private void refreshList() {
		// Whatever the outcome, the spinner is replaced by the list once a response or error is
		// handled.
		pb_visit_history_progress.setVisibility(View.GONE);
		lv_visit_hosity_record.setVisibility(View.VISIBLE);

		// Both are rebuilt from scratch together, so a key list and map from an earlier response
		// never mix with new data.
		mChildren.clear();
		stringTime.clear();

		// With no rows, stringTime stays empty, so the expand loop below does nothing.
		if (mGroups.size() == 0) {
			// 显示空View
			showEmptyView();
		} else {
			fl_visit.setVisibility(View.VISIBLE);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
			for (VisitHistory visitHistory : mGroups) {
				// The day key is everything before the first space, e.g. "D T" gives "D". A
				// startTime without a space makes indexOf return -1 and substring(0, -1) throw.
				String startTime = visitHistory.getStartTime().substring(0,
						visitHistory.getStartTime().indexOf(" "));
				List<VisitHistory> aGroup = mChildren.get(startTime);

				// The first record of a new day creates its group and appends its key, so group
				// order follows the sorted order of mGroups.
				if (aGroup == null) {
					aGroup = new ArrayList<VisitHistory>();
					stringTime.add(startTime);
					mChildren.put(startTime, aGroup);
				}
				aGroup.add(visitHistory);
			}
		}
		// Every group is expanded so all records are visible without tapping day headers.
		for (int i = 0; i < stringTime.size(); i++) {
			lv_visit_hosity_record.expandGroup(i);
		}
		// Called only after stringTime and mChildren agree, since the adapter's counts and lookups
		// read both.
		visitAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Runs on every return to the foreground, so data edited elsewhere shows up here. It is also
		// the first start's only request: a second one at once would fill mGroups twice.
		initData();// 网络请求
		super.onResume();
	}

	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft); // 标题左侧
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);

		titlebar_txtright = (TextView) findViewById(R.id.titlebar_txtright); // 标题右侧
		titlebar_txtright.setVisibility(View.VISIBLE);
		titlebar_txtright.setText(getString(R.string.add));
		titlebar_txtright.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt); // 标题
		titlebar_txt.setText(getString(R.string.vist_record));
	}

	private void findView() {
		fl_visit = (FrameLayout) findViewById(R.id.fl_visit);
		lv_visit_hosity_record = (PinnedExpandableListView) findViewById(R.id.lv_visit_hosity_record);
		pb_visit_history_progress = (ProgressBar) findViewById(R.id.pb_visit_history_progress);
		// The pinned header uses the group row layout; configurePinnedHeader fills it with the
		// date and weekday of the group at the top.
		View pinnedViewHeader = View.inflate(getBaseContext(),
				R.layout.view_visit_group_item, null);
		lv_visit_hosity_record.setPinnedHeaderView(pinnedViewHeader);
		// The adapter is an inner class that reads the activity's lists directly. Until data
		// arrives those lists are empty, so it reports zero groups.
		visitAdapter = new VisitAdapter(this);
		lv_visit_hosity_record.setAdapter(visitAdapter);
		View viewHeader = View.inflate(this, R.layout.view_visit_group_item,
				null);
		lv_visit_hosity_record.setPinnedHeaderView(viewHeader);
	}

	/**
	 * 网络请求
	 */
	private void initData() {
		// The request sends Global.ID as userId. The reply comes back through this activity's
		// onDataReceived or onDataReceiveException.
		RequestParams params = new RequestParams();
		params.addParam("userId", Global.ID);
		HttpEngine.sendRequest("http://api.example/myvisit/getMyVisit.action", params, this);
	}

	/**
	 * 没有拜访历史
	 */
	private void showEmptyView() {
		fl_visit.setVisibility(View.GONE);
		// A ViewStub can be inflated only once, so the inflated view is cached and later calls
		// just make it visible again.
		if (null == mEmptyView) {
			ViewStub stub = (ViewStub) findViewById(R.id.list_empty_view);
			mEmptyView = stub.inflate();
			TextView mainTitle = (TextView) mEmptyView
					.findViewById(R.id.list_empty_mainTitle);
			mainTitle.setText(R.string.empty);
		}
		mEmptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_txtleft:
			finish();
			break;

		case R.id.titlebar_txtright:
			Intent intent = new Intent(getBaseContext(),
					AddVisitMessageActivity.class);
			// The extra's key is the target class name, and its value tells
			// AddVisitMessageActivity which mode to open in.
			intent.putExtra("AddVisitMessageActivity", AddVisitMessageActivity.ADD_VISIT_MESSAGE);// 表示是从新建拜访调过去的
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		String s = Util4String.validateJsonStr(data);
		try {
			JSONObject obj = new JSONObject(s);
			// A nonzero "error" is the branch that reads records. Zero, including a missing key
			// because of the default, takes the toast branch.
			int result = obj.optInt("error", 0);
			if (result != 0) {
				mGroups.clear();
				// "result" is read as a string and parsed as an array. If the key is missing,
				// optString gives "", which JSONArray rejects with a JSONException, and the catch
				// block then shows the empty view.
				JSONArray content = new JSONArray(obj.optString("result"));
				for (int i = 0; i < content.length(); i++) {
					JSONObject taskObj = content.optJSONObject(i);
					VisitHistory visitHistory = new VisitHistory();
					visitHistory.setTitle(taskObj.optString("title", ""));// 标题
					visitHistory.setVisitor(taskObj.optString("bvisit", ""));// 拜访人
					visitHistory.setStartTime(taskObj.optString("startTime", ""));// 拜访开始时间
					visitHistory.setEndTime(taskObj.optString("endTime", ""));// 拜访结束时间
					visitHistory.setDetails(taskObj.optString("details", ""));// 心得事项
					visitHistory.setId(taskObj.optString("id", ""));// 拜访Id
					visitHistory.setUserId(taskObj.optString("userId", ""));// 客户Id
					mGroups.add(visitHistory);
				}
				// This is plain string order, reversed. It matches time order only if every
				// startTime uses one zero-padded layout: "09:30" sorts before "10:00", but "9:30"
				// would sort after it.
				Collections.sort(mGroups, new Comparator<VisitHistory>() {

					@Override
					public int compare(VisitHistory lhs, VisitHistory rhs) {
						return rhs.getStartTime().compareTo(lhs.getStartTime());
					}
				});
				mHandler.sendEmptyMessage(REFRESH_LIST);
			} else {
				// A refusal is shown, and the refresh hides the progress bar as after a network error.
				JCToast.show(getBaseContext(), 1, obj.optString("msg"));
				mHandler.sendEmptyMessage(REFRESH_LIST);
			}
		} catch (JSONException e) {
			// Malformed JSON clears the screen to the empty view and shows the exception text as a
			// toast.
			mHandler.sendEmptyMessage(SHOW_EMPTY);
			JCToast.show(getBaseContext(), 1, e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ADD_VISIT_MESSAGE means a new visit was saved, so the list is fetched again.
		if (resultCode == AddVisitMessageActivity.ADD_VISIT_MESSAGE) {
			initData();// 表示从新建拜访回来。。再次执行网络请求
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDataReceiveException(String serviceName, String params, Throwable exception) {
		// Failures raise a fixed toast rather than the exception's message.
		JCToast.show(getBaseContext(), 1, "网络错误！");
		// After a network error the rows already held are drawn again.
		mHandler.sendEmptyMessage(REFRESH_LIST);
	}

	private class VisitAdapter extends BaseExpandableListAdapter implements
			PinnedExpandableListView.PinnedExpandableListViewAdapter, Comparator<String> {
		/**
		 * Click status per group position, stored by the list view through setGroupClickStatus.
		 * Positions never stored read as 0.
		 */
		private Map<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
		private Context context;
		private final LayoutInflater mInflater;

		public VisitAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return mChildren.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// With no groups this returns 0 without looking up a key. Otherwise it counts through
			// stringTime, so a position past its end throws.
			return getGroupCount() == 0 ? 0 : mChildren
					.get(stringTime.get(groupPosition)).size();
		}

		@Override
		public VisitHistory getChild(int groupPosition, int childPosition) {
			String group = stringTime.get(groupPosition);
			return mChildren.get(group).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (null == convertView) {
				convertView = createAndSetViewHolder();
			}
			paintChildView(groupPosition, childPosition, convertView);
			// A new listener is attached on every bind and captures the current positions, so a
			// recycled row opens the record it now shows, not the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					VisitHistory visitHistory = getChild(groupPosition,
							childPosition);
					// The whole record travels inside a Bundle stored under "bundle", alongside
					// the mode extra.
					bundle.putSerializable("visitHistory", visitHistory);
					Intent intent = new Intent(getBaseContext(),
							AddVisitMessageActivity.class);
					intent.putExtra("bundle", bundle);
					// LOOK_VISIT_DETAIL marks opening an existing visit and comes with the bundle; the
					// title bar's "add" button sends ADD_VISIT_MESSAGE with no bundle.
					intent.putExtra("AddVisitMessageActivity", AddVisitMessageActivity.LOOK_VISIT_DETAIL);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private void paintChildView(int groupPosition, int childPosition,
				View convertView) {
			ChildHolder childHolder = (ChildHolder) convertView.getTag();
			VisitHistory visitHistory = getChild(groupPosition, childPosition);

			// startTime needs a space, or index 1 is out of bounds. The row shows the part after it,
			// joined by "-" to the part of endTime after its space (all of it when it has none, as
			// when it is missing and so empty).
			childHolder.time
					.setText(visitHistory.getStartTime().split(" ")[1] + "-"
							+ visitHistory.getEndTime().substring(visitHistory.getEndTime().indexOf(" ") + 1));
			childHolder.title.setText(visitHistory.getTitle());
			childHolder.name.setText(visitHistory.getVisitor());
			// Every row shows the signed-in user's avatar, not one per record. The load is skipped
			// when that URL is empty.
			if (!TextUtils.isEmpty(Global.getUSER().getImageUrl())) {
				ImageLoader.getInstance().displayImage(
						Global.getUSER().getImageUrl(), childHolder.cv);
			}
		}

		private View createAndSetViewHolder() {
			// A null parent is used when inflating. The holder is stored as the tag so
			// paintChildView's cast works on every convertView created here.
			View view = mInflater.inflate(R.layout.view_visit_child_item, null);
			ChildHolder childHolder = new ChildHolder();
			childHolder.cv = (CircleImageView) view
					.findViewById(R.id.iv_visit_userImage);
			childHolder.time = (TextView) view.findViewById(R.id.time);
			childHolder.name = (TextView) view
					.findViewById(R.id.tv_visithistory_visitor);
			childHolder.title = (TextView) view
					.findViewById(R.id.tv_visithistory_title);
			view.setTag(childHolder);
			return view;
		}

		class ChildHolder {
			CircleImageView cv;
			TextView time;
			TextView name;
			TextView title;
		}

		@Override
		public String getGroup(int groupPosition) {
			return stringTime.get(groupPosition);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// This is the same holder-in-tag pattern as the child rows: views are looked up once
			// at creation and reused on rebinding.
			GroupHolder groupHolder = null;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.view_visit_group_item, null);
				groupHolder = new GroupHolder();
				groupHolder.date = (TextView) convertView
						.findViewById(R.id.tv_visit_data);
				groupHolder.week = (TextView) convertView
						.findViewById(R.id.tv_visit_week);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			// The day key is shown as the date and also passed to Util4Date.getWeek for the
			// weekday label.
			groupHolder.date.setText(getGroup(groupPosition));
			groupHolder.week.setText(Util4Date
					.getWeek(getGroup(groupPosition)));
			return convertView;
		}

		class GroupHolder {
			TextView date;
			TextView week;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getPinnedHeaderState(int groupPosition, int childPosition) {
			// Traced for a group with 3 children: childPosition 2 returns 2. A childPosition of -1
			// on a collapsed group returns 0. Anything else, such as 0, 1, or -1 on an expanded
			// group, returns 1. The last-child test runs first, so a childless group with
			// childPosition -1 returns 2.
			int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !lv_visit_hosity_record.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configurePinnedHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// alpha and childPosition are not used; the header gets the same date and weekday text
			// as getGroupView.
			TextView tv_visit_data = (TextView) header
					.findViewById(R.id.tv_visit_data);
			TextView tv_visit_week = (TextView) header
					.findViewById(R.id.tv_visit_week);
			tv_visit_data.setText(getGroup(groupPosition));
			tv_visit_week.setText(Util4Date.getWeek(getGroup(groupPosition)));
		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			// containsKey is checked first because unboxing a null from get would throw.
			if (groupStatusMap.containsKey(groupPosition)) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}

		@Override
		public int compare(String lhs, String rhs) {
			return 0;
		}

	}

}
