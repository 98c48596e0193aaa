/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: no registry serves the
 * library. Only the members the app calls are here. The requests go out through Apache
 * HttpClient on a background thread; every callback is posted to the main thread.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "xutils-http");
		thread.setDaemon(true);
		return thread;
	});

	/** GETs url into the file target, reporting the bytes received so far. */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		// Returns void, where xUtils returns an HttpHandler through which the download can be
		// cancelled.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try (CloseableHttpClient client = createClient();
					CloseableHttpResponse response = client.execute(RequestBuilder.get(url).build())) {
				HttpEntity entity = checkStatus(response);
				File file = new File(target);
				long total = entity.getContentLength();
				long current = 0;
				try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						current += count;
						// Posts a progress call for every buffer read, where xUtils limits
						// onLoading calls to its callback's rate.
						postLoading(handler, callBack, total, current, false);
					}
				}
				handler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (Exception e) {
				postFailure(handler, callBack, e);
			}
		});
	}

	/** Sends the params' multipart body to url; the reply text is the result. */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Returns void and takes only String callbacks, where xUtils returns a cancellable
		// HttpHandler for any result type.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try (CloseableHttpClient client = createClient()) {
				HttpEntity body = new HttpEntityWrapper(params.getEntity()) {
					@Override
					public void writeTo(OutputStream outStream) throws IOException {
						final long total = getContentLength();
						super.writeTo(new FilterOutputStream(outStream) {
							private long current;

							@Override
							public void write(int b) throws IOException {
								out.write(b);
								postLoading(handler, callBack, total, ++current, true);
							}

							@Override
							public void write(byte[] b, int off, int len) throws IOException {
								out.write(b, off, len);
								current += len;
								// Upload progress is likewise posted on every write, not limited
								// to the callback's rate.
								postLoading(handler, callBack, total, current, true);
							}
						});
					}
				};
				try (CloseableHttpResponse response = client.execute(
						RequestBuilder.create(method.name()).setUri(url).setEntity(body).build())) {
					HttpEntity entity = checkStatus(response);
					String result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
					handler.post(() -> callBack.onSuccess(new ResponseInfo<String>(result)));
				}
			} catch (Exception e) {
				postFailure(handler, callBack, e);
			}
		});
	}

	/**
	 * A client for plain http only: httpclient's default TLS set-up reads hostname verifiers that
	 * android-all replaces with its own older ones, and every host the app names is http.
	 */
	private static CloseableHttpClient createClient() {
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	/** The reply body, or an HttpException when the status is not 2xx. */
	private static HttpEntity checkStatus(HttpResponse response) throws IOException, HttpException {
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException(response.getStatusLine().toString());
		}
		return response.getEntity();
	}

	private static void postLoading(Handler handler, final RequestCallBack<?> callBack, final long total,
			final long current, final boolean isUploading) {
		handler.post(() -> callBack.onLoading(total, current, isUploading));
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack, Exception e) {
		final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
		handler.post(() -> callBack.onFailure(error, error.getMessage()));
	}
}
