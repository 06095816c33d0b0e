/*
 * Stand-in for the Nate/Cyworld Open SDK's FolderItemList: the folders of a call, with its HTTP
 * status and error message.
 */
package com.skcomms.android.sdk.api.cyworld.data;

import com.skcomms.android.sdk.api.common.data.ResultDataString;

public class FolderItemList extends ResultDataString {

	public FolderItemList(ResultDataString raw) {
		super(raw);
	}

	public int getFolderListCount() {
		return getRows().size();
	}

	public FolderItem getFolderItem(int index) {
		return new FolderItem(getRows().get(index));
	}
}
