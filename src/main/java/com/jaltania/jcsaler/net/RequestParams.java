/*
 * Collects request parameters into two JSON objects, condition and page. packBundle serializes
 * them into a Bundle under conditionParam and pageParam, which HTTPDataGetter sends as form
 * fields. A put overwrites an existing key, and JSON errors are logged and dropped, so adding
 * never throws.
 */
package com.jaltania.jcsaler.net;

import android.os.Bundle;

import com.jaltania.jcsaler.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求时的参数容器
 * 
 */
public class RequestParams {

	private static final String TAG = "RequestParams";
	/**
	 * Filled by addParam; removeParam only touches this object, never pageObj.
	 */
	private JSONObject conditionObj = new JSONObject();
	private JSONObject pageObj = new JSONObject();
	
	// 请求参数的最外层键，暂未使用authParam
	private static final String KEY_AUTH = "authParam";
	private static final String KEY_CONDITION = "conditionParam";
	private static final String KEY_PAGE = "pageParam";

	/**
	 * 添加String请求时的参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addParam(String name, String value) {
		try {
			conditionObj.put(name, value);
		} catch (JSONException e) {
			ALog.e(TAG, e);
		}
	}

	/**
	 * 添加int请求时的参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addParam(String name, int value) {
		try {
			conditionObj.put(name, value);
		} catch (JSONException e) {
			ALog.e(TAG, e);
		}
	}

	/**
	 * 添加String位移格式请求时的参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addPageParam(String name, String value) {
		try {
			pageObj.put(name, value);
		} catch (JSONException e) {
			ALog.e(TAG, e);
		}
	}

	/**
	 * 添加int类型位移格式请求时的参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addPageParam(String name, int value) {
		try {
			pageObj.put(name, value);
		} catch (JSONException e) {
			ALog.e(TAG, e);
		}
	}

	/**
	 * 根据参数名删除请求时的参数
	 * 
	 * @param name
	 */
	public void removeParam(String name) {
		conditionObj.remove(name);
	}

	/**
	 * 将请求时的参数打包成Bundle
	 * 
	 * @return
	 */
	public Bundle packBundle() {
		Bundle bundle = new Bundle();
		// Each call serializes the current state, so parameters added after packing appear only in
		// a later call. With nothing added, each value is the text of an empty JSON object.
		bundle.putString(KEY_CONDITION, conditionObj.toString());
		bundle.putString(KEY_PAGE, pageObj.toString());
		return bundle;
	}

}
