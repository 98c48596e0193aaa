/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: no registry serves the
 * library. Only the members the app calls are here.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Callbacks of a request made through HttpUtils; all of them run on the main thread. */
public abstract class RequestCallBack<T> {

	/** Before the request goes out. */
	public void onStart() {
	}

	/** Bytes sent (isUploading) or received so far, out of total (-1 when the server gives no length). */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/**
	 * Has no onCancelled or progress rate, unlike xUtils.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
