/*
 * Binds a list of FileData download entries to rows of the downloadlistformat layout. Each row
 * shows a thumbnail, a label, a progress bar and a status icon, chosen by the item's mode string.
 * Row views are cached per row by ViewWrapper, stored as the row's tag. Taps on the thumbnail or
 * the function button are forwarded to a control handler with the row position. The progress bar
 * of the most recent row bound in "download" mode is remembered so setCurrentProgress can update
 * it without rebinding the list.
 */
package com.obrorix.loadpic.sns.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrorix.loadpic.R;
import com.obrorix.loadpic.image.ImageDownloader;

import java.util.ArrayList;

/**
 * 다운로드 사진 목록, 상태보여주는 Adapter.
 * */
public class DownloadListAdapter extends ArrayAdapter<FileData>	implements OnClickListener {
	/**
	 * Same list passed to ArrayAdapter; getView reads positions from it directly.
	 */
	private ArrayList<FileData> items = null;
	private Context context = null;
	/**
	 * Reassigned on every getView call, so it always points at the wrapper of the row bound last.
	 */
	private ViewWrapper wrapper = null;
	private Handler controlHandler = null;
	/**
	 * Set in getView only for a row in "download" mode; setCurrentProgress does nothing until
	 * then.
	 */
	private ProgressBar currentProgressbar = null;
	private ImageDownloader imageDownload = null;
	/**
	 * FileData Adapter 생성자
	 * 
	 * @param _context
	 *            <b>param _context</b> : FileData Class의 Context
	 * @param textViewResourceId
	 *            <b>param textViewResourceId</b> : ArrayAdapter에 넘기는 Resource Id
	 * @param _items
	 *            <b>param _items</b> : FileData Class의 Arraylist
	 */
	public DownloadListAdapter(Context _context, int textViewResourceId,
			ArrayList<FileData> _items) {
		super(_context, textViewResourceId, _items);
		items = _items;
		context = _context;

		// Each adapter owns its own downloader; release clears its cache and frees it.
		imageDownload = new ImageDownloader();
	}

	/**
	 * 사용하고 있던 variables, class release
	 */
	public void release() {
		// Safe to call more than once only in that it checks for null; the downloader itself is
		// never set back to null here.
		if (imageDownload != null) {
			imageDownload.clearCache();
			imageDownload.release();
		}
	}

	/**
	 * ProgressBar의 값 Update
	 * 
	 * @param percent
	 *            <b>param percent</b>
	 */
	public void setCurrentProgress(int percent) {
		if (currentProgressbar != null) {
			currentProgressbar.setProgress(percent);
			// postInvalidate asks for a redraw and may be called from a non-UI thread, unlike
			// invalidate.
			currentProgressbar.postInvalidate();
		}
	}

	/**
	 * Listfomat에서 버튼 및 기능관련한 Message를 처리하기 위한 Handler Instance
	 * 
	 * @param _handler
	 *            <b>param _handler</b>
	 */
	public void setControlHandler(Handler _handler) {
		controlHandler = _handler;
	}

	/**
	 * ListView에 Item이 Drawing될때 호출되는 Event
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ImageView ImgThumbNail = null;
		TextView txtSnsType_albumName = null;
		ProgressBar proPercent = null;
		ImageView btnFunction = null;
		ImageView downStatusView = null;
		if (row == null) {
			// The context passed to the constructor must be an Activity, or this cast fails when
			// the first row is created.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.downloadlistformat, null);
			wrapper = new ViewWrapper(row);

			row.setTag(wrapper);
			// Listeners are attached only once, when a row is inflated; recycled rows keep them.
			wrapper.getImgThumbNail().setOnClickListener(this);
			wrapper.getBtnFunction().setOnClickListener(this);
		} else {
			wrapper = (ViewWrapper) row.getTag();
		}

		// Guards against a position past the end if the list shrank before the row was redrawn.
		if (items.size() > position) {
			FileData item = items.get(position);
			if (item != null) {
				ImgThumbNail = wrapper.getImgThumbNail();
				txtSnsType_albumName = wrapper.getTxtSnsType_albumName();
				proPercent = wrapper.getProPercent();
				btnFunction = wrapper.getBtnFunction();
				downStatusView = wrapper.getStatusImage();

				if (ImgThumbNail != null) {
					if (item.getThumbnailUrl() != null
							&& !item.getThumbnailUrl().equals("")) {
						imageDownload.download(item.getThumbnailUrl(),
								ImgThumbNail);
					} else {
						ImgThumbNail.setImageResource(R.drawable.no_photo);
					}
				}

				// Resets visibility on every bind because recycled rows keep the previous item's
				// state; each mode below turns back on only what it needs.
				downStatusView.setVisibility(View.INVISIBLE);
				proPercent.setVisibility(View.INVISIBLE);
				btnFunction.setVisibility(View.VISIBLE);
				
				// Positions are stored as Integer tags so onClick can tell which row was tapped.
				ImgThumbNail.setTag(position);
				btnFunction.setTag(position);

				if (item.getMode().equals("download")) {
					if (txtSnsType_albumName != null) {
						// Label in "download" mode is the SNS type name and album name joined by "
						// > ", e.g. "TypeName > Summer".
						txtSnsType_albumName.setText(String.format("%s > %s",
								SNSType.getTypeName(item.getSnsType()),
								item.getAlbumName()));
					}
					proPercent.setVisibility(View.VISIBLE);
					// A later bind of another downloading row replaces this one as the target of
					// setCurrentProgress.
					currentProgressbar = proPercent;
					proPercent.setProgress(item.getProgress());

					downStatusView.setVisibility(View.VISIBLE);
					downStatusView.setImageResource(R.drawable.stop_icon);
				} else if (item.getMode().equals("error")
						|| item.getMode().equals("pause")) {
					downStatusView.setVisibility(View.VISIBLE);
					if (txtSnsType_albumName != null) {
						if (item.getMode().equals("pause")) {
							txtSnsType_albumName
									.setText(context.getString(R.string.download_stop));
							downStatusView.setImageResource(R.drawable.go_icon);
						}
						else {
							txtSnsType_albumName
							.setText(context.getString(R.string.download_error));
							downStatusView.setImageResource(R.drawable.error_icon);
						}
					}
				} else if (item.getMode().equals("complete")
						|| item.getMode().equals("ready")) {
					if (txtSnsType_albumName != null) {
						if (item.getMode().equals("complete")) {
							txtSnsType_albumName
									.setText(context.getString(R.string.download_complete));
						} else if (item.getMode().equals("ready")) {
							txtSnsType_albumName
									.setText(context.getString(R.string.download_ready));
						}
					}
				}
			}
		}

		return row;
	}

	/**
	 * Listview item에 대한 이미지 버튼 click event
	 */
	public void onClick(View v) {
		// Message what 0 means the thumbnail was tapped and what 1 means the function button; arg1
		// is the row position in both cases.
		int id = v.getId();
		switch (id) {
		case R.id.ListFormat_ThumbNail:
			// The tag was set as an Integer in getView, so unboxing it here gives the row
			// position.
			int pos = (Integer) v.getTag();
			if(controlHandler != null)
				controlHandler.obtainMessage(0, pos, 0).sendToTarget();
			break;
		case R.id.ListFormat_btnFunction:
			pos = (Integer) v.getTag();
			if(controlHandler != null)
				controlHandler.obtainMessage(1, pos, 0).sendToTarget();
			break;
		}
	}

	/**
	 * 데이터 변동사항 갱신
	 */
	@Override
	public void notifyDataSetChanged() {
		// Updates are applied only on the main looper's thread; calls from other threads are
		// dropped without notifying the list.
		if (context.getMainLooper().getThread()
				.equals(Thread.currentThread())) {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * 다운로드 목록 항목의 View를 보관하는 ViewWrapper
	 */
	class ViewWrapper {
		/**
		 * Lazily looks up each child view on first access and caches it, so findViewById runs at
		 * most once per view per row.
		 */
		private View base;

		private ImageView ImgThumbNail = null;
		private TextView txtSnsType_albumName = null;
		private ProgressBar proPercent = null;
		private TextView txtPercent = null;
		private ImageView btnFunction = null;
		private ImageView statusImage = null;

		ViewWrapper(View base) {
			this.base = base;
		}

		public ImageView getImgThumbNail() {
			if (ImgThumbNail == null)
				ImgThumbNail = (ImageView) base
						.findViewById(R.id.ListFormat_ThumbNail);
			return ImgThumbNail;
		}

		public TextView getTxtSnsType_albumName() {
			if (txtSnsType_albumName == null) {
				txtSnsType_albumName = (TextView) base
						.findViewById(R.id.ListFormat_snsType_albumName);
			}
			return txtSnsType_albumName;
		}

		public ProgressBar getProPercent() {
			if (proPercent == null)
				proPercent = (ProgressBar) base
						.findViewById(R.id.ListFormat_proDownLoad);
			return proPercent;
		}

		public ImageView getBtnFunction() {
			if (btnFunction == null)
				btnFunction = (ImageView) base
						.findViewById(R.id.ListFormat_btnFunction);
			return btnFunction;
		}

		public ImageView getStatusImage() {
			if (statusImage == null)
				statusImage = (ImageView) base.findViewById(R.id.status_icon);
			return statusImage;
		}
	}
}
