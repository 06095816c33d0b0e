package com.obrorix.loadpic.gallery.data;

import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.media.data.ImageInfoData;
import com.obrorix.loadpic.util.Trace;

import java.util.ArrayList;

/**
 * 한페이지에 해당하는 데이터를 관리하는 정보
 * 
 */
public class GalleryDataPoolInfo {
	
	private int firstPos = 0;
	private int lastPos = 0;
	private int count = 0;
	private int nPage = 0;
	private boolean endPage = false;
	private boolean firstPage = false;
	private int PAGE_SIZE = 500;
	private ArrayList<ImageInfoData> imageDataList;
	
	public GalleryDataPoolInfo(int page){
		Trace.Error("REQUEST PAGE :: "+ page);
		this.nPage = page;
		// With PAGE_SIZE 500, page 2 starts at global position 1000.
		firstPos = PAGE_SIZE * page;
		imageDataList = DBAdapter.getInstance().getDataPool(nPage, PAGE_SIZE);
		
		if(imageDataList != null)
		{
			// If the database returns null, firstPos, lastPos and count all stay 0, so
			// isExistsData is false for every position.
			lastPos = firstPos + imageDataList.size();
			count = imageDataList.size();
			
			if(nPage == 0)
			{
				firstPage = true;
			}
		}
	}
	
	public void clearData()
	{
		if(imageDataList != null)
		{
			imageDataList.clear();
		}
		
		imageDataList = null;
	}
	
	/**
	 * 해당 포지션에 해당하는  이미지 정보
	 * @param pos 이미지 순서
	 */
	public ImageInfoData getPositionData(int pos){
		ImageInfoData img = null;
		
		// The list holds this page's positions from firstPos on; firstPos moves down as items of
		// earlier pages are deleted, so pos 1203 on an unshifted page 2 maps to index 203.
		int index = pos - firstPos;
		// A short last page may hold fewer than 500 items, so an index past its size yields null.
		if(index < imageDataList.size()){
			img = imageDataList.get(index);
		}
		return img;
	}
	

	/**
	 * 해당위치에 해당하는 데이터 삭제
	 * @param pos
	 */
	public void removeData(int pos){
		// Unlike getPositionData, this has no size check; an index past the list end throws.
		imageDataList.remove(pos - firstPos);
		
		count--;
		lastPos--;
	}
	
	/**
	 * 한개이상의 아이템 삭제시 각 포지션 정보 설정
	 */
	public void setPositionDelete(){
		// Shifts this page one slot down when an item on an earlier page is deleted.
		firstPos--;
		lastPos--;
	}
	
	
	/**
	 * 해당 포지션에 대한 이미지 정보를 갖고있는지 여부
	 * @param pos
	 */
	public boolean isExistsData(int pos){
		if(firstPos <= pos && pos < lastPos ){
			return true;
		}else{
			return false;
		}
	}
	
	
	
	public int getFirstPos() {
		return firstPos;
	}

	public void setFirstPos(int first) {
		this.firstPos = first;
	}

	public int getLastPos() {
		return lastPos;
	}

	public void setLastPos(int last) {
		this.lastPos = last;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ImageInfoData getFirstData(){
		return imageDataList.get(0);
	}
	
	public ImageInfoData getLastData(){
		return imageDataList.get(imageDataList.size()-1);
	}
	
	public boolean isFillData(){
		// Only a full page that is not marked as the end counts as filled.
		if(count == PAGE_SIZE && endPage == false){
			return true;
		}else{
			return false;
		}
	}
	
	public int getPage(){
		return nPage;
	}
	
	public void setEndPage(boolean end){
		this.endPage = end;
	}
	
	public boolean isLastPage(){
		return this.endPage;
	}
	
	public boolean isFirstPage(){
		return firstPage;
	}
	
	
}
