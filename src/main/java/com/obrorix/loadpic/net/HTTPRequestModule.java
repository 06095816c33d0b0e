/*
 * Downloads the body of a URL with a single HTTP GET over HttpURLConnection and returns it as a
 * byte array, or null when the URL is null or any step throws.
 */
package com.obrorix.loadpic.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HTTPRequestModule {
	// HTTP manager TAG
	private static final String TAG = "HTTPModule";

	/**
	 * HTTP 서버로 데이터를 요청
	 * 
	 * @param reqURL
	 *            서버로 전송될 Request URL
	 * @return 수신 데이터(Byte[])
	 */
	public byte[] requestDataFromHttpServer(String reqURL) {
		// Stays null unless the whole body has been read, which is how callers see a failure.
		byte[] rcvByteArr = null;
		InputStream httpIn = null;
		URLConnection conn = null;
		BufferedInputStream bin = null;
		ByteArrayOutputStream baos = null;

		// Request data Url is null then do nothing.
		if (reqURL == null) {
			return null;
		}

		try {
			URL url = new URL(reqURL);
			// The cast needs an http or https URL; any other scheme throws ClassCastException,
			// caught below, so the method returns null.
			conn = (HttpURLConnection) url.openConnection();
			((HttpURLConnection) conn).setRequestMethod("GET");
			conn.connect();
			httpIn = conn.getInputStream();
			bin = new BufferedInputStream(httpIn);
			baos = new ByteArrayOutputStream();

			// Copies the stream in 1 KB chunks until read returns -1 at end of stream; a 2500-byte
			// body takes reads of 1024, 1024 and 452 bytes.
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = bin.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}

			rcvByteArr = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each resource is closed in its own try, so one failure does not skip the rest; the
			// connection is disconnected after the streams.
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bin != null) {
				try {
					bin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					((HttpURLConnection) conn).disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Logged for every non-null URL, whether or not the download succeeded.
		Log.d(TAG, "ByteArrayLoadComplete");

		return rcvByteArr;
	}

}
