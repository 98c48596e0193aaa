/*
 * A ListView that inflates the common header layout and adds it as a header, whichever constructor
 * is used.
 */
package com.jaltania.jcsaler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.jaltania.jcsaler.R;

/**
 * 为ListView添加一个头部视图
 * 
 */
public class AddSearchHeadListView extends ListView {

	private View headerView;

	public AddSearchHeadListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AddSearchHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AddSearchHeadListView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		headerView = View
				.inflate(getContext(), R.layout.ui_common_listview_header, null);
		// The header takes position 0, so click positions passed to item listeners are one more
		// than the adapter index.
		addHeaderView(headerView);
	}

}
