/*
 * Holds one album's metadata and moves it between components as a Parcelable. The setters
 * normalize input: null strings become "", negative counts and ids become -1, and the type and
 * visibility fields accept only their listed constants. The no-argument constructor starts from
 * those same empty values. The Parcel constructor reads fields in the exact order writeToParcel
 * writes them.
 */
package com.obrorix.loadpic.sns.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Album 정보 저장하는 Data
 */
public class Album implements Parcelable {
	/**
	 * Album type values accepted by setType; the string must match exactly, trailing space
	 * included.
	 */
	public static final String PROFILE_ALBUM_TYPE = "profile";
	public static final String MOBILE_ALBUM_TYPE = "mobile";
	public static final String WALLPOST_ALBUM_TYPE = "wall ";
	public static final String NORMAL_ALBUM_TYPE = "normal";
	public static final String TEMP_ALBUM_TYPE = "temp";
	
	/**
	 * Visibility values accepted by setWhoisVisible.
	 */
	public static final String FRIENDS_VISIBLE = "friends";
	public static final String FRIENDS_OF_FREINDS_VISIBLE = "friends-of-friends";
	public static final String NETWORKS_VISIBLE = "networks";
	public static final String EVERYONE_VISIBLE = "everyone";
	public static final String CUSTOM_VISIBLE = "custom";
	
	/**
	 * Hold "" rather than null after the constructor or a setter runs, except person_id, whose
	 * setter stores the value as given.
	 */
	private String albumId, albumTitle, type, description, whoisVisible, thumbnailImgPath;
	/**
	 * -1 marks an unknown or unset value; setters map every negative input to it.
	 */
	private int object_id, albumSize, photoCount, videoCount;
	private String person_id;

	/**
	* @return person_id
	*/
	public String getPerson_id() {
		return person_id;
	}

	/**
	* @param person_id Set person_id
	*/
	public void setPerson_id(String person_id) {
		// Unlike the other string setters, null is stored unchanged here.
		this.person_id = person_id;
	}

	/**
	* @return albumId
	*/
	public String getAlbumId() {
		return albumId;
	}

	/**
	* @param albumId Set albumId
	*/
	public void setAlbumId(String albumId) {
		this.albumId = (albumId == null) ? "" : albumId;
	}

	/**
	* @return albumTitle
	*/
	public String getAlbumTitle() {
		return albumTitle;
	}

	/**
	* @param albumTitle Set albumTitle
	*/
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = (albumTitle == null) ? "" : albumTitle;
	}

	/**
	* @return type
	*/
	public String getType() {
		return type;
	}

	/**
	* @param type Set type
	*/
	public void setType(String type) {
		// equals is case-sensitive, so "normal" is kept as NORMAL_ALBUM_TYPE but "Normal" becomes
		// "". Any value other than the four compared constants also becomes "".
		if(type != null) {
			if(PROFILE_ALBUM_TYPE.equals(type))
				this.type = PROFILE_ALBUM_TYPE;
			else if(MOBILE_ALBUM_TYPE.equals(type))
				this.type = MOBILE_ALBUM_TYPE;
			else if(WALLPOST_ALBUM_TYPE.equals(type))
				this.type = WALLPOST_ALBUM_TYPE;
			else if(NORMAL_ALBUM_TYPE.equals(type))
				this.type = NORMAL_ALBUM_TYPE;
			else
				this.type = "";
		} else {
			this.type = "";
		}
	}

	/**
	* @return description
	*/
	public String getDescription() {
		return description;
	}

	/**
	* @param description Set description
	*/
	public void setDescription(String description) {
		this.description = (description == null) ? "" : description;
	}

	/**
	* @return whoisVisible
	*/
	public String getWhoisVisible() {
		return whoisVisible;
	}

	/**
	* @param whoisVisible Set whoisVisible
	*/
	public void setWhoisVisible(String whoisVisible) {
		// Same matching as setType over the five visibility constants; any other value or null
		// leaves the field "".
		if(whoisVisible != null) {
			if(FRIENDS_VISIBLE.equals(whoisVisible))
				this.whoisVisible = FRIENDS_VISIBLE;
			else if(FRIENDS_OF_FREINDS_VISIBLE.equals(whoisVisible))
				this.whoisVisible = FRIENDS_OF_FREINDS_VISIBLE;
			else if(NETWORKS_VISIBLE.equals(whoisVisible))
				this.whoisVisible = NETWORKS_VISIBLE;
			else if(EVERYONE_VISIBLE.equals(whoisVisible))
				this.whoisVisible = EVERYONE_VISIBLE;
			else if(CUSTOM_VISIBLE.equals(whoisVisible))
				this.whoisVisible = CUSTOM_VISIBLE;
			else
				this.whoisVisible = "";
		} else {
			this.whoisVisible = "";
		}
	}

	/**
	* @return object_id
	*/
	public int getObject_id() {
		return object_id;
	}

	/**
	* @param object_id Set object_id
	*/
	public void setObject_id(int object_id) {
		// For example, -5 is stored as -1, while 0 and positive values are kept.
		this.object_id = (object_id < 0) ? -1 : object_id;
	}

	/**
	* @return albumSize
	*/
	public int getAlbumSize() {
		return albumSize;
	}

	/**
	* @param albumSize Set albumSize
	*/
	public void setAlbumSize(int albumSize) {
		this.albumSize = (albumSize < 0) ? -1 : albumSize;
	}

	/**
	* @return photoCount
	*/
	public int getPhotoCount() {
		return photoCount;
	}

	/**
	* @param photoCount Set photoCount
	*/
	public void setPhotoCount(int photoCount) {
		this.photoCount = (photoCount < 0) ? -1 : photoCount;
	}

	/**
	* @return videoCount
	*/
	public int getVideoCount() {
		return videoCount;
	}

	/**
	* @param videoCount Set videoCount
	*/
	public void setVideoCount(int videoCount) {
		this.videoCount = (videoCount < 0) ? -1 : videoCount;
	}

	
	/**
	* @return thumbnailImgPath
	*/
	public String getThumbnailImgPath() {
		return thumbnailImgPath;
	}

	/**
	* @param thumbnailImgPath Set thumbnailImgPath
	*/
	public void setThumbnailImgPath(String thumbnailImgPath) {
		this.thumbnailImgPath = (thumbnailImgPath == null) ? "" : thumbnailImgPath;
	}

	
	/**
	 * Default state used before the setters fill the album: empty strings and -1 counts.
	 */
	public Album()
	{
		albumId = "";
		albumTitle = "";
		type = "";
		description = "";
		whoisVisible = "";
		thumbnailImgPath = "";
		object_id = -1;
		albumSize = -1;
		photoCount = -1;
		videoCount = -1;
		person_id = "";
	}
	
	
	/**
	 * Album Class Instantiation
	 * 
	 * @param inData
	 *            <b>param inData</b> : Album 정보가 기록된 Parcel
	 */
	public Album(Parcel inData) {
		// Reads six strings, then four ints, then person_id; this order must stay identical to
		// writeToParcel or fields shift into each other.
		albumId = inData.readString();
		albumTitle = inData.readString();
		type = inData.readString();
		description = inData.readString();
		whoisVisible = inData.readString();
		thumbnailImgPath = inData.readString();
		object_id = inData.readInt();
		albumSize = inData.readInt();
		photoCount = inData.readInt();
		videoCount = inData.readInt();
		person_id = inData.readString();
	}

	/**
	 * Not Used This Method
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Album Data를 Parcel에 기록
	 * 
	 * @param dest
	 *            <b>param dest</b> : 기록할 Parcel
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Write order matches the Parcel constructor: six strings, four ints, then person_id last.
		dest.writeString(albumId);
		dest.writeString(albumTitle);
		dest.writeString(type);
		dest.writeString(description);
		dest.writeString(whoisVisible);
		dest.writeString(thumbnailImgPath);
		dest.writeInt(object_id);
		dest.writeInt(albumSize);
		dest.writeInt(photoCount);
		dest.writeInt(videoCount);
		dest.writeString(person_id);
	}

	/**
	 * Album Class의 Parcel 생성자
	 */
	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		// Used by the platform to rebuild an Album from a Parcel through the Parcel constructor.
		public Album createFromParcel(Parcel in) {
			return new Album(in);
		}

		public Album[] newArray(int size) {
			return new Album[size];
		}
	};
}
