/*
 * Stand-in for the Nate/Cyworld Open SDK's OneDegDataList: friends handed to an SDK listener.
 */
package com.skcomms.android.sdk.api.onedeg.data;

import com.skcomms.android.sdk.api.handler.OpenSDKDataSet;

public class OneDegDataList {
	private final OpenSDKDataSet dataSet;

	public OneDegDataList(OpenSDKDataSet dataSet) {
		this.dataSet = dataSet;
	}
}
