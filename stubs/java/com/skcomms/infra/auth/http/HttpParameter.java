/*
 * Stand-in for the Nate/Cyworld Open SDK's HttpParameter: one name and value of a request.
 */
package com.skcomms.infra.auth.http;

public class HttpParameter {
	private final String name;
	private final String value;

	public HttpParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public HttpParameter(String name, int value) {
		this(name, Integer.toString(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
