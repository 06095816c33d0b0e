/*
 * Binds a growing list of Photo items to PicGridViewAnim cells and tracks which positions the user
 * has selected. getView loads each thumbnail through ImageDownloader, shows a check mark on
 * selected positions, and asks PicListActivity for more data when the last cell is bound;
 * setAppendList then adds the results. Selection is held as positions in a sorted set, so
 * getSelectList returns photos in ascending position order. release empties and drops the list,
 * drawables and downloader cache, so it must be the last call.
 */
package com.obrorix.loadpic.sns.data;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrorix.loadpic.PicListActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.image.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class PicGridViewAdapter extends BaseAdapter 
{
	public static final int TYPE_GRID_MODE = 1000;
	public static final int TYPE_LIST_MODE = 2000;
	private PicListActivity mContext;
	private ArrayList<Photo> items;
	private PicGridViewAnim picGridviewAnim = null;
	private int viewMode = TYPE_GRID_MODE;
	private ImageDownloader imageDownload;
	private HashMap<Integer,Boolean> checkTable = new HashMap<Integer,Boolean>();
	/**
	 * Holds selected positions, not Photo objects; appending at the end keeps them valid because
	 * existing positions do not shift.
	 */
	private TreeSet<Integer> checkList;
	private Drawable checkDrawable;
	private Drawable noPhotoDrawable;
	
	public PicGridViewAdapter(PicListActivity context,ArrayList<Photo> items)
	{
		this.items = items;
		mContext = context;
		imageDownload = new ImageDownloader();
		checkList = new TreeSet<Integer>();
		// Both drawables are loaded once and shared by every cell that shows them.
		checkDrawable = mContext.getResources().getDrawable(R.drawable.m_box);
		noPhotoDrawable = mContext.getResources().getDrawable(R.drawable.no_photo);
	}
	
	public void setAppendList(ArrayList<Photo> list)
	{
		items.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
	}
	
	public void release()
	{
		if(checkList != null)
		{
			checkList.clear();
		}
		
		if(checkTable != null)
		{
			checkTable.clear();
		}
		
		noPhotoDrawable.setCallback(null);
		noPhotoDrawable = null;
		
		checkDrawable.setCallback(null);
		checkDrawable = null;
		
		if(items != null)
		{
			// items is the list the activity passed in, kept by reference, so clearing it here
			// empties the activity's list too.
			items.clear();
			items = null;
		}
		
		if(imageDownload != null)
		{
			imageDownload.clearCache();
			imageDownload.release();
		}
	}
	
	

	@Override
	public Object getItem(int pos) 
	{
		return (items != null)?items.get(pos):null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		if(v == null)
		{
			switch(viewMode)
			{
				case TYPE_GRID_MODE:picGridviewAnim = new PicGridViewAnim(mContext,R.layout.picgridviewitemformat);break;
				// Both view modes inflate the same layout.
				case TYPE_LIST_MODE:picGridviewAnim = new PicGridViewAnim(mContext,R.layout.picgridviewitemformat);break;
			}
		}else
		{
			picGridviewAnim = (PicGridViewAnim)v;
		}
		
		picGridviewAnim.setPosition(position);
		Photo data = items.get(position);
		
		if(data != null)
		{
			// Reaching the last cell asks the activity to load more
			if(getCount() - 1 == position  && mContext.IsEndRow() == false)
			{
				mContext.EndHandler.sendEmptyMessage(0);
			}

			ImageView img = picGridviewAnim.getPicImage();
			
			if(img != null)
			{
				// The thumbnail is downloaded when there is one; otherwise the no-photo image shows.
				if(data.getThumbNail() != null && data.getThumbNail().length() > 0)
				{
					imageDownload.download(data.getThumbNail(), img);
				}else
				{
					img.setImageDrawable(noPhotoDrawable);
				}
			}else
			{
				// 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext, "ImageView Error",0).show();
			}
			
			img = picGridviewAnim.getCheckBoxImage();
		
			// The check mark is set or cleared on every bind so a recycled cell shows the
			// selection of its new position.
			if(checkList.contains(position))
			{
				if(img != null)
				img.setImageDrawable(checkDrawable);
			}else
			{
				if(img != null)
				img.setImageDrawable(null);
			}
			
		}
		return picGridviewAnim;
	}
	
	public void switchAdapter(int mViewMode)
	{
		viewMode = mViewMode;
		notifyDataSetChanged();
	}
	
	// Toggles the selection of a position; returns true if it is now selected
	public boolean setCheckBox(int pos)
	{
		// Example: with {2, 7} selected, calling with 7 removes it and returns false, and calling
		// with 4 adds it and returns true. No redraw is requested here.
		Boolean flag = false;
		flag = checkList.contains(pos);
		if(flag)
		{
			checkList.remove(pos);	
		}else 
		{
			checkList.add(pos);
		}
		return flag.booleanValue()?false:true;
	}
	
	public void unCheckList()
	{
		checkList.clear();
		notifyDataSetChanged();
	}
	
	public ArrayList<Photo> getSelectList()
	{
		ArrayList<Photo> results = null;
		// With nothing selected this returns null rather than an empty list, so callers must check
		// for null.
		if(checkList.size() > 0)
		{
			results = new ArrayList<Photo>();
			for(Integer i : checkList)
			{
				results.add((Photo)getItem(i));
			}
		}
	
		return results;
	}
	
	public int getSelectCount()
	{
		return (checkList != null)?checkList.size():0;
	}

}
