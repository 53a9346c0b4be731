/*
 * Sends a form-encoded POST with optional extra headers and returns the response body as UTF-8
 * text. It returns null, after logging, on a status other than 200 or on any exception. The
 * connection is disconnected in finally whenever one was opened.
 */
package com.velrito.trade.util;

import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class AndroidHttpAccess {

	private static final String TAG = "AndroidHttpAccess";

	public static String httpPost(String url, Map<String, String> headers, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append("&");
					}
					// Keys and values are URL-encoded, and a null value is sent as empty, so {a=1,
					// b=null} becomes a=1&b=. The order follows the map's iteration.
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 seconds each for connecting and reading; a timeout throws, lands in the catch and
			// yields null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					// These are set after Content-Type, so a Content-Type entry in headers
					// replaces the form type.
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				VelritoLog.e(TAG, "httpPost " + url + " status " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			VelritoLog.e(TAG, "httpPost " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
