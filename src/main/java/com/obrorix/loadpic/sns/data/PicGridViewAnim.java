/*
 * A touch-animated photo cell that inflates a layout into itself and gives cached access to its
 * photo and check-mark image views. PicGridViewAdapter sets the cell's position on each bind. On
 * ACTION_UP the touch handler sends PicListActivity's itemClickHandler a message whose what is
 * that position and whose obj is this cell, so the handler can toggle the check mark directly
 * through setCheckBox.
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

import com.obrorix.loadpic.PicListActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.util.Trace;

public class PicGridViewAnim extends FrameLayout 
{
	private PicListActivity mContext;
	private ImageView picImage;
	private ImageView checkBoxImage;

	private Animation anim;
	private ClickEventHandler clickEventHandler;
	private int position;
	
	public PicGridViewAnim(PicListActivity context,int resourceID) 
	{
		super(context);
		mContext = context;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(vi.inflate(resourceID,null));
		anim = AnimationUtils.loadAnimation(mContext, R.anim.selection_scale_anim);
		clickEventHandler = new ClickEventHandler();
		setOnTouchListener(clickEventHandler);
	}
	
	public ImageView getPicImage()
	{
		if(picImage == null)
		{
			picImage = this.findViewById(R.id.picImage);
		}
		return picImage;
	}
	
	public ImageView getCheckBoxImage()
	{
		if(checkBoxImage == null)
		{
			checkBoxImage = this.findViewById(R.id.checkBoxImage);
		}
		return checkBoxImage;
	}
	
	public void setCheckBox(boolean isChecked)
	{
		if(isChecked)
		{
			// The check drawable is loaded from resources on each call rather than shared with the
			// adapter; getCheckBoxImage must find the view or this call throws.
			getCheckBoxImage().setImageDrawable(mContext.getResources().getDrawable(R.drawable.m_box));
		}else 
		{
			getCheckBoxImage().setImageDrawable(null);
		}
		// invalidate asks for a redraw of this cell only, without rebinding through the adapter.
		this.invalidate();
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
					// PicGridViewAnim.this is the outer cell; it is the same object as v because
					// the listener is set on this cell.
					mContext.itemClickHandler.obtainMessage(getPosition(),PicGridViewAnim.this).sendToTarget();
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
