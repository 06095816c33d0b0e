/*
 * Shows DownloadService's download queue and lets the user control each entry. onCreate binds to
 * the service. When the connection arrives, the activity registers a progress callback, fetches
 * the queue once and builds the list adapter from it. Progress values go straight to the adapter.
 * Mode changes are posted to refreshHandler, which redraws the list on the main thread that
 * created it. Row controls arrive on controlHandler and become stop, retry or delete calls on the
 * service by row index. onDestroy unregisters the callback, unbinds and releases the adapter.
 */
package com.obrorix.loadpic;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.TextView;

import com.obrorix.loadpic.service.DownloadService;
import com.obrorix.loadpic.service.IProgressCallback;
import com.obrorix.loadpic.service.iServiceBind;
import com.obrorix.loadpic.sns.data.DownloadListAdapter;
import com.obrorix.loadpic.sns.data.FileData;

import java.util.ArrayList;

/**
 * The download queue of DownloadService with each row's progress and state; a row's thumbnail
 * stops or retries it and its button deletes it.
 */
public class DownloadListActivity extends ListActivity {

	/**
	 * Null until the service connects and again after it disconnects, so each use checks it first.
	 */
	private iServiceBind serviceController;
	/**
	 * Built only in onServiceConnected; it stays null if the connection or the queue fetch fails.
	 */
	private DownloadListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadlist);
		((TextView) findViewById(R.id.title_Txt)).setText("Download");
		bindService(new Intent(this, DownloadService.class), downloadServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// The callback is unregistered before unbinding, while the service can still be reached.
		if (serviceController != null) {
			try {
				serviceController.unregisterCallback(progressCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(downloadServiceConnection);
		if (listAdapter != null) {
			listAdapter.release();
		}
		super.onDestroy();
	}

	private final IProgressCallback.Stub progressCallback = new IProgressCallback.Stub() {
		@Override
		public void progressChanged(int percent) {
			if (listAdapter != null) {
				listAdapter.setCurrentProgress(percent);
			}
		}

		@Override
		public void modeChanged(int index, String mode) {
			refreshHandler.sendEmptyMessage(0);
		}
	};

	private Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	/**
	 * DownloadListAdapter's controls: what 0 is the thumbnail, what 1 the function button; arg1 is
	 * the row.
	 */
	private Handler controlHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Ignores controls that come before the service connects or after it disconnects, and
			// rows past the end of the list. listAdapter needs no null check here because this
			// handler is only given to the adapter after the adapter is built.
			if (serviceController == null || msg.arg1 >= listAdapter.getCount()) {
				return false;
			}
			try {
				if (msg.what == 0) {
					// A thumbnail tap stops a row that is downloading and retries one that is
					// paused or failed; any other mode does nothing. For example, a row in "error"
					// at position 2 sends retry(2).
					String mode = listAdapter.getItem(msg.arg1).getMode();
					if (mode.equals("download")) {
						serviceController.stop(msg.arg1);
					} else if (mode.equals("pause") || mode.equals("error")) {
						serviceController.retry(msg.arg1);
					}
				} else if (msg.what == 1) {
					serviceController.deleteFile(msg.arg1);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The list is redrawn even when the service call threw.
			listAdapter.notifyDataSetChanged();
			return false;
		}
	});

	private final ServiceConnection downloadServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName componentName) {
			serviceController = null;
		}

		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// asInterface gives null only for a null binder; then nothing is registered and no
			// adapter is set.
			serviceController = iServiceBind.Stub.asInterface(iBinder);
			if (serviceController == null) {
				return;
			}
			try {
				serviceController.registerCallback(progressCallback);
				// The queue is read once here, and later mode changes only redraw it. The cast
				// holds through the Proxy, whose readArrayList yields an ArrayList. A service in
				// the same process must itself return an ArrayList.
				listAdapter = new DownloadListAdapter(DownloadListActivity.this, R.layout.downloadlistformat,
						(ArrayList<FileData>) serviceController.getProcessQueue());
				listAdapter.setControlHandler(controlHandler);
				setListAdapter(listAdapter);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
