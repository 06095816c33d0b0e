/*
 * Lists the images recorded in the database. onCreate opens the database if needed and calls
 * runLoadThread, which reads every pooled record on a worker thread behind a progress dialog, then
 * on the UI thread either attaches a GalleryAdapter or closes the screen. A tapped row arrives as
 * message 3, and its id is turned into a database position off the UI thread. Message 4 then opens
 * GalleryInfoActivity at that position, and the static galleryItemRemoveHandler lets that viewer
 * remove rows here.
 */
package com.obrorix.loadpic;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrorix.loadpic.ads.AdsHelper;
import com.obrorix.loadpic.dialog.TransparentDialog;
import com.obrorix.loadpic.gallery.GalleryAdapter;
import com.obrorix.loadpic.gallery.view.ImageRowView;
import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.media.data.ImageInfoData;

import java.util.Vector;

public class GalleryActivity extends ListActivity implements AbsListView.RecyclerListener {
	
	public static final int DLG_PROGRESS = 100;

	/**
	 * Written by loadData on the worker thread and read on the UI thread only after loadData has
	 * returned.
	 */
	private Vector<ImageInfoData> dataList = null;
	private GalleryAdapter imageAdapter;
	private ListView imageListView;
	
	private TextView txtMainTitle;
	private AdsHelper adsHelper;

	private ImageInfoData selectImageData;
		
	/**
	 * Set in onCreate and cleared in onDestroy, so a null value tells other screens that no
	 * gallery is alive to update.
	 */
	public static Handler galleryItemRemoveHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		galleryItemRemoveHandler = itemRemoveHandler;

		// The database is opened once per process here, before loadData queries it.
		if (DBAdapter.IsOpenDB() == false) {
			DBAdapter.OpenDatabase(getApplicationContext());
		}

		// requestWindowFeature has to run before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wnd = getWindow();
		if (wnd != null) {
			wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.gallery_list);
		
		txtMainTitle = (TextView) findViewById(R.id.title_Txt);
		txtMainTitle.setText("Gallery");
		
		imageListView = getListView();
		imageListView.setRecyclerListener(this);
		
		adsHelper = new AdsHelper(this);		
		runLoadThread();
		
	}

	private void runLoadThread(){
		showDialog(DLG_PROGRESS);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				final boolean v  = loadData();				
				
				// When the activity is already finishing, the result is dropped and no view is
				// touched.
				if (!isFinishing()){
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							if(v){								
								imageAdapter = new GalleryAdapter(GalleryActivity.this, dataList);
								imageAdapter.setClickHandler(itemClickHandler); // set Handler
								imageListView.setAdapter(imageAdapter); // set ListView Adapter
							}else{
								// False means the database was empty or returned no rows, so the
								// user is told and the screen closes.
								Toast.makeText(getApplicationContext(), "Not Downloading...", Toast.LENGTH_LONG).show();
								finish();
							}
							// dismissDialog throws if the dialog is not managed by this activity;
							// that case is ignored.
							try {
								dismissDialog(DLG_PROGRESS);
							} catch (Exception e) {
							}
						}
					});
				}
			}			
		}).start();
	}	
	
	/**
	 * Returns true only when the count is above zero and the pool holds at least one record; with
	 * a count of 0 the pool is never fetched and dataList stays as it was.
	 */
	private boolean loadData(){
		boolean reValue = false;
		
		int size  = DBAdapter.getInstance().getCount();
		if (size > 0) {
			// 현재 다운로드된 이미지 가져오기
			dataList = DBAdapter.getInstance().getDataPoolAll();
			if (dataList != null &&  dataList.size() > 0) {				
				reValue = true;
			}
		}
		return reValue;
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
		
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		galleryItemRemoveHandler = null;
		
		if (imageAdapter != null) {
			imageAdapter.release();
		}
		
		if(adsHelper!=null)
		{
			adsHelper.destroy();
		}
		super.onDestroy();
	}

	// Handler
	private Handler itemClickHandler = new Handler(new Handler.Callback() {

		// Click handling is split in two: message 3 carries the tapped ImageInfoData, a worker
		// thread looks up its database position, and message 4 carries that position in arg1 back
		// to this handler.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 3) {
				selectImageData = (ImageInfoData) msg.obj;
				final long selectId = selectImageData.getmId();
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						int position = DBAdapter.getInstance().getPositionById(selectId);
						itemClickHandler.obtainMessage(4, position, 0).sendToTarget();
					}
				}).start();

				msg.obj = null;
			} else if (msg.what == 4) {

				Intent i = new Intent(GalleryActivity.this,	GalleryInfoActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				i.putExtra("MOVE_POSITION", msg.arg1);
				startActivity(i);
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}

	});
	
	private Handler itemRemoveHandler = new Handler(new Handler.Callback() {
		
		// Message 1 with an ImageInfoData object, posted by GalleryInfoActivity after a delete,
		// drops that row and redraws the list; before the adapter exists the message is ignored.
		@Override
		public boolean handleMessage(Message msg) {
			
			if (msg.what == 1){
				if (imageAdapter != null && msg.obj != null) {
					imageAdapter.removeItem((ImageInfoData)msg.obj);
					imageAdapter.notifyDataSetChanged();
				}
			}			
			return false;
		}
	});

	@Override
	public void onMovedToScrapHeap(View view) {
		
		// Recycled rows are cast to ImageRowView and asked to release what they hold before reuse.
		ImageRowView v = (ImageRowView) view;
		if (v != null) {
			v.release();
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dlg = null;
		switch (id) {
		case DLG_PROGRESS:
			dlg = dlgProgress();
			break;			
		}
		return dlg;
	}
	
	private Dialog dlgProgress()
	{
		Resources resources = getResources();
		TransparentDialog mProgressDialog = new TransparentDialog(
				GalleryActivity.this, resources.getDrawable(R.drawable.loading));
		return mProgressDialog;
	}
}
