package com.jaltania.jcsaler.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Groups one row's title, content text and picture views.
 */
class ViewHoler {
	public TextView tv_title; // 标题

	public TextView tv_content; // 执行内容

	public ImageView iv_Pic; // 图片
}
