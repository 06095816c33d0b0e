/*
 * A touch-animated album cell: it inflates the given layout into itself, offers cached lookups of
 * its frame, thumbnail and title views, and scales when touched. GridViewAdapter sets the cell's
 * row through setPosition on each bind. On ACTION_UP the inner handler posts that row as the what
 * code of a message to MainAlbumActivity's itemClickHandler.
 */
package com.obrorix.loadpic.sns.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrorix.loadpic.MainAlbumActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.util.Trace;

public class GridViewAnim extends FrameLayout 
{
	private MainAlbumActivity mContext;
	private ImageView frameImg;
	private ImageView thumbNailImg;
	private TextView nameTag;
	private Animation anim;
	private ClickEventHandler clickEventHandler;
	private int position;
	
	public GridViewAnim(MainAlbumActivity context,int resourceID) 
	{
		super(context);
		mContext = context;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(vi.inflate(resourceID,null));
		// One Animation instance is loaded per cell and reused for every touch; only its repeat
		// mode changes between press and release.
		anim = AnimationUtils.loadAnimation(mContext, R.anim.selection_scale_anim);
		clickEventHandler = new ClickEventHandler();
		setOnTouchListener(clickEventHandler);
	}
	
	public ImageView getFrameImage()
	{
		if(frameImg == null)
		{
			frameImg = this.findViewById(R.id.thumbNailFrame);
		}
		return frameImg;
	}
	
	public ImageView getThumbNail()
	{
		if(thumbNailImg == null)
		{
			thumbNailImg = this.findViewById(R.id.imgThumbNail);
		}
		return thumbNailImg;
	}
	
	public TextView getNameTag()
	{
		if(nameTag == null)
		{
			nameTag = this.findViewById(R.id.nameTag);
		}
		return nameTag;
	}
	
	
	public void setPosition(int pos)
	{
		position = pos;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	private class ClickEventHandler implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					anim.setRepeatMode(Animation.RESTART);
					v.startAnimation(anim);
					Trace.Error("Action Down");
				}
				break;
				case MotionEvent.ACTION_UP:
				{
					anim.setRepeatMode(Animation.REVERSE);
					v.startAnimation(anim);
					v.clearAnimation();
					// obtainMessage(int) fills only the what field, so the handler reads the
					// tapped row from msg.what; the cancel and outside cases below animate but
					// send nothing.
					mContext.itemClickHandler.obtainMessage(getPosition()).sendToTarget();
					Trace.Error("Action Up");
				}
				break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				{
					anim.setRepeatMode(Animation.REVERSE);
					v.startAnimation(anim);
					v.clearAnimation();
					Trace.Error("Action Outside,Cancel");
				}
				break;
			}
			// Returning true for every action keeps the rest of the gesture coming to this
			// listener, which the ACTION_UP branch relies on.
			return true;
		}
		
	}

}
