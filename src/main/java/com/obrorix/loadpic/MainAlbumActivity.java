/*
 * Shows a grid of albums for the social-network type given in the launching intent's "SNS_TYPE"
 * extra. onCreate builds a LoadWrapper for that type, registers this activity as its listener and
 * requests albums. onDataResult closes the progress dialog and posts the album list to handler,
 * which builds the grid adapter once. itemClickHandler takes a grid position in the message's what
 * field and opens either the friend list or the photo list for that album. onDestroy detaches the
 * loader, the ad helper and the click listener.
 */
package com.obrorix.loadpic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obrorix.loadpic.ads.AdsHelper;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.GridViewAdapter;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;

import java.util.ArrayList;

public class MainAlbumActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ILoadEventListener {

	public static final int TYPE_GRID_MODE = 1000;
	public static final int TYPE_LIST_MODE = 2000;
	private TextView txtMainTitle;
	private GridViewAdapter gridviewAdapter;
	private AdsHelper helper;

	private View btnChangeMode;
	private ViewSwitcher viewSwitcher;
	private GridView gridView;
	private int viewMode = TYPE_GRID_MODE;
	private LoadWrapper dataLoader;
	private int type;

	/**
	 * Created on the activity's thread, so the adapter is built and attached there even when
	 * onDataResult is called from elsewhere. Only the first delivered list builds the adapter;
	 * later messages change nothing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {

			if (gridviewAdapter == null) {
				
				gridviewAdapter = new GridViewAdapter(MainAlbumActivity.this,(ArrayList<Album>) msg.obj);
				gridView.setAdapter(gridviewAdapter);
				gridView.setOnItemClickListener(MainAlbumActivity.this);
			}

			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainview);

		txtMainTitle = (TextView) findViewById(R.id.title_Txt);
		txtMainTitle.setText(getResources().getString(R.string.MainTitle));

		gridView = (GridView) findViewById(R.id.gridview);

		// Without extras no loader is created, and loadDataList then only shows the progress
		// dialog.
		Bundle data = getIntent().getExtras();

		if (data != null) {
			type = data.getInt("SNS_TYPE");
			try {
				// If CreateLoadClass throws, the exception is printed and dataLoader stays null;
				// every later use of it is guarded by a null check.
				dataLoader = LoadClass.CreateLoadClass(type);
				dataLoader.setOnLoadEventListener(this);
				dataLoader.registContext(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		loadDataList();
		helper = new AdsHelper(this);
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

		// Detaches the context and this listener from the loader before the activity goes away.
		if (dataLoader != null) {
			dataLoader.unRegistContext();
			dataLoader.removeLoadEventListener();
		}
		if (gridviewAdapter != null) {
			gridviewAdapter = null;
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

			// Requests albums for the loader's own user with 0 and 100 as the paging arguments;
			// the result comes back through onDataResult.
			dataLoader.LoadAlbum(dataLoader.getUserInfo(), 0, 100);

		}

	}

	public Handler itemClickHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// The Album at the tapped position must be non-null for either screen to open.
			int pos = msg.what;

			if (gridviewAdapter != null) {
				// 아리엄 정의된 아이템이 가장 첫번째에 있음,,,, 친구 목록 보기기능을 위해
				Album item = (Album) gridviewAdapter.getItem(pos);

				if (item != null) {
					// Position 0 opens FriendListActivity with only the service type. Other
					// positions also pass the Album as the "targetAlbum" extra, which
					// PicListActivity reads back with getParcelable.
					if (pos == 0) {
						Intent intent = new Intent(MainAlbumActivity.this,
								FriendListActivity.class);
						intent.putExtra("SNS_TYPE", type);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainAlbumActivity.this,
								PicListActivity.class);
						intent.putExtra("SNS_TYPE", type);
						intent.putExtra("targetAlbum", item);
						startActivity(intent);
					}

				}

			}
			return false;
		}

	});

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onLoginResult(LoginEvent e) {

	}

	@Override
	public void onDataResult(LoadEvent e) {
		// The dialog is removed on every callback, including a null or failed event; only a
		// successful result is posted to handler.
		removeDialog(DLG_PROGRESS);
		
		if (e != null && e.IsSuccess()) {
			@SuppressWarnings("unchecked")
			ArrayList<Album> data = (ArrayList<Album>) e.getLoadData();
			handler.obtainMessage(1, data).sendToTarget();
		}
	}
}
