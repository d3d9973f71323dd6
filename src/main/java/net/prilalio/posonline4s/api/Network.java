/*
 * Base URLs for the two server paths, plus a blocking GET helper that ObjectList uses for every
 * call.
 */
package net.prilalio.posonline4s.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {

	public static final String PATH = "http://app.service.example/4s/";
	public static final String PATH2 = "http://app.service.example/MG/";

	/**
	 * GET请求，返回响应流；任何失败返回null
	 */
	public static InputStream getResponse(String url) {
		try {
			// Blocks for up to 10 s to connect and 20 s per read, so callers must run it off the
			// main thread.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 yields null, exactly as an exception does.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				return conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
