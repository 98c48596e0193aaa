/*
 * serviceName is the URL that was posted to; on failure, param carries the request parameters as
 * text.
 */
package com.jaltania.jcsaler.net;

/**
 * 由网络请求回调
 * 
 * 
 */
public interface HTTPDataReceiver {

	void onDataReceived(String serviceName, String data);

	void onDataReceiveException(String serviceName, String param, Throwable error);
}
