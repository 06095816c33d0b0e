/*
 * Stand-in for the Nate/Cyworld Open SDK's FolderItem: one photo folder of a minihompy.
 */
package com.skcomms.android.sdk.api.cyworld.data;

public class FolderItem {
	private final String[] row;

	FolderItem(String[] row) {
		this.row = row;
	}

	public int getFolderNo() {
		return Integer.parseInt(row[0]);
	}

	public String getTID() {
		return row[1];
	}

	public String getFolderName() {
		return row[2];
	}
}
