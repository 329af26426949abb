// Stand-in for the ZenbeVan EllE web SDK's HTTP helper (a device cloud SDK, not rebuilt): form POST over HttpURLConnection.
package com.zenbevan.ELLEWebSDK;

import android.util.Log;

import com.zenbevan.Callback.OnMsgBlock;
import com.zenbevan.EllESDK.PublicMethod.Handler_Background;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POSTs ({@code application/x-www-form-urlencoded}, body given as "a=1&b=2").
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static final int TIMEOUT_MS = 10000;

	/** POSTs the form and returns the reply body; throws on network errors or a non-2xx status. */
	public static String doPost(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = (params == null ? "" : params).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POSTs on a background thread and gives the reply body to {@code callBack}. A failed request
	 * is logged and the callback is not called.
	 */
	public static void doPostAsyn(final String url, final String params, final OnMsgBlock callBack) {
		Handler_Background.execute(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = doPost(url, params);
				} catch (Exception e) {
					Log.w(TAG, "POST " + url + " failed: " + e);
					return;
				}
				if (callBack != null) {
					callBack.result(reply);
				}
			}
		});
	}
}
