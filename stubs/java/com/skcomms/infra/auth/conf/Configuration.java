/*
 * Stand-in for the Nate/Cyworld Open SDK's Configuration: the consumer keys and the access token
 * that the data calls are signed with.
 */
package com.skcomms.infra.auth.conf;

public class Configuration {
	private String consumerKey;
	private String consumerSecret;
	private String accessToken;
	private String accessTokenSecret;

	public void setOAuthConsumerKey(String key) {
		consumerKey = key;
	}

	public void setOAuthConsumerSecret(String secret) {
		consumerSecret = secret;
	}

	public String getOAuthAccessToken() {
		return accessToken;
	}

	public void setOAuthAccessToken(String token) {
		accessToken = token;
	}

	public void setOAuthAccessTokenSecret(String secret) {
		accessTokenSecret = secret;
	}
}
