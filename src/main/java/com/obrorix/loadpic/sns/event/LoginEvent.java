package com.obrorix.loadpic.sns.event;

import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.LoginResult;

import java.util.EventObject;

/**
 * A login result from a LoadWrapper; the login type is the loader's service type.
 */
public class LoginEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private LoginResult loginResult;

	public LoginEvent(Object source, LoginResult result) {
		super(source);
		loginResult = result;
	}

	public LoginResult getLoginResult() {
		return loginResult;
	}

	public int getLoginType() {
		// The source must be a LoadWrapper. The type is read at each call, unlike LoadEvent's
		// request type, which is fixed when the event is built.
		return ((LoadWrapper) source).getType();
	}
}
