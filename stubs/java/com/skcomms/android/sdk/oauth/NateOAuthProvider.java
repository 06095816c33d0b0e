/*
 * Stand-in for the Nate/Cyworld Open SDK's NateOAuthProvider: the two steps of the sign-in.
 */
package com.skcomms.android.sdk.oauth;

public interface NateOAuthProvider {
	String retrieveRequestToken(NateOAuthConsumer consumer, String callbackUrl) throws Exception;

	void retrieveAccessToken(NateOAuthConsumer consumer, String verifier) throws Exception;
}
