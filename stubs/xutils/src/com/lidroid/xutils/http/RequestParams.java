/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: no registry serves the
 * library. Only the members the app calls are here.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/** Body parameters of a request; files are sent as parts of a multipart/form-data body. */
public class RequestParams {

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** The multipart body holding every file added, in the order added. */
	public HttpEntity getEntity() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}
}
