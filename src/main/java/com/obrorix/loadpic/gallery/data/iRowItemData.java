package com.obrorix.loadpic.gallery.data;

/**
 * Gallery GridView에 나타낼 아이템뷰의 데이터 유형을 리턴인터페이스
 *  
 */
public interface iRowItemData {
	
	//아이템 Row에 보여질 아이템 유형을 리턴
	public int DataType();
	
	
}
