/*
 * Stand-in for the Nate/Cyworld Open SDK's OneDegDataList: friends handed to an SDK listener, which
 * nothing in the app registers, so it carries nothing.
 */
package com.skcomms.android.sdk.api.onedeg.data;

import com.skcomms.android.sdk.api.handler.OpenSDKDataSet;

public class OneDegDataList {

	public OneDegDataList(OpenSDKDataSet dataSet) {
	}
}
