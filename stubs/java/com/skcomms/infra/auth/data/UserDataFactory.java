/*
 * Stand-in for the Nate/Cyworld Open SDK's UserDataFactory: keeps the signed-in token pair in the
 * app's preferences.
 */
package com.skcomms.infra.auth.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.skcomms.infra.auth.xauth.AccessToken;

public class UserDataFactory {
	static final String PREF_NAME = "NateAuthData";
	static final String KEY_TOKEN = "token";
	static final String KEY_SECRET = "tokenSecret";

	private final Context context;

	public UserDataFactory(Context context) {
		this.context = context;
	}

	public void saveAuthedData(AccessToken token) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_TOKEN, token.getToken()).putString(KEY_SECRET, token.getTokenSecret()).commit();
	}
}
