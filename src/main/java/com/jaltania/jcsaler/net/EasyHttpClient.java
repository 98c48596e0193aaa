package com.jaltania.jcsaler.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 创建可供多个线程同时使用的HttpClient（连接池），带超时设置
 */
public class EasyHttpClient {

	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/** 读取超时（毫秒） */
	private static final int SOCKET_TIMEOUT = 30 * 1000;
	/** 从连接池取连接的超时（毫秒） */
	private static final int CONNECTION_REQUEST_TIMEOUT = 10 * 1000;
	private static final int MAX_TOTAL_CONNECTIONS = 20;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

	/**
	 * Only plain http is registered: every host the app names is http, and httpclient's default
	 * TLS set-up reads hostname verifiers that android-all replaces with its own older ones.
	 */
	public HttpClient getHttpClient() {
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connectionManager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
		connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT)
				.build();
		return HttpClients.custom()
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(requestConfig)
				.build();
	}
}
