/*
 * A tappable album cell: it inflates the given layout into itself, looks up its frame image,
 * thumbnail and name label on first use, and plays a scale animation on touch. The adapter that
 * binds it stores the row index through setPosition. On finger release the inner touch handler
 * posts that index as the message code to the owning activity's itemClickHandler, so the position
 * must be set before the cell can be tapped.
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

import com.obrorix.loadpic.FriendMainAlbumActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.util.Trace;

public class FriendAlbumGridAnim extends FrameLayout 
{
	private FriendMainAlbumActivity mContext;
	private ImageView frameImg;
	private ImageView thumbNailImg;
	private TextView nameTag;
	private Animation anim;
	private ClickEventHandler clickEventHandler;
	private int position;
	
	public FriendAlbumGridAnim(FriendMainAlbumActivity context,int resourceID) 
	{
		super(context);
		mContext = context;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout becomes this frame's only child, so the findViewById lookups below
		// search inside it.
		addView(vi.inflate(resourceID,null));
		anim = AnimationUtils.loadAnimation(mContext, R.anim.selection_scale_anim);
		clickEventHandler = new ClickEventHandler();
		// Touches go to the inner handler, which returns true for every event, so this view
		// consumes the whole gesture.
		setOnTouchListener(clickEventHandler);
	}
	
	public ImageView getFrameImage()
	{
		// Each view is looked up once and cached; if the layout lacks the id the field stays null
		// and the lookup repeats on the next call.
		if(frameImg == null)
		{
			frameImg = this.findViewById(R.id.friendAlbumThumbNailFrame);
		}
		return frameImg;
	}
	
	public ImageView getThumbNail()
	{
		if(thumbNailImg == null)
		{
			thumbNailImg = this.findViewById(R.id.friendAlbumImgThumbNail);
		}
		return thumbNailImg;
	}
	
	public TextView getNameTag()
	{
		if(nameTag == null)
		{
			nameTag = this.findViewById(R.id.friendAlbumNameTag);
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
			return true;
		}
		
	}

}
