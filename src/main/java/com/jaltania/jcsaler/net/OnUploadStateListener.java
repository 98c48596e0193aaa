/*
 * Reports upload start, progress and result, with failures given as an xUtils HttpException and
 * message.
 */
package com.jaltania.jcsaler.net;

import com.lidroid.xutils.exception.HttpException;

public interface OnUploadStateListener {

	void onStart();
	void onLoading(long total, long current, boolean isUploading);
	void onUploadSuccess(String result);
	void onFailure(HttpException error, String msg);
}
