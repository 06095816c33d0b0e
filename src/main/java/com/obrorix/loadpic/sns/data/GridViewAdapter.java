/*
 * Feeds a grid or list of albums, each cell a GridViewAnim, with a synthetic "Friend" entry at
 * position 0 ahead of the caller's albums. getView reuses the recycled cell, sets its position for
 * tap reporting, and binds a frame, thumbnail and title. switchAdapter changes which layout newly
 * created cells inflate and requests a redraw.
 */
package com.obrorix.loadpic.sns.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrorix.loadpic.MainAlbumActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.image.ImageDownloader;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter 
{
	public static final int TYPE_GRID_MODE = 1000;
	public static final int TYPE_LIST_MODE = 2000;
	private MainAlbumActivity mContext;
	private ArrayList<Album> items;
	private GridViewAnim gridviewAnim = null;
	private Album friendList = null;
	private int viewMode = TYPE_GRID_MODE;
	private ImageDownloader imageDownload;
	
	public GridViewAdapter(MainAlbumActivity context,ArrayList<Album> items)
	{
		this.items = items;
		this.friendList = new Album();
		this.friendList.setAlbumTitle("Friend");
		// The Friend entry is inserted into the caller's own list, shifting every real album up by
		// one; building a second adapter on the same list inserts it again.
		this.items.add(0, friendList);
		mContext = context;
		imageDownload = new ImageDownloader();
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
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
			// Only freshly created cells pick their layout from viewMode; a recycled convertView
			// is reused as it is.
			switch(viewMode)
			{
				case TYPE_GRID_MODE:gridviewAnim = new GridViewAnim(mContext,R.layout.gridviewitemformat);break;
				case TYPE_LIST_MODE:gridviewAnim = new GridViewAnim(mContext,R.layout.listviewitemformat);break;
			}
		}else
		{
			gridviewAnim = (GridViewAnim)v;
		}
		
		// The position is set on every bind because recycled cells move between rows and report
		// this value when tapped.
		gridviewAnim.setPosition(position);
		Album data = items.get(position);
		
		if(data != null)
		{
			ImageView img = gridviewAnim.getFrameImage();
			ImageView thumb = gridviewAnim.getThumbNail();
			TextView tv = gridviewAnim.getNameTag();
			if(thumb != null)
			{
				// Position 0 is the fixed "Friend" entry
				if(position != 0)
				{
					if(data.getThumbnailImgPath() != null && !data.getThumbnailImgPath().equals(""))
					{
						img.setImageResource(R.drawable.frame);
						imageDownload.download(data.getThumbnailImgPath(), thumb);
					}else
					{
						// An album with no thumbnail path shows the no-photo frame and clears the
						// thumbnail so a recycled cell does not show a previous album's image.
						img.setImageResource(R.drawable.nonophoto);
						thumb.setImageDrawable(null);
					}
				}else
				{
					img.setImageResource(R.drawable.friend_icon);
					thumb.setImageDrawable(null);
				}
			}
			
			if(tv != null)
			{
				if(position == 0)
				{
					tv.setText("Friend");
				}else 
				{
					tv.setText(data.getAlbumTitle());
				}
			}
		}
		return gridviewAnim;
	}
	
	public void switchAdapter(int mViewMode)
	{
		viewMode = mViewMode;
		notifyDataSetChanged();
	}

}
