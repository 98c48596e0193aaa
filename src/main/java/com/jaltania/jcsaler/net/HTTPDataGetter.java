/*
 * Sends one form-encoded POST to a service URL and reports the outcome to an HTTPDataReceiver, on
 * whatever thread runs it. The RequestParams are packed into a Bundle whose keys become form
 * fields, and the shared HttpClient executes the request. A 200 response body is trimmed and
 * passed to onDataReceived. Any other status, or any caught exception, goes to
 * onDataReceiveException along with the params' toString text.
 */
package com.jaltania.jcsaler.net;

import android.os.Bundle;

import com.jaltania.jcsaler.log.ALog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HTTPDataGetter implements Runnable {
	private static final String DEBUG_TAG = "DataGetter";

	private HTTPDataReceiver dataReceiver;
	private String serviceName;
	private RequestParams params;
	/**
	 * Built once at class load and shared by every instance, so getters running at the same time
	 * use the same client.
	 */
	private static HttpClient httpClient = new EasyHttpClient().getHttpClient();

	public HTTPDataGetter(HTTPDataReceiver dataReceiver, RequestParams params,String serviceName){
		this.dataReceiver = dataReceiver;
		this.serviceName = serviceName;
		this.params = params;
	}
	
	@Override
	public void run() {
		try {
			HttpPost postrequest = new HttpPost(serviceName);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// packBundle yields exactly two entries, conditionParam and pageParam, each a JSON
			// string, so the body always has two form fields.
			Bundle paramsBundle = params.packBundle();
			for (String key : paramsBundle.keySet()) {
				BasicNameValuePair pair = new BasicNameValuePair(key, paramsBundle.getString(key));
				pairs.add(pair);
				ALog.i(serviceName, "{" + pair.getName() + ":" + pair.getValue() + "}");
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "utf-8");
			postrequest.setEntity(entity);
			HttpResponse response = httpClient.execute(postrequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseData = EntityUtils.toString(response.getEntity(), "utf-8");
				responseData = responseData.trim();
				ALog.i(DEBUG_TAG, responseData);
				dataReceiver.onDataReceived(serviceName, responseData);
			} else {
				// A non-200 status is reported with a bare Exception that has no message, so the
				// receiver cannot read the status code from it.
				dataReceiver.onDataReceiveException(serviceName, params.toString(), new Exception());
			}
		} catch (UnsupportedEncodingException e) {
			ALog.e(DEBUG_TAG, "entity Error", e);
			dataReceiver.onDataReceiveException(serviceName, params.toString(), e);
		} catch (ClientProtocolException e) {
			ALog.e(DEBUG_TAG, "response Error", e);
			dataReceiver.onDataReceiveException(serviceName, params.toString(), e);
		} catch (IOException e) {
			ALog.e(DEBUG_TAG, "net response Error", e);
			dataReceiver.onDataReceiveException(serviceName, params.toString(), e);
		} catch (Exception e) {
			ALog.e(DEBUG_TAG, "unknown Error", e);
			dataReceiver.onDataReceiveException(serviceName, params.toString(), e);
		}
	}

}
