/*
 * Shows one friend's albums in a grid. onCreate rebuilds the friend from the SNS_TYPE, FRIEND_ID
 * and FRIEND_NAME extras, makes a loader for the service type, subscribes to it, shows the loading
 * dialog and asks for the albums. onDataResult closes the dialog and, on success, posts the album
 * list to handler, which builds the grid adapter on the main thread. A tap arrives on
 * itemClickHandler and opens PicListActivity with the chosen Album.
 */
package com.obrorix.loadpic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.TextView;

import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.FriendAlbumGridAdapter;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;

import java.util.ArrayList;

/**
 * Albums of the friend chosen in FriendListActivity; a tapped album opens its photos.
 */
public class FriendMainAlbumActivity extends BaseActivity implements ILoadEventListener {

	private GridView gridView;
	private FriendAlbumGridAdapter gridAdapter;
	private LoadWrapper dataLoader;
	private int type;

	/**
	 * Each result replaces the adapter, so a later result takes the place of the grid's contents
	 * instead of adding to them.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			gridAdapter = new FriendAlbumGridAdapter(FriendMainAlbumActivity.this, (ArrayList<Album>) msg.obj);
			gridView.setAdapter(gridAdapter);
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendalbumview);
		gridView = (GridView) findViewById(R.id.friendalbumgridview);

		Intent intent = getIntent();
		type = intent.getIntExtra("SNS_TYPE", 0);
		Person friend = new Person();
		friend.setUserID(intent.getStringExtra("FRIEND_ID"));
		friend.setName(intent.getStringExtra("FRIEND_NAME"));
		((TextView) findViewById(R.id.title_Txt)).setText(friend.getName());

		// If the loader can't be made, the exception is only logged, dataLoader stays null and no
		// albums are requested.
		try {
			dataLoader = LoadClass.CreateLoadClass(type);
			dataLoader.setOnLoadEventListener(this);
			dataLoader.registContext(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		showDialog(DLG_PROGRESS);
		if (dataLoader != null) {
			dataLoader.LoadAlbum(friend, 0, 100);
		}
	}

	@Override
	public void onDestroy() {
		// The loader is shared with other screens, so the listener is removed to stop results from
		// reaching this closed screen.
		if (dataLoader != null) {
			dataLoader.removeLoadEventListener();
		}
		super.onDestroy();
	}

	/**
	 * FriendAlbumGridAnim sends the tapped position in msg.what.
	 */
	public Handler itemClickHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Taps that come before the albums arrive are ignored.
			if (gridAdapter != null) {
				Intent intent = new Intent(FriendMainAlbumActivity.this, PicListActivity.class);
				intent.putExtra("SNS_TYPE", type);
				intent.putExtra("targetAlbum", (Album) gridAdapter.getItem(msg.what));
				startActivity(intent);
			}
			return false;
		}
	});

	@Override
	public void onLoginResult(LoginEvent e) {
	}

	@Override
	public void onDataResult(LoadEvent e) {
		// The dialog closes on failure too; a failed load leaves the grid empty.
		removeDialog(DLG_PROGRESS);
		if (e.IsSuccess()) {
			handler.obtainMessage(1, e.getLoadData()).sendToTarget();
		}
	}
}
