/*
 * Stand-in for the Nate/Cyworld Open SDK's PhotoItemList: the photos of a call, with its HTTP
 * status and error message.
 */
package com.skcomms.android.sdk.api.cyworld.data;

import com.skcomms.android.sdk.api.common.data.ResultDataString;

public class PhotoItemList extends ResultDataString {

	public PhotoItemList(ResultDataString raw) {
		super(raw);
	}

	public int getPhotoItemListCount() {
		return getRows().size();
	}

	public PhotoItem getPhotoItem(int index) {
		return new PhotoItem(getRows().get(index));
	}
}
