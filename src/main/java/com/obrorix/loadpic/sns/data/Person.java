package com.obrorix.loadpic.sns.data;

/**
 * A user of a service: the signed-in user or one of the friends.
 */
public class Person {
	/**
	 * Passed on as the "FRIEND_ID" extra; the thumbnail address is not passed.
	 */
	private String userID;
	private String name;
	private String thumbNailUrl;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbNailUrl() {
		return thumbNailUrl;
	}

	public void setThumbNailUrl(String thumbNailUrl) {
		this.thumbNailUrl = thumbNailUrl;
	}
}
