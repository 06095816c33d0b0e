/*
 * Shows one image's full bitmap as the only child of a frame. setImageData decodes the file at the
 * image's local path and adds the ImageView, and removeAllViews recycles the previous bitmap, so
 * each id change swaps one decoded bitmap for another.
 */
package com.obrorix.loadpic.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrorix.loadpic.media.data.ImageInfoData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 상세정보 이미지 뷰
 * 
 */
public class GalleryImageInfoView extends FrameLayout{

	private ImageInfoData imageData;
	private Bitmap loadBitmap;
	private ImageView imageView;

	public GalleryImageInfoView(Context context) {
		super(context);
		// The ImageView is built once and reused; it is only added as a child after a bitmap
		// decodes.
		imageView = new ImageView(context);

	}
	
	public void setImageData(ImageInfoData idat){
		// The bitmap is recycled and reloaded only when the image id changes; a repeated id keeps
		// the image shown.
		if(imageData == null || imageData.getmId() != idat.getmId()){
			removeAllViews();
			imageData = idat;
			loadBitmap = loadBitmapFromFile(new File(imageData.getmLocalPath()));
			// If decoding fails, the view stays empty, because removeAllViews already cleared the
			// old image.
			if(loadBitmap != null){ 
				imageView.setImageBitmap(loadBitmap);
				addView(imageView);
			}
			
		}
	}
	
	
	
	/**
	 * Returns null when the file is missing or cannot be decoded; the stream is closed in the
	 * finally block on every path.
	 */
	private Bitmap loadBitmapFromFile(File imageFile){
		Bitmap ret = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imageFile);
			ret = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return ret;
	}
	
	/**
	 * Detaches the bitmap from the ImageView before recycling it, so the view never holds a
	 * recycled bitmap while the children are removed.
	 */
	@Override
	public void removeAllViews() {
		
		if(imageView != null){
			imageView.setImageBitmap(null);
		}
		
		if(loadBitmap != null){
			if(!loadBitmap.isRecycled())
			{
				loadBitmap.recycle();
			}
			loadBitmap = null;
		}
		
		super.removeAllViews();
	}

	
	

}
