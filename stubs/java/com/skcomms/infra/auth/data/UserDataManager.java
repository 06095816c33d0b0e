/*
 * Stand-in for the Nate/Cyworld Open SDK's UserDataManager: a user is signed in while a token is
 * kept by UserDataFactory.
 */
package com.skcomms.infra.auth.data;

import android.content.Context;

public class UserDataManager {
	private static final UserDataManager instance = new UserDataManager();

	public static UserDataManager getInstance() {
		return instance;
	}

	public boolean isLogin(Context context) {
		return context.getSharedPreferences(UserDataFactory.PREF_NAME, Context.MODE_PRIVATE)
				.getString(UserDataFactory.KEY_TOKEN, null) != null;
	}
}
