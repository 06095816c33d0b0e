package com.obrorix.loadpic.sns.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.util.SharedVariable;
import com.obrorix.loadpic.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own Facebook client: the sign-in dialog and the REST calls that FacebookLoader uses.
 * The addresses come from the settings loadpic.facebook.dialog.url and loadpic.facebook.rest.url.
 */
public class Facebook {

	/**
	 * The sign-in page redirects here; shouldOverrideUrlLoading matches it by prefix and never
	 * loads it.
	 */
	public static final String REDIRECT_URI = "fbconnect://success";

	private String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	static String getDialogUrl() {
		return System.getProperty("loadpic.facebook.dialog.url", "https://m.facebook.com/dialog/");
	}

	static String getRestUrl() {
		return System.getProperty("loadpic.facebook.rest.url", "https://api.facebook.com/restserver.php");
	}

	/**
	 * Shows the sign-in page in a WebView dialog; its redirect to REDIRECT_URI carries the access
	 * token or an error, which goes as a LoginResult to LoadClass's current callback handler. A
	 * received token is kept here first, so requests made as soon as the success is heard carry it.
	 */
	public void authorize(Activity activity, String[] permissions) {
		Bundle params = new Bundle();
		params.putString("client_id", mAppId);
		// Comma-joined: {"a", "b"} becomes "a,b", and an empty array gives an empty scope.
		params.putString("scope", TextUtils.join(",", permissions));
		params.putString("redirect_uri", REDIRECT_URI);
		params.putString("type", "user_agent");
		params.putString("display", "touch");

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other address, the sign-in pages included, stays in this WebView.
				if (!url.startsWith(REDIRECT_URI)) {
					view.loadUrl(url);
					return true;
				}
				Uri uri = Uri.parse(url);
				// The token comes in the fragment, an error in the query.
				Bundle values = decodeUrl(uri.getEncodedQuery());
				// Fragment values go in last, so a key present in both takes the fragment's value.
				values.putAll(decodeUrl(uri.getEncodedFragment()));
				String token = values.getString("access_token");
				LoginResult result;
				if (token != null) {
					setAccessToken(token);
					result = new LoginResult(LoginResult.LOGIN_SUCCESS, "OK", token);
				} else {
					String error = values.getString("error_reason");
					// error_reason wins over error; with neither, the failure carries null.
					result = new LoginResult(LoginResult.LOGIN_FAILED, error != null ? error : values.getString("error"));
				}
				LoadClass.getCurrentCallbackHandler().obtainMessage(1, result).sendToTarget();
				dialog.dismiss();
				return true;
			}
		});
		webView.loadUrl(getDialogUrl() + "oauth?" + encodeUrl(params));
		dialog.setContentView(webView);
		dialog.show();
	}

	/**
	 * Loads the token saved for Facebook.
	 */
	public void setAccessTokenByContext(Context context) {
		mAccessToken = SharedVariable.getTokenValue(context, SNSType.TYPE_FACEBOOK);
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Ends the session at the server and forgets the token.
	 */
	public void logout(Context context) throws MalformedURLException, IOException {
		// The server is called only while a token is held; if that call throws, the token and
		// expiry stay as they were.
		if (mAccessToken != null) {
			Bundle params = new Bundle();
			params.putString("method", "auth.expireSession");
			request(params);
		}
		setAccessToken(null);
		setAccessExpires(0);
	}

	/**
	 * Calls a REST method with the access token and returns the answer; an error answer of the
	 * server is thrown as a FacebookError.
	 */
	String request(Bundle params) throws MalformedURLException, IOException {
		// These keys are added to the caller's Bundle itself.
		params.putString("format", "json");
		if (mAccessToken != null) {
			params.putString("access_token", mAccessToken);
		}
		// Every parameter, the token included, travels in the query string of a GET request.
		HttpURLConnection conn = (HttpURLConnection) new URL(getRestUrl() + "?" + encodeUrl(params)).openConnection();
		conn.setRequestProperty("User-Agent", "Android");
		String response;
		try {
			InputStream in = conn.getInputStream();
			response = StringUtils.inputStreamToString(in);
		} finally {
			conn.disconnect();
		}
		// Only JSON object answers are checked; arrays and plain values come back unchanged. A
		// malformed object or a non-numeric error_code is reported as "Bad answer".
		if (response.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("error_code")) {
					throw new FacebookError(json.optString("error_msg") + " (" + json.getInt("error_code") + ")");
				}
			} catch (JSONException e) {
				throw new FacebookError("Bad answer: " + response);
			}
		}
		return response;
	}

	private static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : params.keySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(params.getString(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * Pairs without '=' are dropped, and split limit 2 keeps later '=' in the value: "a=b=c" gives
	 * a = "b=c". A repeated key keeps its last value, and null gives an empty Bundle.
	 */
	private static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			for (String pair : s.split("&")) {
				String[] v = pair.split("=", 2);
				if (v.length == 2) {
					params.putString(Uri.decode(v[0]), Uri.decode(v[1]));
				}
			}
		}
		return params;
	}
}
