/*
 * Runs HTTP requests on a shared background pool. sendRequest wraps the URL, the parameters and
 * the receiver in an HTTPDataGetter and hands it to the pool, and the receiver is called back on
 * that worker thread. The service itself offers no binding.
 */
package com.jaltania.jcsaler.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltania.jcsaler.net.HTTPDataGetter;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.RequestParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求服务：请求在后台线程池中执行，结果在该工作线程上回调给HTTPDataReceiver
 */
public class HttpEngine extends Service {

	/**
	 * The pool is static, so requests work whether or not the service has been created. Its
	 * threads are daemons and end after a minute without work.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		// Guarded by the synchronized newThread, so each thread gets a distinct number in its
		// name.
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpEngine-" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 发送请求
	 * 
	 * @param url
	 *            请求地址，回调时作为serviceName传回
	 * @param params
	 *            请求参数
	 * @param receiver
	 *            回调，在工作线程上调用
	 */
	public static void sendRequest(String url, RequestParams params, HTTPDataReceiver receiver) {
		// Returns at once; requests may run at the same time as each other, so replies can arrive
		// in any order.
		executor.execute(new HTTPDataGetter(receiver, params, url));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; requests go only through the static sendRequest.
		return null;
	}
}
