/*
 * Stand-in for the Nate/Cyworld Open SDK's OneDegIdDataList: the ids of the user's friends.
 */
package com.skcomms.android.sdk.api.onedeg.data;

import com.skcomms.android.sdk.api.common.data.ResultDataString;

import java.util.List;

public class OneDegIdDataList {
	private final ResultDataString raw;
	private final List<String[]> rows;

	public OneDegIdDataList(ResultDataString raw) {
		this.raw = raw;
		this.rows = raw.getRows();
	}

	public int getHttpStatusCode() {
		return raw.getHttpStatusCode();
	}

	public int getOneDegIDDataListSize() {
		return rows.size();
	}

	public String getOneDegID(int index) {
		return rows.get(index)[0];
	}
}
