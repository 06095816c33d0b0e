/*
 * Lays a vector of images out as list rows of four, each shown by an ImageRowView that gets the
 * sublist for its row. listCount caches the vector's size and drives both the row count and the
 * slicing, so removeItem refreshes it after a successful removal. Created row views are kept so
 * release can destroy them, and clicks reach the handler given to setClickHandler through
 * setClickItem.
 */
package com.obrorix.loadpic.gallery;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrorix.loadpic.gallery.view.ImageRowView;
import com.obrorix.loadpic.media.data.ImageInfoData;
import com.obrorix.loadpic.util.Trace;

import java.util.LinkedList;
import java.util.Vector;

public class GalleryAdapter extends BaseAdapter {
	
	private Context				mContext;
	private int 				listCount;
	private LinkedList<ImageRowView>	mRowViewList;
	private Vector<ImageInfoData>			imageDataList;	
	private Handler				itemClickEventHandler = null;
	
	public static final int ROW_COLUMN_COUNT = 4;
	
	public GalleryAdapter(Context context, Vector<ImageInfoData> list)
	{
		mContext	= context;
		mRowViewList = new LinkedList<ImageRowView>();
		imageDataList = list;
		listCount = list.size();
	}
	
	public void setClickHandler(Handler handler)
	{
		itemClickEventHandler = handler;
	}

	@Override
	public int getCount() {
		// Rounds up: 10 images give 10 / 4 = 2 full rows, plus one row for the remainder of 2, so
		// 3 rows.
		int gCount = listCount / ROW_COLUMN_COUNT;
		if (listCount % ROW_COLUMN_COUNT != 0)
			gCount++;
		
		return gCount;
	}

	@Override
	public Object getItem(int position) {
		// A row's item is its images, the same sublist that getView shows.
		int first = position * ROW_COLUMN_COUNT;
		return imageDataList.subList(first, Math.min(first + ROW_COLUMN_COUNT, listCount));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageRowView v;
		
		if( convertView == null )
		{
			v = new ImageRowView(mContext);
			v.setParentAdapter(this);
			// Only newly created views are recorded, so release destroys each view once.
			mRowViewList.add(v);
		}
		else
		{
			v = (ImageRowView)convertView;
		}
		int itemCnt = listCount;
		int rowPos	= position;
		
		int first	= rowPos * ROW_COLUMN_COUNT;
		// Clamps the last row: with 10 images, row 2 spans 8 to min(12, 10) = 10, so it holds two
		// images.
		int last	= Math.min(first + ROW_COLUMN_COUNT, itemCnt );
		
		
		Trace.Error("POSitioN : " + position + " FIRST: " + first + " LAST:" + last );
		
		
		// A recycled view still holds another row's images, so it is cleared before the new
		// sublist is set.
		v.release();
		v.setRowData(imageDataList.subList(first, last));
		
		return v;
	}
	public void release()
	{
		if (mRowViewList != null)
		{
			for(ImageRowView v : mRowViewList)
			{
				v.destroy();
			}
		}
		
		if (mRowViewList != null)
			mRowViewList.clear();
		
		// The adapter holds the caller's vector itself, so this clears that vector too.
		if (imageDataList != null)
			imageDataList.clear();
	}
	
	public void removeItem(ImageInfoData data)
	{
		ImageInfoData findItem = null;
		
		// Matches on getmId and stops at the first match.
		for (ImageInfoData info : imageDataList)
		{
			if (info.getmId() == data.getmId())
			{
				findItem = info;
				
				break;
			}
		}
		
		if (findItem != null)
		{
			if (imageDataList.remove(findItem))
			{
				listCount = imageDataList.size();
			}
		}
	}
	
	public void setClickItem(ImageInfoData data)
	{
		// Sends what 3 with the clicked image; setClickHandler must have run first, because the
		// handler field starts null.
		itemClickEventHandler.obtainMessage(3, data).sendToTarget();
	}
}
