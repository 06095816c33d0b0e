package com.obrorix.loadpic.sns.data;

/**
 * A failed load, handed to the listener in place of the data.
 */
public class ErrorData {
	private int errorCode;
	private String errorMessage;

	/**
	 * LoadEvent treats any ErrorData as a failure, whatever its code.
	 */
	public ErrorData(int code, String message) {
		errorCode = code;
		errorMessage = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
