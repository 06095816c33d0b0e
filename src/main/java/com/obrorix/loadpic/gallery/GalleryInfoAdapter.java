/*
 * Pager adapter that shows one GalleryImageInfoView per database row. The page count comes from
 * DBAdapter, and the row data sits in a pool of GalleryDataPoolInfo pages. A background task keeps
 * at most three pages around currentPosition, which instantiateItem updates each time it builds a
 * page. The task and removeItem change the shared pool under lockObj. removeItem deletes a row
 * from the database and from the pool, and release cancels the task and clears the pool and views.
 */
package com.obrorix.loadpic.gallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obrorix.loadpic.gallery.data.GalleryDataPoolInfo;
import com.obrorix.loadpic.gallery.view.GalleryImageInfoView;
import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.media.data.ImageInfoData;

import java.util.LinkedList;
import java.util.Vector;

public class GalleryInfoAdapter extends PagerAdapter {

	private Context 		mContext;
	private int				totalCount = 0;
	private int 			currentPosition;
	private LinkedList<GalleryDataPoolInfo> dataPool;
	private final Object 	lockObj = new Object();
	private DataPoollingThread		dataPoollingThread;
	private Vector<GalleryImageInfoView> viewSet;
	private Handler			actionHandler = null;

	private int PAGE_SIZE = 500;
	
	
	public GalleryInfoAdapter(Context context)
	{
		currentPosition = 0;
		mContext = context;
		
		init(0);
	}
	
	public GalleryInfoAdapter(Context context, int firstPos) {
		currentPosition = 0;
		mContext = context;
		
		init(firstPos);
	}

	public void setActionHandler(Handler handler)
	{
		actionHandler = handler;
	}
	private void init(int firstPos)
	{
		// A position maps to page position / PAGE_SIZE, so position 1234 falls on page 2.
		int page = firstPos / PAGE_SIZE;
		
		totalCount = DBAdapter.getInstance().getCount();
		// With no rows, the pool, view set and task stay null and getCount returns 0; removeItem
		// and getCurrentItemData check for the null pool.
		if (totalCount > 0)
		{
			dataPool = new LinkedList<GalleryDataPoolInfo>();
			dataPool.add( new GalleryDataPoolInfo(page) );
			viewSet			= new Vector<GalleryImageInfoView>();
			
			dataPoollingThread = new DataPoollingThread();
			// The task polls until release, so it runs on the pool and leaves the app's other
			// tasks their serial executor.
			dataPoollingThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
	}

	@Override
	public int getCount() {
		return totalCount;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Each page object is its view, so an identity comparison is enough.
		return (GalleryImageInfoView )v == (GalleryImageInfoView)obj;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		GalleryImageInfoView v = (GalleryImageInfoView)object;
		v.removeAllViews();
		container.removeView(v);
		
		// Keeps viewSet limited to attached views, so release touches only those.
		viewSet.remove(v);
	}
	
	public void removeItem(int pos)
	{
		GalleryDataPoolInfo removeData = null;
		
		if (dataPool != null)
		{
			boolean isFindRemove = false;
		
			// The pool is walked under lockObj, as the background task adds and evicts pages.
			synchronized (lockObj) {
			for(GalleryDataPoolInfo item : dataPool)
			{
				if (isFindRemove == false)
				{
					if (item.isExistsData(pos))
					{
						ImageInfoData info = item.getPositionData(pos);
						DBAdapter.getInstance().deleteRow(info);
						item.removeData(pos);
						// The count drops by one so getCount matches the database after the
						// delete.
						totalCount--;

						isFindRemove = true;
						
						// An emptied page is only noted here and is removed after the walk,
						// because removing it inside the for-each loop would break the LinkedList
						// iteration.
						if (item.getCount() == 0)
							removeData = item;
					}
				}
				else
				{
					// Each page after the one holding the deleted row is told through
					// setPositionDelete, since its positions come after the removed one.
					item.setPositionDelete();
				}
			}
			}
			
			if (removeData != null)
			{
				synchronized (lockObj) {
					removeData.clearData();
					dataPool.remove(removeData);
				}
				
				// Notify that every item has been removed
				if (dataPool.size() == 0 && actionHandler != null)
					actionHandler.sendEmptyMessage(99);
			}
		}
	}
	
	/**
	 * Returns the row at pos from whichever pooled page reports holding it, or null when none
	 * does.
	 */
	public ImageInfoData getCurrentItemData(int pos)
	{
		if (dataPool != null)
		{
			synchronized (lockObj) {
				for(GalleryDataPoolInfo item : dataPool)
				{
					if (item.isExistsData(pos))
						return item.getPositionData(pos);
				}
			}
		}
		
		return null;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		currentPosition = position;
		
		GalleryImageInfoView v = new GalleryImageInfoView(mContext);
		container.addView(v, 0);
		
		ImageInfoData data = getCurrentItemData(position);
		// Data can be null when no pooled page covers this position yet; the view is then added
		// empty.
		if (data != null)
			v.setImageData(data);
		
		viewSet.add(v);
		
		return v;
	}
	

	@Override
	public int getItemPosition(Object object) {
		// Reporting POSITION_NONE makes the pager destroy and rebuild every page on a data change,
		// so pages are refilled from the pool after removeItem.
		return POSITION_NONE;
	}
	
	public void release() 
	{
		// cancel(true) interrupts the sleeping task, whose catch leaves the loop; isCancelled also
		// ends it on the next pass.
		if (dataPoollingThread != null)
			dataPoollingThread.cancel(true);
		
		dataPoollingThread = null;
		
		if (dataPool != null)
		{
			for(GalleryDataPoolInfo item : dataPool)
			{
				item.clearData();
			}
			
			dataPool.clear();
		}
		
		dataPool = null;

		if (viewSet != null)
		{
			for(GalleryImageInfoView v : viewSet)
			{
				v.removeAllViews();
			}
			
			viewSet.clear();
		}
		
		viewSet = null;
	}
	

	// Keeps up to three pages loaded around the current position
	class DataPoollingThread extends AsyncTask<Integer, Integer, Boolean>
	{
		/**
		 * Declared volatile so a change made by setPause on another thread is seen by the polling
		 * loop.
		 */
		private volatile boolean isPause = false; 
		
		public DataPoollingThread()
		{
		}
		
		public void setPause(boolean pause) { isPause = pause; }
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			while(!isCancelled())
			{	
				if (isPause == false)
				{
					if (dataPool.isEmpty() == false)
					{
						// With a single page, the next page is appended once this one reports its
						// data filled, so the pool grows to two.
						if (dataPool.getFirst() == dataPool.getLast())
						{
							if (dataPool.getLast().isFillData() )
							{
								int page = dataPool.getLast().getPage();
								GalleryDataPoolInfo data = new GalleryDataPoolInfo(page + 1);

								synchronized (lockObj) {
									dataPool.addLast(data);
								}
							
							}
						}
						else if (dataPool.getFirst().isExistsData(currentPosition))
						{
							// When the position is in the first page, the page before it is added
							// in front unless this page reports it is the first; past three pages,
							// the last is evicted and cleared. For example, pages 4, 5, 6 with the
							// position in 4 become 3, 4, 5.
							if (dataPool.getFirst().isFirstPage() == false)
							{
								int page = dataPool.getFirst().getPage();
								GalleryDataPoolInfo data = new GalleryDataPoolInfo(page - 1);

								synchronized (lockObj) {
									dataPool.addFirst(data);
								
									if (dataPool.size() > 3)
									{
										GalleryDataPoolInfo removeData = dataPool.removeLast();
										removeData.clearData();
									}
								}
							}
						}
						else if (dataPool.getLast().isExistsData(currentPosition))
						{
							// This mirrors the branch above: pages 4, 5, 6 with the position in 6
							// become 5, 6, 7, and page 4 is cleared.
							if (dataPool.getLast().isLastPage() == false)
							{
								int page = dataPool.getLast().getPage();
								GalleryDataPoolInfo data = new GalleryDataPoolInfo(page + 1);
								synchronized (lockObj) {
									dataPool.addLast(data);
								
									if (dataPool.size() > 3)
									{
										GalleryDataPoolInfo removeData = dataPool.removeFirst();
										removeData.clearData();
									}
								}
							}
						}
					}
				}
				
				try {
					// The 10 ms pause keeps the loop from spinning, and an interrupt, such as one
					// from cancel(true), ends it.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
			}
			
			return false;
		}
	}
}
