/*
 * Stand-in for the Nate/Cyworld Open SDK's DefaultNateOAuthProvider, a sign-in service that is not
 * rebuilt: the request token step only gives the authorize page's address, and the access token
 * step turns the verifier of the callback into the token pair. On the SNS stand-in server an
 * access token is the signed-in user's id, which its authorize page sends as the verifier.
 */
package com.skcomms.android.sdk.oauth.basic;

import android.net.Uri;

import com.skcomms.android.sdk.oauth.NateOAuthConsumer;
import com.skcomms.android.sdk.oauth.NateOAuthProvider;

public class DefaultNateOAuthProvider implements NateOAuthProvider {
	private final String authorizeUrl;

	public DefaultNateOAuthProvider(String requestTokenUrl, String accessTokenUrl, String authorizeUrl) {
		this.authorizeUrl = authorizeUrl;
	}

	public String retrieveRequestToken(NateOAuthConsumer consumer, String callbackUrl) throws Exception {
		return authorizeUrl + "?oauth_consumer_key=" + Uri.encode(((DefaultNateOAuthConsumer) consumer).getConsumerKey())
				+ "&oauth_callback=" + Uri.encode(callbackUrl);
	}

	public void retrieveAccessToken(NateOAuthConsumer consumer, String verifier) throws Exception {
		if (verifier == null || verifier.length() == 0) {
			throw new Exception("oauth_verifier is missing");
		}
		consumer.setTokenWithSecret(verifier, "secret-" + verifier);
	}
}
