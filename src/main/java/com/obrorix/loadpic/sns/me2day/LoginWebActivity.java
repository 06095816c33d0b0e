/*
 * Shows the me2day sign-in page and waits for it to navigate to the me2day: scheme, loading every
 * other address inside the same view. Sign-in succeeds only when that address's query has both
 * user_id and token; either way the activity reports once through LoadClass's callback handler and
 * closes.
 */
package com.obrorix.loadpic.sns.me2day;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrorix.loadpic.R;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoginActivity;
import com.obrorix.loadpic.sns.data.LoginResult;

/**
 * me2day sign-in page in a WebView; the redirect to CALLBACK_URI carries the user id and login
 * token, reported as a LoginResult through LoadClass's current callback handler.
 */
public class LoginWebActivity extends LoginActivity {

	public static final Uri CALLBACK_URI = Uri.parse("me2day://loadpic");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginweb);

		WebView webLogin = (WebView) findViewById(R.id.login_web);
		webLogin.getSettings().setJavaScriptEnabled(true);
		webLogin.setWebViewClient(new Me2DayWebClient());
		// The callback address is percent-encoded so its "://" survives as a single query value.
		webLogin.loadUrl(Me2DayDataLoader.getBaseUrl() + "/auth/login?callback=" + Uri.encode(CALLBACK_URI.toString()));
	}

	private class Me2DayWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// Only the scheme is compared, so any me2day: address ends the sign-in, whatever its
			// host or path.
			if (!CALLBACK_URI.getScheme().equals(uri.getScheme())) {
				view.loadUrl(url);
				return true;
			}
			String userId = uri.getQueryParameter("user_id");
			String token = uri.getQueryParameter("token");
			LoginResult result;
			if (userId != null && token != null) {
				// Both values go in one string joined by '|', e.g. user "u1" and token "t9" give
				// "u1|t9".
				result = new LoginResult(LoginResult.LOGIN_SUCCESS, "OK", userId + "|" + token);
			} else {
				result = new LoginResult(LoginResult.LOGIN_FAILED, "ERROR");
			}
			LoadClass.getCurrentCallbackHandler().obtainMessage(1, result).sendToTarget();
			finish();
			return true;
		}
	}
}
