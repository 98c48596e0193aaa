/*
 * Sends multipart POST uploads through one xUtils HttpUtils held by a lazily created singleton.
 * Each stage of the request callback is passed straight on to the caller's OnUploadStateListener.
 */
package com.jaltania.jcsaler.util;

import com.jaltania.jcsaler.net.OnUploadStateListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 文件上传工具类：通过xUtils以multipart POST上传，回调在主线程
 */
public class XHttpUtils {

	private static XHttpUtils instance;

	private final HttpUtils httpUtils = new HttpUtils();

	/**
	 * Synchronized so two threads calling it at once cannot create two instances, and so two
	 * HttpUtils.
	 */
	public static synchronized XHttpUtils getInstance() {
		if (instance == null) {
			instance = new XHttpUtils();
		}
		return instance;
	}

	/**
	 * 上传params中的文件；成功时把服务器返回的原文（{"fileName": "..."}）交给onUploadSuccess
	 */
	public void upload(String url, RequestParams params, final OnUploadStateListener listener) {
		// The listener is called at every stage without a null check, so callers must pass one.
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				listener.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only the response body text reaches the listener; status and headers are not
				// passed on.
				listener.onUploadSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onFailure(error, msg);
			}
		});
	}
}
