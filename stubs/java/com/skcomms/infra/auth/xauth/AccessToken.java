/*
 * Stand-in for the Nate/Cyworld Open SDK's AccessToken: the OAuth token and its secret.
 */
package com.skcomms.infra.auth.xauth;

public class AccessToken {
	private final String token;
	private final String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
