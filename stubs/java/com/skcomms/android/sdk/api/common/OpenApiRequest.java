/*
 * Part of the Nate/Cyworld Open SDK stand-in: sends one data call to the SNS stand-in server (the
 * setting loadpic.cyworld.api.url), signed with the access token of the Configuration.
 */
package com.skcomms.android.sdk.api.common;

import com.skcomms.android.sdk.api.common.data.ResultDataString;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.http.HttpParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OpenApiRequest {

	public static ResultDataString get(Configuration conf, String path, HttpParameter[] params) {
		StringBuilder url = new StringBuilder(System.getProperty("loadpic.cyworld.api.url", "https://openapi.nate.com"));
		url.append(path);
		try {
			char separator = '?';
			if (params != null) {
				for (HttpParameter param : params) {
					url.append(separator).append(param.getName()).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					separator = '&';
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setRequestProperty("Authorization", "OAuth oauth_token=\"" + conf.getOAuthAccessToken() + "\"");
			try {
				int status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				String body = read(in);
				return status == 200 ? new ResultDataString(status, body, null) : new ResultDataString(status, null, body);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return new ResultDataString(-1, null, e.toString());
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
