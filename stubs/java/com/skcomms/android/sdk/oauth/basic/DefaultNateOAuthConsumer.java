/*
 * Stand-in for the Nate/Cyworld Open SDK's DefaultNateOAuthConsumer: a plain token holder.
 */
package com.skcomms.android.sdk.oauth.basic;

import com.skcomms.android.sdk.oauth.NateOAuthConsumer;

public class DefaultNateOAuthConsumer implements NateOAuthConsumer {
	private final String consumerKey;
	private String token;
	private String tokenSecret;

	public DefaultNateOAuthConsumer(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
	}

	String getConsumerKey() {
		return consumerKey;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenWithSecret(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}
}
