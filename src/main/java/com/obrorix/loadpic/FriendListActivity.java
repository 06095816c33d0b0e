package com.obrorix.loadpic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrorix.loadpic.base.PreloadListActivity;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.FriendListAdapter;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;

import java.util.ArrayList;

/**
 * Friends of the signed-in user, loaded page by page as the last row shows; a tap opens the
 * friend's albums.
 */
public class FriendListActivity extends PreloadListActivity implements ILoadEventListener {

	/**
	 * A page shorter than PAGESIZE is the last one.
	 */
	private static final int PAGESIZE = 20;
	/**
	 * The service type from the intent is passed on to each friend's album screen.
	 */
	private int type;
	private LoadWrapper dataLoader;
	private FriendListAdapter friendListAdapter;
	/**
	 * The page number of the next request. It rises on every request, including one that fails.
	 */
	private int currentPage = 0;
	/**
	 * True while a page is awaited. Only an arriving page clears it, so after a failure no further
	 * page is asked.
	 */
	private boolean isRequest = false;

	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			ArrayList<Person> data = (ArrayList<Person>) msg.obj;
			// With PAGESIZE 20, a page of 20 asks for more and a page of 7 ends the list. When the
			// total is a multiple of 20, the following empty page ends it.
			if (data.size() < PAGESIZE) {
				setEndRow();
			}
			// The first page creates the adapter; later pages are appended to it.
			if (friendListAdapter == null) {
				friendListAdapter = new FriendListAdapter(FriendListActivity.this, data);
				setListAdapter(friendListAdapter);
			} else {
				friendListAdapter.setAppendData(data);
			}
			isRequest = false;
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist);
		((TextView) findViewById(R.id.title_Txt)).setText("Friend");

		type = getIntent().getIntExtra("SNS_TYPE", 0);
		try {
			// If the loader can't be made, dataLoader stays null and no page is ever asked.
			dataLoader = LoadClass.CreateLoadClass(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Asks for page 0.
		onEndList();
	}

	@Override
	protected void onDestroy() {
		if (dataLoader != null) {
			// Drops this screen's listener from the loader so it no longer calls a closed screen.
			dataLoader.removeLoadEventListener();
		}
		super.onDestroy();
	}

	/**
	 * Asks for the next page, unless one is still on its way. The loader is shared with the screens
	 * opened from here, which take its listener and drop its context when they close, so both are
	 * handed to it again for every page.
	 */
	@Override
	public void onEndList() {
		if (dataLoader != null && !isRequest) {
			isRequest = true;
			dataLoader.setOnLoadEventListener(this);
			dataLoader.registContext(getApplicationContext());
			dataLoader.LoadFriend(currentPage++, PAGESIZE);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Person friend = (Person) friendListAdapter.getItem(position);
		Intent intent = new Intent(this, FriendMainAlbumActivity.class);
		intent.putExtra("SNS_TYPE", type);
		intent.putExtra("FRIEND_ID", friend.getUserID());
		intent.putExtra("FRIEND_NAME", friend.getName());
		startActivity(intent);
	}

	@Override
	public void onLoginResult(LoginEvent e) {
	}

	@Override
	public void onDataResult(LoadEvent e) {
		if (e.IsSuccess()) {
			// Facebook answers on a worker thread, so the list is changed on the main thread.
			handler.obtainMessage(1, e.getLoadData()).sendToTarget();
		} else {
			// A failed page ends the list; isRequest stays set.
			setEndRow();
		}
	}
}
