/*
 * Holds a bucket's id, name and path as the caller sets them; only the id can be read back.
 */
package com.obrorix.loadpic.media.data;

/**
 * One image bucket of the MediaStore.
 */
public class MediaFolder {
	private String id;
	private String name;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
