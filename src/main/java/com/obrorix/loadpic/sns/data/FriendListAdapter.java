/*
 * Binds a list of Person records to friend-list rows, reusing recycled rows through a ViewWrapper
 * stored in each row's tag. Each row shows the person's name and a thumbnail fetched by
 * ImageDownloader, or a fallback drawable when no URL is set. Binding the last row signals the
 * owning activity through its EndHandler so it can fetch more, and setAppendData adds those
 * results to the same list and refreshes.
 */
package com.obrorix.loadpic.sns.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrorix.loadpic.FriendListActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.image.ImageDownloader;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter
{

	private FriendListActivity mContext;
	private ArrayList<Person> items;
	private ViewWrapper wrapper = null;
	private ImageDownloader imageDownload;
	
	public FriendListAdapter(FriendListActivity context,ArrayList<Person> items)
	{
		// The caller's list is kept by reference, so setAppendData grows that same list.
		this.items = items;
		mContext = context;
		imageDownload = new ImageDownloader();
	}
	
	public void setAppendData(ArrayList<Person> data)
	{
		items.addAll(data);
		notifyDataSetChanged();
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
	public long getItemId(int pos) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.friendlistitemformat,null);
			wrapper = new ViewWrapper(v);
			v.setTag(wrapper);
		}else 
		{
			// A recycled row already carries its wrapper in its tag, so the cached child lookups
			// are reused instead of searched again.
			wrapper = (ViewWrapper)v.getTag();
		}
		
		Person data = items.get(position);
		
		if(data != null)
		{
			// Reaching the last row asks the activity to load more
			if((getCount() - 1) == position && mContext.IsEndRow() == false)
			{
				// This is sent each time the last row is bound while IsEndRow() is false; with 20
				// items that is position 19.
				mContext.EndHandler.sendEmptyMessage(0);
			}
			ImageView img = wrapper.getFriendImage();
			TextView tv = wrapper.getNameTag();
			if(img != null)
			{
				// A null or empty URL falls back to the built-in drawable, so a recycled row does
				// not keep another person's picture in that case.
				if(data.getThumbNailUrl() != null && !data.getThumbNailUrl().equals(""))
				{
					imageDownload.download(data.getThumbNailUrl(), img);
				}else 
				{
					img.setImageResource(R.drawable.no_f);
				}
			}
			if(tv != null)
			{	
				tv.setText(data.getName());
			}
		}
		return v;
	}

	class ViewWrapper
	{
		private View baseView = null;
		private ImageView friendImg = null;
		private TextView nameTag = null;
		
		ViewWrapper(View base)
		{
			baseView = base;
		}
		
		public ImageView getFriendImage()
		{
			if(friendImg == null)
			{
				friendImg = (ImageView)baseView.findViewById(R.id.thumbNailFriend);
				
			}
			return friendImg;
		}
		
		public TextView getNameTag()
		{
			if(nameTag == null)
			{
				nameTag = (TextView)baseView.findViewById(R.id.txtFriendName);
			}
			return nameTag;
		}
	}
}
