/*
 * Integer codes for the three supported social services and for the kinds of data fetched from
 * them, with getTypeName mapping a service code to its lowercase name.
 */
package com.obrorix.loadpic.sns.data;

public class SNSType 
{
	public static final int TYPE_COUNT = 3;
	
	public static final int TYPE_FACEBOOK = 0;
	public static final int TYPE_ME2DAY = 1;
	public static final int TYPE_CYWORLD = 2;
	
	public static final int DATA_FRIEND = 10;
	public static final int DATA_ALBUM = 11;
	public static final int DATA_PHOTO = 12;
	public static final int DATA_SEARCH = 13;
	
	
	public static String getTypeName(int type)
	{
		// Any code other than 0, 1 or 2 yields this empty string.
		String result = "";
		if(type == TYPE_FACEBOOK)
		{
			result = "facebook";
		}else if(type == TYPE_ME2DAY)
		{
			result = "me2day";
		}else if(type == TYPE_CYWORLD)
		{
			result = "cyworld";
		}
		return result;
	}
	

}
