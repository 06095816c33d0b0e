/*
 * Pages through the stored images one at a time, starting at the MOVE_POSITION extra, and falls
 * back to GalleryActivity when there is nothing to show. Page changes refresh currentImageData,
 * which the share and delete menu items act on. A delete goes through a confirm dialog, then
 * deleteHandler message 0 removes the page on the UI thread and tells a live gallery through its
 * static handler. Once that is done, message 1 redraws the pager and re-reads the current item.
 * The adapter can close the viewer by posting message 99.
 */
package com.obrorix.loadpic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obrorix.loadpic.ads.AdsHelper;
import com.obrorix.loadpic.gallery.GalleryInfoAdapter;
import com.obrorix.loadpic.media.data.ImageInfoData;
import com.obrorix.loadpic.util.DialogUtils;
import com.obrorix.loadpic.util.Trace;

import java.io.File;

public class GalleryInfoActivity extends Activity implements
		ViewPager.OnPageChangeListener {		
	
	/**
	 * Ids offset from Menu.FIRST: share is FIRST + 2 and delete FIRST + 1, matched in
	 * onMenuItemSelected.
	 */
	protected static final int MENU_SHARE = Menu.FIRST + 2;	//	menu를 눌렀을시 나타나는 항목.	
	protected static final int MENU_SETTING = Menu.FIRST;
	protected static final int MENU_DELETE = Menu.FIRST + 1;
	private static final int DLG_SEND_PROGRESS = 256;
	
	
	private ViewPager imageViewPager;
	private GalleryInfoAdapter imageAdapter;
	private ImageInfoData currentImageData;
	private boolean mIsControllerOn = false;
	private boolean mIsAnim = false;
	private AdsHelper adsHelper;

	/**
	 * Last orientation seen, set in onResume, so onConfigurationChanged refreshes the ad only on a
	 * real change.
	 */
	private int orientation;

	private ViewGroup rootFrame;
	
	private View titlebar;
	private Thread asycShareSenderThread;
	private String sendCaptionData;

	private boolean isDlgShow;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
						
		
		setContentView(R.layout.activity_gallery_info);
		
		imageViewPager = (ViewPager) findViewById(R.id.vPager);
		imageViewPager.setOnPageChangeListener(this);
		
		// Defaults to page 0 without an intent or extras; getInt also gives 0 when the key is
		// absent.
		int pos = 0;
		if (getIntent() != null) {
			Bundle data = getIntent().getExtras();
			if (data != null) {
				pos = data.getInt("MOVE_POSITION");
			}
		}
		// 이미지 뷰어 어레이 등록
		imageAdapter = new GalleryInfoAdapter(this, pos);
		imageAdapter.setActionHandler(adpaterActionHandler);
		imageViewPager.setAdapter(imageAdapter);
		// 타이틀 등록
		titleSetting();		

		rootFrame = (ViewGroup) findViewById(R.id.root_frame);

		asycShareSenderThread = new Thread();
		
		// titleSetting above read the pager's initial page; when pos differs, the pager reports
		// onPageSelected, which reads the selected page again.
		imageViewPager.setCurrentItem(pos);		
		
		
		// With no images the viewer hands back to the gallery, and the ad helper is only created
		// when there is something to show.
		if(imageAdapter.getCount()==0){		
			goGalleryActivity();
		}else
		{
			adsHelper = new AdsHelper(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		
		// For example, portrait to landscape refreshes the ad, while a change that leaves the
		// orientation the same does nothing.
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;			
			
			if (adsHelper != null) {				
				adsHelper.refresh(orientation);
			}
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	protected void onResume() {
		
		orientation = getResources().getConfiguration().orientation;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
			
		imageAdapter.release();
		
		if(adsHelper!=null){
			adsHelper.destroy();
			adsHelper = null;
		}
		
		super.onDestroy(); 
	}
	
	
	private Handler adpaterActionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {					
			
			// Message 99 from the adapter closes the viewer.
			if (msg.what == 99) {
				
				finish();
				
			}
			return false;
		}
	});

	@Override
	public void onPageScrollStateChanged(int arg0) {		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {		
		
	}

	@Override
	public void onPageSelected(int arg0) {		
		titleSetting();
	}
	
	/**
	 * A null item is only logged, so currentImageData keeps the last good value and share or
	 * delete still act on it.
	 */
	private void titleSetting() {

		ImageInfoData mImageInfo = imageAdapter.getCurrentItemData(imageViewPager.getCurrentItem());
		
		if (mImageInfo == null) {
			Trace.Error("NULL POINT ::: + " + imageViewPager.getCurrentItem());
		} else {
			// 만들어진 어댑터에서 데이터를 확인하고
			currentImageData = mImageInfo;
		}	
		
	}
	
	/**
	 * CLEAR_TOP drops any activities above an existing gallery in the task, and this viewer then
	 * finishes itself.
	 */
	private void goGalleryActivity() {
		Intent goIntent = new Intent(GalleryInfoActivity.this, GalleryActivity.class);
		goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		goIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(goIntent);
		finish();
	}
	
	/**
	 * The dialog's listener sends message 0 to deleteHandler, which starts the delete.
	 */
	private void selectItemDelete() {

		DialogUtils.confirmAlert(GalleryInfoActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.message_delete),
				getString(R.string.message_deleteconfirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						deleteHandler.sendEmptyMessage(0);
					}
				});
	}

	private Handler deleteHandler = new Handler(new Handler.Callback() {

		// Message 0 starts the delete, and message 1 redraws the pager afterwards.
		@Override
		public boolean handleMessage(Message msg) {
			
			// 삭제 화면을 보여주고
			if (msg.what == 0) {
				final Dialog dlg = DialogUtils.dlgProcess(GalleryInfoActivity.this, "Delete ...", false);
				dlg.show();
				// The path is taken before anything is removed, while currentImageData still names
				// the page being deleted.
				final File deletedFile = new File(currentImageData.getmLocalPath());
				
				// 데이터를 삭제한 후 삭제한 후 필요한것들을 한번에 갱신시켜준다.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						try
						{							
							// The pager reads its adapter on the UI thread, so the row is removed there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageAdapter.removeItem(imageViewPager.getCurrentItem()); // 갤러리 list 아이템 삭제
								}
							});
														
							// Null when no gallery is alive; then only this pager changes.
							if (GalleryActivity.galleryItemRemoveHandler != null){
								GalleryActivity.galleryItemRemoveHandler.obtainMessage(1, currentImageData).sendToTarget();
							}
							
						}finally{
							// In finally, so the progress dialog closes, message 1 is sent and the
							// scan is requested even if a step above throws.
							dlg.dismiss();
							deleteHandler.sendEmptyMessage(1);
							// The media scanner is asked to scan the deleted file so it leaves other
							// galleries.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deletedFile)));
						} 
					}
				}).start();

			} else if (msg.what == 1) {
				
				// After the removal the current index may point at a different image, so
				// currentImageData is read again.
				imageAdapter.notifyDataSetChanged();
				titleSetting();

			}
			return false;
		}
	});

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Order values 1 and 2 place share before delete.
		menu.add(0, MENU_SHARE,1, getString(R.string.menu_share)).setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, MENU_DELETE,2, getString(R.string.menu_delete)).setIcon(android.R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {	
		// 메뉴 선택 시
		int id = item.getItemId();

		switch (id) {

		case MENU_SHARE:
			// Sends the current image as a file URI typed image/jpeg through the system chooser.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(currentImageData.getmLocalPath())));
			sendIntent.setType("image/jpeg");
			startActivity(Intent.createChooser(sendIntent, "Share"));
			break;
		case MENU_DELETE:
			// 지우기를 눌렀을시
			selectItemDelete();
			break;
		default:
			break;
		}

		// The superclass call runs for every id, including those handled above.
		return super.onMenuItemSelected(featureId, item);
	}
	
}
