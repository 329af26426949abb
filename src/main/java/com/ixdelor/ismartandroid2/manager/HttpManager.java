/*
 * Sends form-encoded GET and POST requests through one shared instance. send opens the connection,
 * adds the cookies kept from earlier answers, writes any body, reads the reply and hands the
 * outcome to deliver, which posts it to the main looper. encode turns the parameter map into the
 * query string or the request body.
 */
package com.ixdelor.ismartandroid2.manager;

import android.os.Handler;
import android.os.Looper;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP transport of the cloud, gateway and IFTTT clients. Each request runs on a worker
 * thread; its handler is called on the main thread, as the screens that touch their views from
 * it expect: onSuccess with the status code and body for a 2xx answer, onFailure otherwise. Cookies are kept across requests: the cloud knows the signed-in
 * user from the session CheckLogin opened (LogOut, the configuration and share calls name none).
 */
public class HttpManager {
	private static final String TAG = "HttpManager";
	/**
	 * Milliseconds, applied separately to connecting and to each read, so a whole request can take
	 * longer than 15 s.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpManager mInstance;

	/**
	 * Up to four requests run at once and later ones queue, so handlers may be called in a
	 * different order than the requests were made.
	 */
	private final ExecutorService mPool = Executors.newFixedThreadPool(4);
	private final CookieManager mCookies = new CookieManager();
	private final Handler mMain = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that two threads making the first call at the same moment still share one
	 * instance.
	 */
	public static synchronized HttpManager getInstance() {
		if (mInstance == null) {
			mInstance = new HttpManager();
		}
		return mInstance;
	}

	public void SendGetRequest(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		String query = encode(params);
		send("GET", query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
	}

	public void SendPostRequest(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		// Null params encode to "", not null, so a POST is always sent with a form content type,
		// even when its body is empty.
		send("POST", url, encode(params), handler);
	}

	private void send(final String method, final String url, final String body,
			final AsyncHttpResponseHandler handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				GLog.d(TAG, method + " " + url);
				HttpURLConnection conn = null;
				try {
					URI uri = new URI(url);
					conn = (HttpURLConnection) uri.toURL().openConnection();
					for (Map.Entry<String, List<String>> e : mCookies.get(uri, conn.getRequestProperties()).entrySet()) {
						for (String value : e.getValue()) {
							conn.addRequestProperty(e.getKey(), value);
						}
					}
					conn.setRequestMethod(method);
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// Sends the request; cookies are stored right after, so Set-Cookie headers on
					// error answers are kept too.
					int code = conn.getResponseCode();
					mCookies.put(uri, conn.getHeaderFields());
					// From status 400 on, getInputStream throws, so the error stream is read
					// instead; it can be null, which gives an empty body.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					String content = in == null ? "" : read(in);
					// With no handler the request is still made and its cookies are still stored.
					if (handler == null) {
						return;
					}
					if (code >= 200 && code < 300) {
						deliver(handler, code, content, null);
					} else {
						deliver(handler, code, content, new IOException("HTTP " + code));
					}
				} catch (Exception e) {
					GLog.e(TAG, method + " " + url + " failed: " + e);
					if (handler != null) {
						// Code 0 marks a failure without a status; the content is the exception
						// message and may be null.
						deliver(handler, 0, e.getMessage(), e);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private void deliver(final AsyncHttpResponseHandler handler, final int code, final String content,
			final Throwable error) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					handler.onSuccess(code, content);
				} else {
					handler.onFailure(error, content);
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// The body is always decoded as UTF-8, whatever charset the server names.
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value drops its key entirely; keys follow the map's iteration order.
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
