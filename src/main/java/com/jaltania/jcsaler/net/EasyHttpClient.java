/*
 * Builds an Apache HttpClient backed by a connection pool with fixed limits and timeouts. Plain
 * http goes through httpclient's plain socket factory. For https, a custom layered factory first
 * opens the TCP connection, then wraps it in a TLS socket from the platform's default factory and
 * checks the host name against the server certificate. Each getHttpClient call makes a new pool
 * and a new client, so callers share connections only by sharing the returned client.
 */
package com.jaltania.jcsaler.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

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
	/**
	 * At most 20 pooled connections in all and 10 to any one route, so a single host can take at
	 * most half the pool.
	 */
	private static final int MAX_TOTAL_CONNECTIONS = 20;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

	/**
	 * https: the platform's TLS sockets and trusted certificates, then httpclient's host name check.
	 * httpclient's own SSLConnectionSocketFactory can't be used: it reads hostname verifiers that
	 * android-all replaces with its own older ones.
	 */
	private static final LayeredConnectionSocketFactory HTTPS = new LayeredConnectionSocketFactory() {
		// Checks the requested host name against the names in the server certificate after each
		// handshake.
		private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// Returns an unconnected socket; connectSocket below does the connecting.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The TCP connection, with its connect timeout, is made by the plain factory, so the
			// TLS layer only wraps a socket that is already open.
			Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout, socket, host,
					remoteAddress, localAddress, context);
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose is true, so closing the TLS socket also closes the plain socket under it.
			SSLSocket tls = (SSLSocket) ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			// The handshake runs here so that the session holds the peer certificate before the
			// host name check reads it.
			tls.startHandshake();
			if (!hostnameVerifier.verify(target, tls.getSession())) {
				// On a mismatch both sockets are closed, through autoClose, before the exception
				// leaves.
				tls.close();
				throw new SSLPeerUnverifiedException("certificate is not for " + target);
			}
			return tls;
		}
	};

	public HttpClient getHttpClient() {
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", HTTPS).build());
		connectionManager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
		connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
		// A connect waits up to 10 s, a read up to 30 s without data, and taking a connection from
		// a full pool up to 10 s.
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
