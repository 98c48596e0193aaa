/*
 * Main screen with four bottom tabs, each showing one fragment in the content area. onCreate
 * registers the activity with AppManager, builds the tab views, picks up fragments restored under
 * their tags and then selects tab 0. A click passes the tab index stored in the view's tag to
 * setCurrentTab, which hides the other fragments and adds or shows the chosen one in a single
 * transaction. onDestroy unregisters the activity.
 */
package com.jaltania.jcsaler.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltania.jcsaler.AppManager;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.fragment.ConsumerFragment;
import com.jaltania.jcsaler.fragment.DiscoveryFragment;
import com.jaltania.jcsaler.fragment.MineFragment;
import com.jaltania.jcsaler.fragment.PromotionFragment;

/**
 * 主界面：底部四个标签（联系人、推广任务、我的、发现），上方显示对应的Fragment
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each fragment tag is this prefix plus the tab index, e.g. "main_tab_2" for the third tab, so
	 * a restored fragment is found again by its index.
	 */
	private static final String TAG_PREFIX = "main_tab_";

	/** 每个标签的文字，与对应Fragment的标题一致 */
	private static final int[] TAB_TITLES = { R.string.main_tab_txt0, R.string.main_tab_txt1,
			R.string.main_tab_txt2, R.string.main_tab_txt3 };

	/**
	 * Must have the same length as TAB_TITLES, which sizes the loops and the arrays below.
	 */
	private static final int[] TAB_ICONS = { R.drawable.main_tab_item0, R.drawable.main_tab_item1,
			R.drawable.main_tab_item2, R.drawable.main_tab_item3 };

	private final Fragment[] mFragments = new Fragment[TAB_TITLES.length];
	private final TextView[] mTabViews = new TextView[TAB_TITLES.length];
	/**
	 * -1 matches no tab, so the first setCurrentTab(0) always runs.
	 */
	private int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered so that quitting from the settings screen closes the main screen too.
		AppManager.getAppManager().addActivity(this); // 添加管理
		initTabs();
		setCurrentTab(0);
	}

	private void initTabs() {
		LinearLayout tabs = (LinearLayout) findViewById(android.R.id.tabs);
		LayoutInflater inflater = LayoutInflater.from(this);
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < TAB_TITLES.length; i++) {
			TextView tab = (TextView) inflater.inflate(R.layout.view_main_tab_item, tabs, false);
			tab.setText(TAB_TITLES[i]);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[i], 0, 0);
			// The index is stored as an Integer, which onClick casts back.
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabs.addView(tab);
			mTabViews[i] = tab;
			// Fragments the system restored after a restart are reused, not added a second time.
			mFragments[i] = fm.findFragmentByTag(TAG_PREFIX + i);
		}
	}

	private Fragment newFragment(int index) {
		// Index 3, and any other index, gives a DiscoveryFragment.
		switch (index) {
		case 0:
			return new ConsumerFragment();
		case 1:
			return new PromotionFragment();
		case 2:
			return new MineFragment();
		default:
			return new DiscoveryFragment();
		}
	}

	/**
	 * Shows the fragment of the given tab and hides the others. Each fragment is added on its first
	 * selection and only hidden afterwards, so coming back to a tab keeps its view.
	 */
	private void setCurrentTab(int index) {
		if (index == mCurrentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// Checks every other fragment, not only the previous tab's, because fragments restored
			// after a restart may all be visible.
			if (i != index && mFragments[i] != null && !mFragments[i].isHidden()) {
				ft.hide(mFragments[i]);
			}
		}
		if (mFragments[index] == null) {
			mFragments[index] = newFragment(index);
			ft.add(R.id.realtabcontent, mFragments[index], TAG_PREFIX + index);
		} else {
			ft.show(mFragments[index]);
		}
		ft.commit();
		// Runs the transaction now rather than later, so the chosen fragment is attached before
		// this method returns.
		getSupportFragmentManager().executePendingTransactions();
		mCurrentTab = index;
		for (int i = 0; i < mTabViews.length; i++) {
			// The chosen tab is marked selected and takes the common_red colour; the others take
			// the normal tab colour.
			mTabViews[i].setSelected(i == index);
			mTabViews[i].setTextColor(getResources().getColor(
					i == index ? R.color.common_red : R.color.main_tab_txt_normal_color));
		}
	}

	@Override
	public void onClick(View v) {
		setCurrentTab((Integer) v.getTag());
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this); // 移除管理
		super.onDestroy();
	}
}
