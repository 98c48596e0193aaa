package com.jaltania.jcsaler.fragment;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Groups one row's title, WebView content and picture views.
 */
class ViewHoler {
	public TextView tv_title; // 标题

	public WebView tv_content; // 执行内容

	public ImageView iv_Pic; // 图片
}
