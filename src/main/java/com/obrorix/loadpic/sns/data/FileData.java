/*
 * Carries one queued photo: its service type, thumbnail and download addresses, album name, key,
 * mode and progress. writeToParcel and the Parcel constructor move all seven fields in one fixed
 * order. CREATOR is what iServiceBind's Stub uses to rebuild a file passed to addFile. A FileData
 * made with the empty constructor starts in FileMode.MODE_READY with progress 0.
 */
package com.obrorix.loadpic.sns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrorix.loadpic.type.FileMode;

/**
 * One photo queued in DownloadService; it crosses iServiceBind, so it is Parcelable.
 */
public class FileData implements Parcelable {
	private int snsType;
	private String thumbnailUrl;
	private String downloadUrl;
	private String albumName;
	private long fileKey;
	/**
	 * A FileData read from a Parcel gets the sender's mode instead of this default.
	 */
	private String mode = FileMode.MODE_READY;
	private int progress;

	public FileData() {
	}

	public FileData(Parcel in) {
		// The read order must match writeToParcel.
		snsType = in.readInt();
		thumbnailUrl = in.readString();
		downloadUrl = in.readString();
		albumName = in.readString();
		fileKey = in.readLong();
		mode = in.readString();
		progress = in.readInt();
	}

	public int getSnsType() {
		return snsType;
	}

	public void setSnsType(int snsType) {
		this.snsType = snsType;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public long getFileKey() {
		return fileKey;
	}

	public void setFileKey(long fileKey) {
		this.fileKey = fileKey;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * A new field must be written here and read at the same position in the Parcel constructor;
	 * otherwise every field after it is misread.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(snsType);
		dest.writeString(thumbnailUrl);
		dest.writeString(downloadUrl);
		dest.writeString(albumName);
		dest.writeLong(fileKey);
		dest.writeString(mode);
		dest.writeInt(progress);
	}

	/**
	 * Stub.onTransact calls createFromParcel for addFile, and readArrayList finds this field by
	 * name through the class loader.
	 */
	public static final Parcelable.Creator<FileData> CREATOR = new Parcelable.Creator<FileData>() {
		public FileData createFromParcel(Parcel in) {
			return new FileData(in);
		}

		public FileData[] newArray(int size) {
			return new FileData[size];
		}
	};
}
