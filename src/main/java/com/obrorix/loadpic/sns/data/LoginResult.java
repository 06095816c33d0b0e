package com.obrorix.loadpic.sns.data;

/**
 * Outcome of a login; a success may carry the token to be saved for the service.
 */
public class LoginResult {
	/**
	 * SettingListAdapter saves the token only on LOGIN_SUCCESS when a token is present.
	 */
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_FAILED = 1;

	private int resultCode;
	private String resultMessage;
	private String resultToken;

	/**
	 * A result with neither a message nor a token.
	 */
	public LoginResult(int code) {
		this(code, null, null);
	}

	public LoginResult(int code, String message) {
		this(code, message, null);
	}

	public LoginResult(int code, String message, String token) {
		resultCode = code;
		resultMessage = message;
		resultToken = token;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultToken() {
		return resultToken;
	}
}
