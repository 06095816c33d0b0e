/*
 * Holds one saved photo record: its row id, file name, thumbnail and full-image paths, and a
 * boolean check flag. Fields start at 0 and empty strings, so the getters return no null unless a
 * setter passes one. The hash depends only on the id, combined with a seed of 23 through
 * HashCodeUtil.
 */
package com.obrorix.loadpic.media.data;

import com.obrorix.loadpic.gallery.data.HashCodeUtil;

public class ImageInfoData
{
	private boolean checkItem;
	private long		mId;
	private String	mFileName;
	private String	mFilePath;
	private String	mLocalPath;
	
	
	
	public ImageInfoData()
	{
		super ();
		this.mId = 0;
		this.mFileName = "";
		this.mFilePath = "";
		this.mLocalPath = "";
	}
	
	public boolean isCheckItem() {
		return checkItem;
	}

	public void setCheckItem(boolean checkItem) {
		this.checkItem = checkItem;
	}

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getmLocalPath() {
		return mLocalPath;
	}

	public void setmLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}
	
	@Override 
	public int hashCode() {
		int resultCode = 23;

		long id = this.mId; 
		resultCode = HashCodeUtil.hash( resultCode , id);

		return resultCode;
	}
	
	
}
