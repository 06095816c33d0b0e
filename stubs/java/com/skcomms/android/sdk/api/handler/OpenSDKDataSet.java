/*
 * Stand-in for the Nate/Cyworld Open SDK's OpenSDKDataSet: the result of an SDK listener, which
 * nothing in the app registers.
 */
package com.skcomms.android.sdk.api.handler;

public class OpenSDKDataSet {
}
