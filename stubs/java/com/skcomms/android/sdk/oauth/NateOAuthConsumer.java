/*
 * Stand-in for the Nate/Cyworld Open SDK's NateOAuthConsumer: holds the token pair a provider
 * hands it.
 */
package com.skcomms.android.sdk.oauth;

public interface NateOAuthConsumer {
	String getToken();

	String getTokenSecret();

	void setTokenWithSecret(String token, String tokenSecret);
}
