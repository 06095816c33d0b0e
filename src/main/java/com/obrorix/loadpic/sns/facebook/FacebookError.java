package com.obrorix.loadpic.sns.facebook;

/**
 * An error answer of the Facebook server, such as an unknown access token or a bad query.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes request's JSONException handler and needs no throws clause.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
