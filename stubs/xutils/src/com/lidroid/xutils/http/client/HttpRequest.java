/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: no registry serves the
 * library. Only the members the app calls are here.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** The request methods HttpUtils.send knows. */
	public enum HttpMethod {
		/**
		 * Only POST, unlike xUtils.
		 */
		POST
	}
}
