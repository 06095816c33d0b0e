/*
 * Base list activity for paged lists that tracks whether the last row has been reached and whether
 * an append is under way. A subclass implements onEndList, which runs when any message reaches
 * EndHandler. setRefresh clears both flags, and onResume clears only the append flag.
 */
package com.obrorix.loadpic.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class PreloadListActivity extends ListActivity {

	private boolean isEndRow = false;
	private boolean isAppend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setEndRow()
	{
		isEndRow = true;
	}
	
	public boolean IsEndRow()
	{
		return isEndRow;
	}
	
	public boolean IsAppendList()
	{
		return isAppend;
	}
	
	public void setRefresh()
	{
		isEndRow = false;
		isAppend = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isAppend = false;
	}
	
	@Override
	public void onPause()
	{
		// Drops queued messages with what 100 so a pending onEndList does not run after the pause.
		EndHandler.removeMessages(100);
		System.gc();
		
		super.onPause();
	}
	
	public abstract void onEndList();
	
	public Handler EndHandler = new Handler( new Handler.Callback() {
        
		@Override
		public boolean handleMessage(Message msg) {
			onEndList();
			// The flag is set only after onEndList returns, so IsAppendList still reads false
			// inside the callback.
			isAppend = true;
			return false;
		}
    });
	
}
