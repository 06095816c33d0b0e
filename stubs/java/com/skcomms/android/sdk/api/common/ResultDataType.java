/*
 * Stand-in for the Nate/Cyworld Open SDK's ResultDataType: the kinds of result an SDK listener gets.
 */
package com.skcomms.android.sdk.api.common;

public enum ResultDataType {
	DataSet, String
}
