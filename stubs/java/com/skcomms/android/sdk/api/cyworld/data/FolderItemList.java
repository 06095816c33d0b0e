/*
 * Stand-in for the Nate/Cyworld Open SDK's FolderItemList: the folders of a call, with its HTTP
 * status and error message.
 */
package com.skcomms.android.sdk.api.cyworld.data;

import com.skcomms.android.sdk.api.common.data.ResultDataString;

import java.util.List;

public class FolderItemList {
	private final ResultDataString raw;
	private final List<String[]> rows;

	public FolderItemList(ResultDataString raw) {
		this.raw = raw;
		this.rows = raw.getRows();
	}

	public int getHttpStatusCode() {
		return raw.getHttpStatusCode();
	}

	public String getErrorMessage() {
		return raw.getErrorMessage();
	}

	public int getFolderListCount() {
		return rows.size();
	}

	public FolderItem getFolderItem(int index) {
		return new FolderItem(rows.get(index));
	}
}
