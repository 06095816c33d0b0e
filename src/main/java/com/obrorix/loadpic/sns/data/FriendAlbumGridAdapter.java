package com.obrorix.loadpic.sns.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrorix.loadpic.FriendMainAlbumActivity;
import com.obrorix.loadpic.R;
import com.obrorix.loadpic.image.ImageDownloader;

import java.util.ArrayList;

/**
 * FriendAlbum 보여주는 GridAdapter
 *
 */
public class FriendAlbumGridAdapter extends BaseAdapter {

	/**
	 * Both modes currently inflate the same layout, so switching only rebinds the views.
	 */
	static public final int TYPE_GRID_MODE = 1000;
	static public final int TYPE_LIST_MODE = 2000;

	/**
	 * Album Items
	 */
	private ArrayList<Album> items = null;
	/**
	 * FriendMainAlbumActivity Context
	 */
	private FriendMainAlbumActivity mContext = null;
	/**
	 * Grid item View Instance
	 */
	private FriendAlbumGridAnim gridviewAnim = null;
	/**
	 * GridAdapter view mode
	 */
	private int viewMode = TYPE_GRID_MODE;
	/**
	 * URL로부터 Image를 다운로드받기위한 Class
	 */
	private ImageDownloader imageDownload = null;
	
	/**
	 * FriendAlbumGridAdapter 생성자
	 * @param context 생성자를 호출한 Class에서의 Context
	 * @param items Album Data Arraylist
	 */
	public FriendAlbumGridAdapter(FriendMainAlbumActivity context, ArrayList<Album> items) {
		this.items = items;
		mContext = context;
		imageDownload = new ImageDownloader();
	}
	
	/**
	 * GridItem의 개수
	 */
	public int getCount()	{
		// items must not be null here, even though getItem checks for it.
		return items.size();
	}
	
	/**
	 * 해당 위치의 Album
	 */
	public Object getItem(int pos) {
		return (items != null)?items.get(pos):null;
	}

	/**
	 * Id is set 0
	 */
	public long getItemId(int position) {
		// Every item returns the same id, so stable IDs cannot be used with this adapter.
		return 0;
	}

	/**
	 * GridView에 Item이 Drawing될때 호출되는 Event
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// A viewMode that is neither constant leaves gridviewAnim set to the last view built,
		// which may belong to another row.
		if(row == null) {
			switch(viewMode) {
			case TYPE_GRID_MODE:
				gridviewAnim = new FriendAlbumGridAnim(mContext, R.layout.friendalbumgriditemformat);
				break;
			case TYPE_LIST_MODE:
				gridviewAnim = new FriendAlbumGridAnim(mContext, R.layout.friendalbumgriditemformat);
				break;
			}
		} else {
			// The recycled view must be a FriendAlbumGridAnim, the type that this adapter always
			// returns.
			gridviewAnim = (FriendAlbumGridAnim)row;
		}

		gridviewAnim.setPosition(position);

		Album data = items.get(position);
		if(data != null)
		{
			ImageView frameImg = gridviewAnim.getFrameImage();
			ImageView thumbNailImg = gridviewAnim.getThumbNail();
			TextView nameTag = gridviewAnim.getNameTag();
			
			if(thumbNailImg != null) {
				if(data.getThumbnailImgPath() != null && !data.getThumbnailImgPath().equals("")) {
					// This runs only when a thumbnail view exists. Without a path, the placeholder
					// frame is shown and the thumbnail is cleared of a recycled cell's image.
					frameImg.setImageResource(R.drawable.frame);
					imageDownload.download(data.getThumbnailImgPath(), thumbNailImg);
				} else {
					frameImg.setImageResource(R.drawable.nonophoto);
					thumbNailImg.setImageDrawable(null);
				}
			}
			
			if(nameTag != null)	nameTag.setText(data.getAlbumTitle());
		}
		
		return gridviewAnim;
	}

	/**
	 * Views created before the switch are reused as-is; only new rows use the new mode.
	 */
	public void switchAdapter(int mViewMode) {
		viewMode = mViewMode;
		notifyDataSetChanged();
	}
}
