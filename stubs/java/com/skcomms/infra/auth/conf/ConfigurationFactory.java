/*
 * Stand-in for the Nate/Cyworld Open SDK's ConfigurationFactory: one Configuration for the process.
 */
package com.skcomms.infra.auth.conf;

public class ConfigurationFactory {
	private static Configuration instance;

	public static synchronized Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}
}
