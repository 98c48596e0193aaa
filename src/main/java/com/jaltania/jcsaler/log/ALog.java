/*
 * Wraps android.util.Log with null checks and catches any failure thrown while logging. i, e and w
 * print only when the debug flag copied from Global.IS_DEBUG is true, while d prints regardless of
 * it. The Throwable overloads of e turn the stack trace into text and pass it to the String
 * overload, so every error reaches a single Log.e call.
 */
package com.jaltania.jcsaler.log;

import android.util.Log;

import com.jaltania.jcsaler.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ALog {
	private static final String TAG = "ALog";
	
	/**
	 * Read once when the class initializes, so later changes to Global.IS_DEBUG do not affect it;
	 * isDebug reports this copy.
	 */
	private static boolean mDebug =Global.IS_DEBUG;

	private static SimpleDateFormat sdfTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS");

	private static String mLogFilePath = "";
	
	public static int INIT_TYPE_SYSTEM_API = 100;
	public static int INIT_TYPE_STORAGE_MANAGER = 200;

	public static void i(String tag, String info) {
		try{
			if(tag != null && info != null && mDebug){
				Log.i(tag, info);
			}
		}catch (Throwable e) {
				ALog.e(TAG, e);
			}
	}

	private static String formatLog(String logType, String tag,
			String info) {
		StringBuffer buffer = new StringBuffer(200);
		String tidInfo = String.format("TID:%d", Thread.currentThread()
				.getId());
		buffer.append("[").append(logType).append("]");
		buffer.append("[").append(sdfTime.format(new Date())).append("]");
		buffer.append("[").append(tidInfo).append("]");
		buffer.append("[").append(tag).append("]");
		buffer.append(info);
		buffer.append("\n");
		return buffer.toString();
	}

	/**
	 * Unlike i, e and w, this does not check mDebug, so these lines print even when mDebug is
	 * false.
	 */
	public static void d(String tag, String info) {
		if (tag != null && info != null) {
			try {
				Log.d(tag, info);
			} catch (Throwable e) {
				ALog.e(TAG, e);
			}
		}
	}

	public static void d(String tag, int info) {
		d(tag, info+"");
	}
	
	/**
	 * All three arguments must be non-null or nothing is logged. For example, e(tag, t) passes an
	 * empty info, so the message starts with a newline followed by the stack trace.
	 */
	public static void e(String tag, String info, Throwable t) {
		if (tag != null && info != null && t != null) {
			try {
				e(tag, info + "\n" + Log.getStackTraceString(t));
			} catch (Exception e) {
				ALog.e(TAG, e);
			}
		}
	}

	
	public static void e(String tag,Throwable t) {
		e(tag, "", t);
	}
	
	public static void e(String tag, int info) {
		e(tag, info+"");
	}
	
	public static void e(String tag, String info) {
		try{
			if(tag != null && info != null && mDebug){
				Log.e(tag, info);	// just log, don't write to log buffer
			}
		}catch (Exception e) {
			ALog.e(TAG, e);
		}	
	}

	
	public static void w(String tag,String msg){
		try{
			if(tag != null && msg != null && mDebug){
				Log.w(tag, msg);	// just log, don't write to log buffer
			}
		}catch (Exception e) {
			ALog.e(TAG, e);
		}
	}
	
	
	public static void w(String tag,String msg,Throwable throwable){
		try{
			if(tag != null && msg != null && mDebug){
				Log.w(tag, msg, throwable);	// just log, don't write to log buffer
			}
		}catch (Exception e) {
			ALog.e(TAG, e);
		}
	}
	
	public static String getLogFilePath() {
		return mLogFilePath;
	}

	
	public static boolean isDebug(){
		return mDebug;
	}
	
}
