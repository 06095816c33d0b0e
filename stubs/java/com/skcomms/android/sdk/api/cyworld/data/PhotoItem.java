/*
 * Stand-in for the Nate/Cyworld Open SDK's PhotoItem: one photo of a folder.
 */
package com.skcomms.android.sdk.api.cyworld.data;

public class PhotoItem {
	private final String[] row;

	PhotoItem(String[] row) {
		this.row = row;
	}

	public long getItemSeq() {
		return Long.parseLong(row[0]);
	}

	public String getTitle() {
		return row[1];
	}

	public String getPhotoVmUrl() {
		return row[2];
	}
}
