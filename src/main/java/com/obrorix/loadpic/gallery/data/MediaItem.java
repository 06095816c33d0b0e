/*
 * Holds one grid cell's fields (id, file path, name, key string, thumbnail Uri, row position and
 * the checked and bitmap-in-use flags) as plain getters and setters with no further logic or
 * validation.
 */
package com.obrorix.loadpic.gallery.data;

import android.net.Uri;

/**
 * Gallery Main GridView 아이템뷰에서 사용되는 클래스
 * Data Pool에 저장되는 클래스가 아님
 */
public class MediaItem {

	private long id;
	private String path; 
	private String name;
	private String uniqKey;
	private Uri thumbNailPath;
	private int position;
	//미디어아이템이 체크(선택)되었는지 여부
	private boolean checkItem=false;
	//비트맵을 사용하고 있는 여부
	private boolean useBitmap=false;
	
	/**
	 * @return the useBitmap
	 */
	public boolean isUseBitmap() {
		return useBitmap; 
	}

	/**
	 * @param useBitmap the useBitmap to set
	 */
	public void setUseBitmap(boolean useBitmap) {
		this.useBitmap = useBitmap;
	}
	
	public boolean isCheckItem() {
		return checkItem;
	}

	public void setCheckItem(boolean checkPos) {
		this.checkItem = checkPos;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Writes the same position field as setPosition, so either setter gives the same result for
	 * getPosition.
	 */
	public void setPositoin(int pos){
		position = pos;
	}

	public Uri getThumbNailPath() {
		return thumbNailPath;
	}

	public void setThumbNailPath(Uri thumbNailPath) {
		this.thumbNailPath = thumbNailPath;
	}

	public MediaItem(){
		
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getUniqKey() {
		return uniqKey;
	}
	public void setUniqKey(String uniqKey) {
		this.uniqKey = uniqKey;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	
	
}
