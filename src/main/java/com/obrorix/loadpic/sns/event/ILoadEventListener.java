package com.obrorix.loadpic.sns.event;

import java.util.EventListener;

/**
 * Receives a loader's login results and data results.
 */
public interface ILoadEventListener extends EventListener {
	/**
	 * Screens that only load data leave this empty.
	 */
	public void onLoginResult(LoginEvent e);

	public void onDataResult(LoadEvent e);
}
