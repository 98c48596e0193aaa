/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: no registry serves the
 * library. Only the members the app calls are here.
 */
package com.lidroid.xutils.exception;

/** Why a request made through HttpUtils failed. */
public class HttpException extends Exception {

	/**
	 * Has no exceptionCode, unlike xUtils.
	 */
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
