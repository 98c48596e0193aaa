/*
 * Feeds a pinned expandable contact list whose headers are the strings in mGroups and whose rows
 * are the Customer lists keyed by those strings in mChildren. Group and child rows are inflated
 * once and reused through holder tags. Each child row shows a name, a number and an avatar, and
 * has buttons to dial or text that number. Tapping the row opens the contact screen for that
 * customer. It also answers the list view's pinned-header queries and keeps a per-group click
 * status the list view sets and reads back.
 */
package com.jaltania.jcsaler.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.activity.NewContactActivity;
import com.jaltania.jcsaler.activity.SearchActivity;
import com.jaltania.jcsaler.entity.Customer;
import com.jaltania.jcsaler.ui.widget.PinnedExpandableListView;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表适配器
 */
public class ConsumerAdapter extends BaseExpandableListAdapter implements
		PinnedExpandableListView.PinnedExpandableListViewAdapter, Comparator<String> {
	private Map<String, List<Customer>> mChildren; // 孩子
	private List<String> mGroups; // 组头
	private final LayoutInflater mInflater;
	private PinnedExpandableListView mListView;
	/**
	 * Group position mapped to the status the list view last stored for it; positions never stored
	 * read as 0.
	 */
	private Map<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	private Context context;
	/**
	 * Shared scratch value: each dial or text tap overwrites it just before using it.
	 */
	private String phoneNumber; // 电话号码
	private boolean isCustomer; //是否是顾客

	public ConsumerAdapter(Context context, Map<String, List<Customer>> children,
			List<String> groups, PinnedExpandableListView listView,boolean isCustomer) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mChildren = children;
		mGroups = groups;
		this.mListView = listView;
		this.isCustomer = isCustomer;
	}

	@Override
	public int getGroupCount() {
		// The count comes from the map's size, not from mGroups, so every key in mGroups must have
		// an entry in mChildren for positions to line up.
		return mChildren.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// An empty map gives 0 without touching mGroups; otherwise the group's key is looked up
		// and its list size is returned.
		return getGroupCount() == 0 ? 0 : mChildren.get(mGroups
				.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Customer getChild(int groupPosition, int childPosition) {
		String key = mGroups.get(groupPosition);
		return mChildren.get(key).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions and hasStableIds is false, so ids shift whenever the data
		// changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();

			convertView = mInflater.inflate(
					R.layout.view_shoppers_group_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			// A clickable row handles its own taps, so the list's default group click, which
			// expands or collapses the group, does not get taps on this view.
			convertView.setClickable(true);

			convertView.setTag(holder);

		} else {

			holder = (GroupHolder) convertView.getTag();

		}
		holder.title.setText(getGroup(groupPosition));

		return convertView;
	}

	class GroupHolder {
		TextView title;
		
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Holders and button listeners are made only for new views; a recycled view keeps them
			// and is only repainted.
			convertView = createAndSetViewHolder();
		}
		paintChildView(groupPosition, childPosition, convertView);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildHolder {
		TextView title;
		TextView moblie;
		ImageView iv_phone;
		ImageView head_image; // 头像
		ImageView mSendSMS;//发短信
	}

	private View createAndSetViewHolder() {
		View view = mInflater.inflate(R.layout.view_shoppers_child_item, null);
		final ChildHolder holder = new ChildHolder();
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.moblie = (TextView) view.findViewById(R.id.moblie);
		holder.iv_phone = (ImageView) view.findViewById(R.id.phone);
		holder.head_image = (ImageView) view.findViewById(R.id.img);
		holder.mSendSMS = (ImageView) view.findViewById(R.id.iv_sms);
		holder.iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from the row's text at tap time, so a recycled row dials the
				// number it shows now, not the one from when its listener was created.
				phoneNumber = holder.moblie.getText().toString().trim();
				makePhone();
			}
		});
		//发短信
		holder.mSendSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumber = holder.moblie.getText().toString().trim();
				// An smsto: URI with ACTION_VIEW opens a messaging screen with this number as the
				// recipient.
				Uri uri = Uri.parse("smsto:"+phoneNumber);
				Intent sendIntent = new Intent(Intent.ACTION_VIEW,uri);
				context.startActivity(sendIntent);
			}
		});
		view.setTag(holder);
		return view;
	}

	private void paintChildView(int groupPosition, int childPosition, View view) {
		final ChildHolder holder = (ChildHolder) view.getTag();
		final Customer customer = getChild(groupPosition, childPosition);
		holder.title.setText(customer.getRealname());
		holder.moblie.setText(customer.getMobile());
		// A null or empty image URL falls through to the default avatar. Otherwise the URL goes to
		// ImageLoader.
		if (!TextUtils.isEmpty(customer.getImageurl())) {
			String url = "";
			// Values starting with "http:" or "https:" are used as they are. Anything else is treated
			// as a path under the app host.
			if (customer.getImageurl().startsWith("http:") || customer.getImageurl().startsWith("https:")) {
				url = customer.getImageurl();
			} else {
				url = "http://app.example/" + customer.getImageurl();
			}
			ImageLoader.getInstance().displayImage(url, holder.head_image);
		}else{
			holder.head_image.setImageResource(R.drawable.default_con);
		}
		// The row listener is replaced on every paint and captures this row's customer. It starts
		// the screen through a cast to SearchActivity, so the adapter's context must be a
		// SearchActivity.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewContactActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer", customer);
				intent.putExtras(bundle);
				// acounttype is "2" for customers and "1" otherwise.
				intent.putExtra("isCustomer", isCustomer);
				if(!isCustomer){
					intent.putExtra("acounttype", "1");
				}else{
					intent.putExtra("acounttype", "2");
				}
				((SearchActivity)context).startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 拨打电话
	 */
	private void makePhone() {
		// Null or empty numbers are ignored. ACTION_CALL places the call directly rather than
		// opening the dialer.
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNumber));
			context.startActivity(intent);
		}
	}

	@Override
	public int compare(String lhs, String rhs) {
		// Every pair compares equal.
		return 0;
	}

	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition) {
		// For a group with 5 children, childPosition 4 gives 2. childPosition -1 on a collapsed
		// group gives 0. Any other position, including -1 on an expanded group, gives 1.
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
		// The header view must contain a view with id title. The alpha argument is not used.
		TextView title = (TextView) header.findViewById(R.id.title);
		title.setText(getGroup(groupPosition));

	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Groups whose status was never set report 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
