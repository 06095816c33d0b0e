/*
 * Stand-in for the Nate/Cyworld Open SDK's PhotoItemList: the photos of a call, with its HTTP
 * status and error message.
 */
package com.skcomms.android.sdk.api.cyworld.data;

import com.skcomms.android.sdk.api.common.data.ResultDataString;

import java.util.List;

public class PhotoItemList {
	private final ResultDataString raw;
	private final List<String[]> rows;

	public PhotoItemList(ResultDataString raw) {
		this.raw = raw;
		this.rows = raw.getRows();
	}

	public int getHttpStatusCode() {
		return raw.getHttpStatusCode();
	}

	public String getErrorMessage() {
		return raw.getErrorMessage();
	}

	public int getPhotoItemListCount() {
		return rows.size();
	}

	public PhotoItem getPhotoItem(int index) {
		return new PhotoItem(rows.get(index));
	}
}
