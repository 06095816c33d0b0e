/*
 * Shows the photos of one album in a paged grid and lets the user queue selected photos for
 * download. onCreate reads the service type and the Album from the intent, creates a loader,
 * requests the first page and binds to DownloadService. Each onDataResult posts a page to handler,
 * which creates the adapter or appends to it and sets isEndRow when the page is short. EndHandler
 * requests the next page and itemClickHandler toggles a photo's selection. The download button
 * hands the selected photos to the bound service on a worker thread, then clears the selection and
 * opens the download list.
 */
package com.obrorix.loadpic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrorix.loadpic.ads.AdsHelper;
import com.obrorix.loadpic.service.DownloadService;
import com.obrorix.loadpic.service.iServiceBind;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.FileData;
import com.obrorix.loadpic.sns.data.Photo;
import com.obrorix.loadpic.sns.data.PicGridViewAdapter;
import com.obrorix.loadpic.sns.data.PicGridViewAnim;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;

import java.util.ArrayList;
import java.util.List;

public class PicListActivity extends BaseActivity implements View.OnClickListener, ILoadEventListener {

	public static final int TYPE_GRID_MODE = 1000;
	public static final int TYPE_LIST_MODE = 2000;
	private TextView txtMainTitle;
	private ImageButton btnDownload;
	private Album targetAlbum;
	private AdsHelper helper;
	
	private GridView gridView;
	private PicGridViewAdapter picGridviewAdapter;
	
	private int type;
	private LoadWrapper dataLoader;
	private iServiceBind serviceController;
	
	/**
	 * Used both as the request size and to detect the last page: any page with a size other than
	 * 20 marks the end.
	 */
	private static final int PAGESIZE = 20;
	/**
	 * Read through IsEndRow. It becomes true once a page comes back short, empty or failed, and
	 * each successful result resets it before the page size is checked.
	 */
	private boolean isEndRow;
	/**
	 * Index of the next page to request.
	 */
	private int currentPage = 0;
	private boolean isRequest = false;
	
	
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {

			ArrayList<Photo> data = (ArrayList<Photo>) msg.obj;
			
			// Example: a page of 20 photos leaves paging open, while 7 photos, an empty list or
			// null mark the end.
			if (data == null || data.size() != PAGESIZE || data.size() == 0) {
				isEndRow = true;
			}
			
			
			// The first page creates the adapter; later pages are appended in the order they
			// arrive.
			if (picGridviewAdapter == null) {
				picGridviewAdapter = new PicGridViewAdapter(PicListActivity.this, data);
				gridView.setAdapter(picGridviewAdapter);
			}else{
				picGridviewAdapter.setAppendList(data);
			}

			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picview);
		isEndRow = false;

		gridView = (GridView) findViewById(R.id.picGridview);
		btnDownload = (ImageButton) findViewById(R.id.btn_download);
		btnDownload.setOnClickListener(this);

		Bundle data = getIntent().getExtras();

		if (data != null) {
			
			type = data.getInt("SNS_TYPE");
			targetAlbum = (Album) data.getParcelable("targetAlbum");
			
			try {
				dataLoader = LoadClass.CreateLoadClass(type);
				dataLoader.setOnLoadEventListener(this);
				dataLoader.registContext(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		txtMainTitle = (TextView) findViewById(R.id.title_Txt);
		txtMainTitle.setText(targetAlbum.getAlbumTitle());
		
		loadDataList();
		helper = new AdsHelper(this);
		
		// BIND_AUTO_CREATE starts the service if needed. serviceController stays null until
		// onServiceConnected runs, and until then the download button does nothing.
		Intent runIntent = new Intent(PicListActivity.this,DownloadService.class);
		bindService(runIntent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		// Releases the binding made in onCreate. The adapter's release is called before the
		// reference to it is dropped.
		unbindService(downloadServiceConnection);
			
		if (dataLoader != null) {
			dataLoader.unRegistContext();
			dataLoader.removeLoadEventListener();
		}
		if (picGridviewAdapter != null) {
			picGridviewAdapter.release();
			picGridviewAdapter = null;
		}
		if (helper != null) {
			helper.destroy();
		}
		if (gridView != null) {
			gridView.setOnItemClickListener(null);
		}

		super.onDestroy();
	}

	private void loadDataList() {
		showDialog(DLG_PROGRESS);
		if (dataLoader != null) {
			// Sends currentPage and then advances it: the first call requests page 0 and the next
			// EndHandler message requests page 1.
			dataLoader.LoadPhoto(targetAlbum, currentPage++, PAGESIZE);
		}

	}

	public Handler itemClickHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries the grid position and msg.obj may carry the cell view. The adapter
			// toggles the stored selection and returns the new state, which the view then shows.
			// Clearing msg.obj drops the view reference from the message.
			int pos = msg.what;
			if (picGridviewAdapter != null) {
				Photo item = (Photo) picGridviewAdapter.getItem(pos);
	
				if (item == null) {
					return false;
				}
				boolean isCheck = picGridviewAdapter.setCheckBox(pos);
				if (msg.obj != null) {
					((PicGridViewAnim)msg.obj).setCheckBox(isCheck);
				}
			}
			msg.obj = null;
			return false;
		}
	});
	
	
	/**
	 * Any message requests the next page; the message content is ignored.
	 */
	public Handler EndHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			loadDataList();
			return false;
		}
	});
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_download:
			if (picGridviewAdapter != null) {
				// With photos selected but no service connected yet, the click does nothing; with
				// none selected, a toast asks for a selection.
				if(picGridviewAdapter.getSelectCount() > 0){
					if(serviceController != null){
						
						showDialog(DLG_PROGRESS);
						reqDownloadItems(picGridviewAdapter.getSelectList());
						
					}
				}else{
					Toast.makeText(getApplicationContext(), "다운로드 대상을 선택 하셔야 합니다.", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Runs off the main thread because each photo costs a binder call plus a 100 ms pause, so ten
	 * photos take at least one second.
	 */
	private void reqDownloadItems(final List<Photo> items){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Read once: a disconnect sets the field to null while the loop runs.
				iServiceBind controller = serviceController;
				if(controller != null){
					
					for (Photo photo : items) {
						FileData data = new FileData();
						data.setSnsType(type);
						data.setThumbnailUrl(photo.getThumbNail());
						data.setDownloadUrl(photo.getImgPath());
						data.setAlbumName(targetAlbum.getAlbumTitle());
						try {
							// A RemoteException for one photo is printed and the loop goes on to
							// the next.
							controller.addFile(data);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Runs even when the service disconnected mid-loop, so selections are cleared and
				// the list screen opens regardless, unless the screen was left and destroyed.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					   if (picGridviewAdapter == null) {
						   return;
					   }
					   picGridviewAdapter.unCheckList();
					   dismissDialog(DLG_PROGRESS);
					   Intent intent = new Intent(PicListActivity.this, DownloadListActivity.class);
					   startActivity(intent);
					}
				});
				
				
			}
		}).start();
		
		
	}

	@Override
	public void onLoginResult(LoginEvent e) {

	}

	@Override
	public void onDataResult(LoadEvent e) {
		
		// The dialog is removed on every callback, and a failed result marks the end of paging.
		removeDialog(DLG_PROGRESS);
		if(e != null){
			if (e.IsSuccess()) {
				// Reset first so an earlier failure does not stop paging; an empty or null page
				// sets it back to true.
				isEndRow = false;
				@SuppressWarnings("unchecked")
				ArrayList<Photo> data = (ArrayList<Photo>)e.getLoadData();
				
				if(data == null || data.size() == 0){
					isEndRow = true;
				}
				handler.obtainMessage(1, data).sendToTarget();
			}else{
				
				isEndRow = true;
			}
			
		}

	}
	
	/**
	 * serviceController holds the binder interface only between connect and disconnect;
	 * reqDownloadItems reads it once per batch.
	 */
	private final ServiceConnection downloadServiceConnection = new ServiceConnection() {
		   public void onServiceDisconnected(ComponentName componentName) {
			   serviceController = null;
		   }
		   public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			   serviceController = iServiceBind.Stub.asInterface(iBinder);
		   }
	   };
	   
	   
	/**
	 * Gives code outside this class a public read of the end-of-paging flag.
	 */
	public boolean IsEndRow(){
		return isEndRow;
	}
	
}
