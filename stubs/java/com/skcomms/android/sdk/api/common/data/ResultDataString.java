/*
 * Stand-in for the Nate/Cyworld Open SDK's ResultDataString: a call's HTTP status, its answer and,
 * when it failed, the server's error message.
 */
package com.skcomms.android.sdk.api.common.data;

import java.util.ArrayList;
import java.util.List;

public class ResultDataString {
	private final int httpStatusCode;
	private final String result;
	private final String errorMessage;
	/** The answer's lines, split at tabs; none when the call failed. */
	private final List<String[]> rows = new ArrayList<String[]>();

	public ResultDataString(int httpStatusCode, String result, String errorMessage) {
		this.httpStatusCode = httpStatusCode;
		this.result = result;
		this.errorMessage = errorMessage;
		if (httpStatusCode == 200 && result != null) {
			for (String line : result.split("\n")) {
				if (line.length() > 0) {
					rows.add(line.split("\t"));
				}
			}
		}
	}

	/** The result classes of the calls are made from the raw answer. */
	protected ResultDataString(ResultDataString raw) {
		this(raw.httpStatusCode, raw.result, raw.errorMessage);
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public String getStringResult() {
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected List<String[]> getRows() {
		return rows;
	}
}
