/*
 * Runs queued image downloads one at a time in an Android service, showing progress in a
 * status-bar notification and reporting it to a bound client. Clients call the binder stub to add,
 * delete, retry, pause or clear files; each file goes into both a display list and a pending
 * queue, guarded by a shared lock. A runnable on the main looper polls the queue and hands the
 * next file to an AsyncTask. The task fetches a thumbnail, streams the file over HTTP into a temp
 * file, then moves it to the save folder and records it in the database. The task reports
 * progress, completion, cancellation and errors as messages to a main-thread handler, which
 * updates the list entry, the notification and the first registered callback, and drops the task
 * so polling can start the next file. A CPU wake lock and a Wi-Fi lock are held from creation
 * until destruction.
 */
package com.obrorix.loadpic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.obrorix.loadpic.DownloadListActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.image.ImageDownloader;
import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.sns.data.FileData;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.util.SharedVariable;
import com.obrorix.loadpic.util.Trace;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class DownloadService extends Service {
	/**
	 * Both the in-progress and the completion notification are posted under this one ID, so each
	 * replaces the other and hideNotification cancels whichever is shown.
	 */
	private static final int NOTIFICATION_ID = 0x9020;
	/**
	 * Keeps the polling runnable re-posting itself; onDestroy sets it false.
	 */
	private boolean isRunProcess = false;
	/**
	 * Holds the in-progress notification built by showNotification; setRemoteViewProgress re-posts
	 * this object after each progress update.
	 */
	private Notification notify;
	private NotificationManager mNotificationManager;
	private RemoteViews mStatusView;
	private Bitmap notifyStatusImage;
	/**
	 * downloadFiles is the list the client sees and indexes into, and downloadQue holds the same
	 * FileData objects still waiting to start. Both are created in onCreate, changed under lockObj
	 * by the binder calls and set to null in onDestroy.
	 */
	private ArrayList<FileData> downloadFiles;
	private LinkedList<FileData> downloadQue;
	/**
	 * Callbacks registered through the binder; fileModeChanged and the progress branch of
	 * callbackHandler notify only the item at broadcast position 0.
	 */
	final RemoteCallbackList<IProgressCallback> mCallbacks = new RemoteCallbackList<IProgressCallback>();
	/**
	 * Position in downloadFiles of the file now downloading, or -1 when none; deleteFile, clear
	 * and the completion message keep it in step with the list.
	 */
	private int downloadFileIndex = -1;
	private Handler progressHandler;

	private static final String SERVICE_STOP_ACTION = "com.obrorix.loadpic.service.action.SERVICE_STOP";

	private PowerManager.WakeLock mWakeLock = null;
	private WifiManager.WifiLock mWifiLock = null;
	private FiledownloadTask downloadTaskObj = null;
	/**
	 * isAcitivyBind gates every callback notification, and isDownloading is read by the polling
	 * runnable; both are written from the main thread and from binder stub calls.
	 */
	private volatile boolean isAcitivyBind = false;
	private volatile boolean isDownloading = false;
	/**
	 * Turns a message's what value into a notification progress update on the main looper, where
	 * the service is created.
	 */
	private Handler progressBarhandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			DownloadService.this.setRemoteViewProgress(msg.what);
			return false;
		}
	});

	/**
	 * Static, so it is shared by every instance of the service; it guards the list and queue
	 * between binder calls, the polling runnable and the completion handler.
	 */
	private static final Object lockObj = new Object();

	/**
	 * Creates each lock on first use, then acquires both: the partial wake lock keeps the CPU
	 * running with the screen off and the Wi-Fi lock keeps the radio on, so a transfer can go on
	 * while the device sleeps. Called once, from onCreate.
	 */
	private synchronized void setWakeUp() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "loadPicCPULock");
		}
		mWakeLock.acquire();

		if (mWifiLock == null) {
			WifiManager localwifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			mWifiLock = localwifiManager.createWifiLock("loadPicCPULock");
		}
		mWifiLock.acquire();
	}

	/**
	 * Releases the Wi-Fi lock before the wake lock and nulls each, so a later setWakeUp would
	 * create fresh ones. An exception from a release is printed; if it comes from the Wi-Fi lock,
	 * the wake lock is not released.
	 */
	private synchronized void setReleaseWake() {
		try {
			if (mWifiLock != null) {
				mWifiLock.release();
				mWifiLock = null;
			}
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		// The list is created under the lock because binder calls read and change it under the
		// same lock.
		synchronized(lockObj) {
			downloadFiles = new ArrayList<FileData>();
		}
		downloadQue = new LinkedList<FileData>();

		progressHandler = new Handler();
		this.isRunProcess = true;
		progressHandler.postDelayed(rundownloadProcess, 1000);

		Trace.Error("download Service CREATE !!!!");

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICE_STOP_ACTION);
		// Registered here and unregistered in onDestroy; mIntentReceiver calls stopSelf on
		// SERVICE_STOP_ACTION.
		registerReceiver(mIntentReceiver, commandFilter);
		this.setWakeUp();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mStatusView = new RemoteViews(this.getPackageName(), R.layout.status_bar_loadpic);

		// The database stays open for the life of the service: the download task inserts a row
		// after each successful file, and onDestroy closes it.
		DBAdapter.OpenDatabase(this.getApplicationContext());
	}

	/**
	 * The bitmap is detached from the remote view before it is recycled, so the view no longer
	 * refers to a recycled bitmap. mStatusView is then dropped and must be rebuilt before the next
	 * setRemoteViewContent.
	 */
	private void viewResourceClear() {
		if (this.mStatusView != null) {
			this.mStatusView.setImageViewBitmap(R.id.thumbnailDownLoad, null);
			if (this.notifyStatusImage != null) {
				if (!this.notifyStatusImage.isRecycled()) {
					this.notifyStatusImage.recycle();
				}
				this.notifyStatusImage = null;
			}
			this.mStatusView.removeAllViews(R.id.status_view_layout);
		}
		this.mStatusView = null;
	}

	/**
	 * Builds an ongoing notification for the file about to download: flag 0x02 is
	 * Notification.FLAG_ONGOING_EVENT, so the user cannot swipe it away. It is kept in the field
	 * notify so later progress updates can re-post it with new view values.
	 */
	private void showNotification(FileData data) {
		if (this.notify != null)
			hideNotification();

		this.viewResourceClear();
		notify = new Notification(R.drawable.icon, "Downloading ...", System.currentTimeMillis());

		this.mStatusView = new RemoteViews(this.getPackageName(), R.layout.status_bar_loadpic);

		this.setRemoteViewContent(data, 1);
		this.notify.contentView = this.mStatusView;
		Intent iDownload = new Intent("CLICK");
		notify.flags = 0x02;
		notify.contentIntent = PendingIntent.getActivity(this, 0, iDownload, 0);
		mNotificationManager.notify(NOTIFICATION_ID, notify);
	}

	/**
	 * The notification here is a local variable, so the field notify still refers to the last
	 * in-progress notification. Tapping it cancels it and opens DownloadListActivity, bringing an
	 * existing instance to the top instead of stacking a new one. FLAG_UPDATE_CURRENT refreshes
	 * any pending intent that already exists for request code 0.
	 */
	private void showCompleteNotification(FileData data) {
		if (this.notify != null) {
			hideNotification();
		}

		this.viewResourceClear();
		Notification notify = new Notification(R.drawable.icon, "loadPic Download Complete", System.currentTimeMillis());

		mStatusView = new RemoteViews(this.getPackageName(), R.layout.status_bar_complete);

		this.setRemoteViewContent(data, 2);
		notify.contentView = mStatusView;

		notify.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		Intent im = new Intent();
		im.setComponent(new ComponentName(getApplicationContext(), DownloadListActivity.class));
		im.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, im, PendingIntent.FLAG_UPDATE_CURRENT);
		notify.contentIntent = contentIntent;

		mNotificationManager.notify(NOTIFICATION_ID, notify);
	}

	private void hideNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Replaces the thumbnail, recycling the previous bitmap after detaching it, and falls back to
	 * the no_image drawable when no bitmap was loaded. Type 1 fills the in-progress layout with
	 * the SNS type, the album name and a zero progress. Type 2 writes the completion message, and
	 * any other value writes the failure message. Does nothing while mStatusView is null.
	 */
	private void setRemoteViewContent(FileData data, int type) {
		if (mStatusView != null) {
			if (this.notifyStatusImage != null) {
				mStatusView.setImageViewBitmap(R.id.thumbnailDownLoad, null);
				if (!this.notifyStatusImage.isRecycled()) {
					this.notifyStatusImage.recycle();
				}
				this.notifyStatusImage = null;
			}

			this.notifyStatusImage = this.getStatusbarImage(data);
			if (this.notifyStatusImage != null) {
				mStatusView.setImageViewBitmap(R.id.thumbnailDownLoad, this.notifyStatusImage);
			} else {
				mStatusView.setImageViewResource(R.id.thumbnailDownLoad, R.drawable.no_image);
			}

			if (type == 1) {
				mStatusView.setTextViewText(R.id.snsType_albumName,
						String.format("%s > %s", SNSType.getTypeName(data.getSnsType()), data.getAlbumName()));
				mStatusView.setProgressBar(R.id.proDownLoad, 100, 0, false);
				mStatusView.setTextViewText(R.id.percentDownLoad, "0%");
			} else if (type == 2) {
				mStatusView.setTextViewText(R.id.status_message, "다운로드 완료");
			} else {
				mStatusView.setTextViewText(R.id.status_message, "다운로드 실패");
			}
		}
	}

	/**
	 * Sets the bar to progress out of 100 and the text to the number and a percent sign, so 25
	 * becomes "25 %". It then re-posts the field notify under the same ID; any exception from the
	 * update is swallowed.
	 */
	private void setRemoteViewProgress(int progress) {
		Trace.Error("DOWNLOAD FILE PROGRESS ::: " + progress);
		if (this.mStatusView != null) {
			try {
				this.mStatusView.setProgressBar(R.id.proDownLoad, 100, progress, false);
				this.mStatusView.setTextViewText(R.id.percentDownLoad, new StringBuilder().append(String.format("%d", progress)).append(" %").toString());
				this.mNotificationManager.notify(NOTIFICATION_ID, notify);
			} catch(Exception e) {
				;
			}
		}
	}

	/**
	 * Teardown order: database closed, notification cancelled, polling stopped, running task
	 * interrupted and flagged, lists emptied and nulled, bitmap recycled, receiver unregistered,
	 * locks released.
	 */
	@Override
	public void onDestroy() {
		DBAdapter.CloseDatabase();
		this.hideNotification();

		Trace.Error("download Service DESTROY !!!!");
		this.isRunProcess = false; 
		if (this.progressHandler != null) {
			this.progressHandler.removeCallbacks(this.rundownloadProcess);
		}

		if (this.downloadTaskObj != null) {
			this.downloadTaskObj.cancel(true);
			this.downloadTaskObj.setStop();
			this.downloadTaskObj = null;
		}

		// Once these are null, callbackHandler's null check turns any message the cancelled task
		// still posts into a no-op, and the polling runnable finds no queue.
		synchronized (lockObj) {
			this.downloadFiles.clear();
			this.downloadFiles = null;
			this.downloadQue.clear();
			this.downloadQue = null;
		}
		if (this.notifyStatusImage != null) {
			if (!this.notifyStatusImage.isRecycled()) {
				this.notifyStatusImage.recycle();
			}
			this.notifyStatusImage = null;
		}
		unregisterReceiver(mIntentReceiver);
		this.setReleaseWake();
	}

	/**
	 * Marks a client as bound before it registers a callback; only unregisterCallback clears the
	 * flag.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		this.isAcitivyBind = true;
		return mBinder;
	}

	private void fileModeChanged(String mode) {
		this.fileModeChanged(this.downloadFileIndex, mode);
	}

	/**
	 * Sets the entry's mode and tells the first registered callback that the file at index changed
	 * to mode; both steps are skipped while no client is bound. An exception from the callback is
	 * printed, and the broadcast is still finished.
	 */
	private void fileModeChanged(int index, String mode) {
		if (this.isAcitivyBind) {
			// The list entry's mode is updated only while an activity is bound and the index is in
			// range. A delete or a completion is not set on the entry because the entry is already
			// gone, and the index now belongs to the entry after it.
			if ((this.downloadFiles.size() > index) && !mode.equals("delete") && !mode.equals("complete")) {
				this.downloadFiles.get(index).setMode(mode);
			}

			if (this.mCallbacks != null) {
				this.mCallbacks.beginBroadcast();
				try {
					if (this.mCallbacks.getBroadcastItem(0) != null) {
						this.mCallbacks.getBroadcastItem(0).modeChanged(index, mode);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				this.mCallbacks.finishBroadcast();
			}
		}
	}

	/**
	 * Matches by file key, not by name: a linear scan returns the first index whose key equals
	 * key, or -1 when the list is null or has no match. Keys come from the clock in milliseconds,
	 * so two files added within the same millisecond share a key and the earlier one wins.
	 */
	private int getFindFileByName(long key) {
		int index = -1;
		if (this.downloadFiles != null) {
			final int cnt = this.downloadFiles.size();
			for(int i=0; i<cnt; i++) {
				if (this.downloadFiles.get(i).getFileKey() == key) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Called from the polling runnable under lockObj on the main looper. The file is looked up by
	 * key rather than by a stored position, since deletes may have shifted the list after it was
	 * queued; if no entry has the key, nothing starts and the file is not re-queued.
	 */
	private void downloadProcess(FileData info) {
		if (info != null) {
			int readyIndex = this.getFindFileByName(info.getFileKey());

			if (readyIndex != -1) {
				this.isDownloading = true;
				this.downloadFiles.get(readyIndex).setMode("download");
				downloadData data = new downloadData();
				try {
					// If the temp file cannot be created, localPath stays null, the task's new
					// File(null) throws, and the file ends with an error message.
					data.localPath = File.createTempFile("IMG", "", new File(SharedVariable.getTempPath())).getPath();
				} catch(IOException e) {
					;
				}
				data.remotePath = info.getDownloadUrl();
				data.index = readyIndex;
				data.fileKey = Long.toString(info.getFileKey());
				data.snsType = Integer.toString(info.getSnsType());
				data.thumbnail = info.getThumbnailUrl();

				// Set before the task starts so its progress messages update this entry.
				this.downloadFileIndex = readyIndex;

				// The runnable only calls here once downloadTaskObj is null, so this normally
				// finds nothing to cancel.
				if (this.downloadTaskObj != null) {
					this.downloadTaskObj.cancel(true);
					this.downloadTaskObj = null;
				}
				this.showNotification(info);
				this.downloadTaskObj = new FiledownloadTask();
				this.downloadTaskObj.execute(data);
				this.fileModeChanged(readyIndex, "download");
			}
		}
	}

	// Polls the queue and starts the next download when none is running
	private Runnable rundownloadProcess = new Runnable() {
		public void run() {  
			// This runs on the main looper every 500 ms after a first delay of 1000 ms. It takes
			// at most one file per tick, and only while no download is flagged as running and the
			// last task's end has been handled, which drops the task.
			synchronized(lockObj) {
				if ((DownloadService.this.downloadQue != null) && !DownloadService.this.downloadQue.isEmpty()) {
					try {
						if (!DownloadService.this.isDownloading && (DownloadService.this.downloadTaskObj == null)) {
							// removeFirst takes the head of the queue, so a retried file, put
							// there by addFirst, runs before files queued earlier.
							DownloadService.this.downloadProcess(DownloadService.this.downloadQue.removeFirst());
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}}
			if (DownloadService.this.isRunProcess) {
				DownloadService.this.progressHandler.postDelayed(DownloadService.this.rundownloadProcess, 500);
			}
		}
	};

	/**
	 * Stub methods run on the calling thread, which is a binder thread when the client is in
	 * another process; addFile, clear, deleteFile and retry therefore change the queue under
	 * lockObj.
	 */
	private final iServiceBind.Stub mBinder = new iServiceBind.Stub() {
		@Override
		public void registerCallback(IProgressCallback cb) {
			if (cb != null) {
				DownloadService.this.mCallbacks.register(cb);
			}
			DownloadService.this.isAcitivyBind = true;
		}

		@Override
		public void unregisterCallback(IProgressCallback cb) {
			if (cb != null) {
				DownloadService.this.mCallbacks.unregister(cb);
			}
			DownloadService.this.isAcitivyBind = false;
		}

		@Override
		public void addFile(FileData file) throws RemoteException {
			// The key is the current time in milliseconds: downloadProcess finds the entry by it,
			// and the task names the thumbnail and saved file <key>.jpg.
			final long key = Calendar.getInstance().getTimeInMillis();
			file.setFileKey(key);
			synchronized(lockObj) {
				DownloadService.this.downloadFiles.add(file);
				// The same object goes into both collections, so a mode or progress set through
				// the list is seen on the queued file.
				DownloadService.this.downloadQue.addLast(file);
			}
		}

		@Override
		public void clear() throws RemoteException {
			synchronized(lockObj) {
				DownloadService.this.downloadFiles.clear();
				DownloadService.this.downloadQue.clear();
				DownloadService.this.downloadFileIndex = -1;
			}
		}

		@Override
		public void deleteFile(int index) throws RemoteException {
			synchronized (lockObj) {
				// Removing by index shifts later entries, and the queue loses the same object, so
				// the file will not start after it is deleted. The running entry's index moves up
				// with them, or is gone if the running entry itself is deleted.
				FileData data = DownloadService.this.downloadFiles.remove(index);
				DownloadService.this.downloadQue.remove(data);
				if (index < DownloadService.this.downloadFileIndex) {
					DownloadService.this.downloadFileIndex--;
				} else if (index == DownloadService.this.downloadFileIndex) {
					DownloadService.this.downloadFileIndex = -1;
				}
			}
			DownloadService.this.fileModeChanged(index, "delete");
		}

		@Override
		public void cancel(int index) throws RemoteException {
			if (DownloadService.this.downloadTaskObj != null) {
				DownloadService.this.downloadTaskObj.cancel(true);
				DownloadService.this.downloadTaskObj.setStop();
			}
			DownloadService.this.fileModeChanged(index, "pause");
		}

		@Override
		public void retry(int index) throws RemoteException {
			FileData file = DownloadService.this.downloadFiles.get(index);

			final long key = Calendar.getInstance().getTimeInMillis();
			file.setFileKey(key);

			DownloadService.this.fileModeChanged(index, "retry");
			synchronized(lockObj) {
				DownloadService.this.downloadQue.addFirst(file);
			}
		}

		@Override
		public List getProcessQueue() throws RemoteException {
			return DownloadService.this.downloadFiles;
		}

		@Override
		public void stop(int index) throws RemoteException {
			if (DownloadService.this.downloadTaskObj != null) {
				DownloadService.this.downloadTaskObj.cancel(true);
				DownloadService.this.downloadTaskObj.setStop();
			}

			DownloadService.this.fileModeChanged(index, "pause");
		}

		@Override
		public int getCurrentIndex() throws RemoteException {
			return DownloadService.this.downloadFileIndex;
		}
	};

	/**
	 * Handles the task's messages on the main looper: what 1 carries a percent in arg1, 2 means
	 * complete, 3 cancelled and 4 error. All are ignored while the list is empty or no file is
	 * current. Apart from a handled progress message, each message then sets downloadTaskObj to
	 * null, which lets the polling runnable start the next file.
	 */
	private Handler callbackHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if ((DownloadService.this.downloadFiles != null)) {
					if ((DownloadService.this.downloadFiles.size() > 0) && 
							(DownloadService.this.downloadFileIndex != -1)) {
						if (msg.what == 1) { // in progress
							int percent = msg.arg1;

							// The callback hears progress only while a client is bound; the entry
							// and the notification are updated either way.
							if (DownloadService.this.isAcitivyBind && (DownloadService.this.mCallbacks != null)) {
								DownloadService.this.mCallbacks.beginBroadcast();
								try{
									if (DownloadService.this.mCallbacks.getBroadcastItem(0) != null) {
										DownloadService.this.mCallbacks.getBroadcastItem(0).progressChanged(percent);
									}
								} catch(Exception e) {
									e.printStackTrace();
								} 
								DownloadService.this.mCallbacks.finishBroadcast();
							}
							DownloadService.this.downloadFiles.get(DownloadService.this.downloadFileIndex).setProgress(percent);
							DownloadService.this.setRemoteViewProgress(percent);
							return false;
						}
						// An end message is the running task's, whose entry is at the current
						// index: deletes while it ran kept that index, not the task's, in step.
						msg.arg1 = DownloadService.this.downloadFileIndex;
						if (msg.what == 2) { // complete
							synchronized (lockObj) {
								// The finished entry is taken out by its index, and later entries
								// move up by one; its "complete" mode is set on it here.
								FileData f = DownloadService.this.downloadFiles.remove(msg.arg1);
								DownloadService.this.downloadFileIndex = -1;
								DownloadService.this.isDownloading = false;
								f.setMode("complete");

								DownloadService.this.showCompleteNotification(f);
							}
							DownloadService.this.fileModeChanged(msg.arg1, "complete");
						} else if (msg.what == 3) { // cancelled
							DownloadService.this.fileModeChanged(msg.arg1, "pause");
							// fileModeChanged sets the mode only while a client is bound, so it is
							// also set here directly; the entry stays in the list for a later
							// retry.
							DownloadService.this.downloadFiles.get(msg.arg1).setMode("pause");

							DownloadService.this.isDownloading = false;
						} else if (msg.what == 4) { // error
							// Posted from doInBackground only for a failure that was not a cancel;
							// the entry stays in the list, marked error, for a later retry.
							DownloadService.this.fileModeChanged(msg.arg1, "error");
							DownloadService.this.downloadFiles.get(msg.arg1).setMode("error");

							DownloadService.this.isDownloading = false;
						}
					}

					if (DownloadService.this.downloadTaskObj != null) {
						DownloadService.this.downloadTaskObj = null;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			return false;
		}

	});

	/**
	 * Parameters for one task run: index is the entry's list position when the task started, and
	 * fileKey names the saved files.
	 */
	private class downloadData {
		public String localPath;
		public String remotePath;
		public int index;
		public String fileKey;
		public String snsType;
		public String thumbnail;
	}

	/**
	 * Runs one file's transfer on a background thread and posts results to callbackHandler. A
	 * successful run posts 2 from onPostExecute and a failed one posts 4 from doInBackground. A
	 * cancelled one posts 3 from onCancelled, which AsyncTask calls instead of onPostExecute after
	 * cancel.
	 */
	private class FiledownloadTask extends AsyncTask<downloadData, Integer, Boolean> {
		HttpURLConnection httpConnect = null;
		int loadIndex = 0;
		/**
		 * Set from the main thread and read in the worker's read loop.
		 */
		volatile boolean isStop = false;
		public FiledownloadTask() {
			;
		}

		public void setStop() {
			this.isStop = true;
		}
		@Override
		protected Boolean doInBackground(downloadData... params) {
			Boolean reValue = false;
			try {
				this.loadIndex = params[0].index;

				String thumbPath = new StringBuilder().append(SharedVariable.getThumbnailSavePath()).append(File.separator)
						.append(params[0].fileKey).append(".jpg").toString();
				ImageDownloader.downloadBitmap(params[0].thumbnail, thumbPath);

				URL downloadUrl = new URL(params[0].remotePath);
				Trace.Error("DOWNLOAD URL :::" + params[0].remotePath);
				this.httpConnect = (HttpURLConnection)downloadUrl.openConnection();

				this.httpConnect.setDoInput(true);
				this.httpConnect.setDoOutput(false);
				this.httpConnect.setUseCaches(false);

				this.httpConnect.setRequestMethod("GET");

				// The connect timeout is one second; no read timeout is set here.
				this.httpConnect.setConnectTimeout(1000);
				this.httpConnect.setRequestProperty("Connection", "Keep-Alive");
				this.httpConnect.setRequestProperty("User-Agent", "Android");

				InputStream in = null;
				FileOutputStream fos = null;
				DataOutputStream dos = null;
				File saveFile;

				try {
					int total = this.httpConnect.getContentLength();
					int current_length = 0;
					int length;
					saveFile = new File(params[0].localPath);
					in = this.httpConnect.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(in);

					byte[] buffer = new byte[1024 * 8];
					fos = new FileOutputStream(saveFile);

					// Reads up to 8 KB per pass until end of stream, where read returns -1; a
					// cancel or stop seen before writing leaves that chunk unwritten.
					while((length=bis.read(buffer)) >= 0) {
						if (this.isCancelled() || this.isStop) {
							break;
						}
						fos.write(buffer, 0, length);
						current_length += length;
						// Progress is the integer percent of bytes written so far against the
						// content length, e.g. 4096 of 16384 bytes gives (4096/16384)*100 = 25. If
						// the server sends no length, total is -1 and the progress stays 0.
						int progress = (total > 0) ? (int)(((double)current_length / (double)total) * 100) : 0;
						this.publishProgress(progress);
						// cancel(true) interrupts this pause, and the InterruptedException lands
						// in the outer catch.
						Thread.sleep(10);
					}
					fos.flush();
					fos.close();
					buffer = null;
					in.close();
					in = null;
					bis.close();
					bis = null;
					// Success needs the task not to be cancelled and a non-empty file, so a
					// zero-byte body counts as a failure.
					if (!this.isCancelled()) {
						if (saveFile.length() != 0) {
							reValue = true;
						}
					}
				} finally {
					if(in != null) in.close();
					if(fos != null) fos.close();
					if(dos != null) {dos.flush(); dos.close();}
				}
				try {
					this.httpConnect.disconnect();
					this.httpConnect = null;
				} catch(Exception e) {
					e.printStackTrace();
				}

				// A cancelled or failed download's temp file is deleted. Otherwise it is moved into
				// the save folder and recorded in the database.
				if (!reValue) {
					saveFile.delete();
				} else {
					String savePath = new StringBuilder().append(SharedVariable.getSavePath()).append(File.separator)
							.append(params[0].fileKey).append(".jpg").toString();
					saveFile.renameTo(new File(savePath));
					DBAdapter.getInstance().insertRow(params[0].fileKey, 
							System.currentTimeMillis(), SharedVariable.getSavePath(DownloadService.this.getApplicationContext()));
				}
			} catch(Exception e) {
				e.printStackTrace();
				// A stop that interrupts the transfer, or a read or write error, leaves no temp file.
				if (params[0].localPath != null) {
					new File(params[0].localPath).delete();
				}
			}

			// The error message is posted straight from the worker thread; a cancelled run posts
			// nothing here and leaves the report to onCancelled.
			if (!reValue) {
				if (!this.isCancelled()) {
					DownloadService.this.callbackHandler.obtainMessage(4, this.loadIndex, 0).sendToTarget();
				}
			}
			System.gc();
			return reValue;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the main thread for each published percent and forwards it as message 1.
			DownloadService.this.callbackHandler.sendMessage(DownloadService.this.callbackHandler.obtainMessage(1, progress[0].intValue(), 0));
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Trace.Error("DOWNLOAD TASK RESULT ::: " + result);
			// This clears the busy flag before the completion message is handled; the polling
			// runnable still waits for that message, which drops the task.
			DownloadService.this.isDownloading = false;
			if (result) {
				DownloadService.this.callbackHandler.obtainMessage(2, this.loadIndex, 0).sendToTarget();
			} else {
				try {
					// The connection is still open here only if doInBackground threw before its
					// own disconnect.
					if (this.httpConnect != null) {
						this.httpConnect.disconnect();
						this.httpConnect = null;
					}
				} catch(Exception e) {
					;
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			DownloadService.this.isDownloading = false;
			if (this.httpConnect != null) {
				this.httpConnect.disconnect();
				this.httpConnect = null;
			}
			// arg1 holds the task's start index, which callbackHandler replaces with the current
			// index.
			DownloadService.this.callbackHandler.obtainMessage(3, this.loadIndex, 0).sendToTarget();
			super.onCancelled();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.handleCommand(intent);
		// START_NOT_STICKY: if the system kills the process, the service is not recreated unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}

	/**
	 * Receives every start intent but does nothing with it; files arrive only through the binder.
	 */
	void handleCommand(Intent intent) {
		;
	}

	private Bitmap getStatusbarImage(FileData data) {
		// When this yields null, setRemoteViewContent shows the no_image drawable.
		final Bitmap bmp = ImageDownloader.loadBitmap(data.getThumbnailUrl());
		return bmp;
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// stopSelf ends the started state; onDestroy follows once no client is still bound.
			if (intent.getAction().equals(SERVICE_STOP_ACTION)) {
				DownloadService.this.stopSelf();
			}
		}

	};
}
