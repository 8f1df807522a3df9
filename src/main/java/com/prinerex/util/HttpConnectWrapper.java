/*
 * Sends POST requests with HttpURLConnection and returns the response body as a stream. Every URL
 * first passes through toServerUrl, so the fontserver system property can send all requests to
 * another host without changing callers. Failures are logged through LogUtil and reported as null
 * rather than thrown.
 */
package com.prinerex.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP POST 请求
 */
public class HttpConnectWrapper {
	private static final int TIMEOUT = 10 * 1000;
	private Context context;

	public HttpConnectWrapper(Context context) {
		this.context = context;
	}

	/**
	 * 系统属性 fontserver（host:port）非空时，用它替换url中的host[:port]
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty("fontserver");
		if (server == null || server.length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		start += 3;
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return url.substring(0, start) + server + url.substring(end);
	}

	/**
	 * POST body，返回应答流（gzip时解压）；非200或出错返回null
	 */
	public InputStream httpPost(String url, byte[] body, Hashtable<String, String> headers) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(toServerUrl(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			// Headers must be set before getOutputStream, which opens the connection.
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			OutputStream os = conn.getOutputStream();
			if (body != null) {
				os.write(body);
			}
			os.flush();
			os.close();
			// getResponseCode completes the exchange; the logged URL is the one before rewriting.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e("httpPost " + url + " code " + conn.getResponseCode());
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			// Only the stream is returned, so the caller reads and closes it.
			return is;
		} catch (IOException e) {
			LogUtil.e("httpPost " + url + " " + e.getMessage());
			return null;
		}
	}
}
