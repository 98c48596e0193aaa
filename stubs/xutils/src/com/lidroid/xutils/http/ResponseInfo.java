/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: no registry serves the
 * library. Only the members the app calls are here.
 */
package com.lidroid.xutils.http;

/** What a successful request produced: the reply text, or the downloaded file. */
public class ResponseInfo<T> {

	public final T result;

	/**
	 * xUtils also keeps the status and headers.
	 */
	public ResponseInfo(T result) {
		this.result = result;
	}
}
