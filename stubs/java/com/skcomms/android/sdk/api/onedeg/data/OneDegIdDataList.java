/*
 * Stand-in for the Nate/Cyworld Open SDK's OneDegIdDataList: the ids of the user's friends.
 */
package com.skcomms.android.sdk.api.onedeg.data;

import com.skcomms.android.sdk.api.common.data.ResultDataString;

public class OneDegIdDataList extends ResultDataString {

	public OneDegIdDataList(ResultDataString raw) {
		super(raw);
	}

	public int getOneDegIDDataListSize() {
		return getRows().size();
	}

	public String getOneDegID(int index) {
		return getRows().get(index)[0];
	}
}
