/*
 * Holds one photo record: title, id, thumbnail URL, image path and size kept as strings, plus a
 * download-selection flag that starts false.
 */
package com.obrorix.loadpic.sns.data;

public class Photo 
{
	private String title;
	private String object_id;
	private String thumbNail;
	private String imgPath;
	private String imgWidth;
	private String imgHeight;
	private boolean downLoadChecked = false;

	public boolean getDownLoadChecked()
	{
		return downLoadChecked;
	}
	
	public void setDownLoadChecked(boolean downLoadChekd)
	{
		downLoadChecked = downLoadChekd;
	}
	
	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public String getThumbNail() 
	{
		return thumbNail;
	}
	
	public void setThumbNail(String thumbNail)
	{
		this.thumbNail = thumbNail;
	}
	
	public String getObject_id() 
	{
		return object_id;
	}
	
	public void setObject_id(String object_id)
	{
		// The id, image path, width and height setters turn null into an empty string, so those
		// getters return null only before their setter runs; title and thumbnail are stored as
		// given and may be null.
		this.object_id = ((object_id == null)?"":object_id);
	}
	
	public String getImgPath() 
	{
		return imgPath;
	}
	
	public void setImgPath(String imgPath)
	{
		this.imgPath = ((imgPath == null)?"":imgPath);
	}
	
	public String getImgWidth() 
	{
		return imgWidth;
	}
	
	public void setImgWidth(String imgWidth)
	{
		this.imgWidth = ((imgWidth == null)?"":imgWidth);
	}
	
	public String getImgHeight() 
	{
		return imgHeight;
	}
	
	public void setImgHeight(String imgHeight)
	{
		this.imgHeight = ((imgHeight == null)?"":imgHeight);
	}
	
}
