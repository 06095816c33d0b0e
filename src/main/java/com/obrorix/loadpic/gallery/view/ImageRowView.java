/*
 * Draws one grid row of up to four image thumbnails on a canvas instead of child views. setRowData
 * fills the item list, onDraw lays out square cells left to right, decodes missing bitmaps from
 * each item's file path into an id-keyed cache and records each cell rectangle. onTouchEvent keeps
 * the press point, and onClick matches it against those rectangles to report the item to the
 * parent adapter. release recycles the cached bitmaps.
 */
package com.obrorix.loadpic.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.obrorix.loadpic.gallery.GalleryAdapter;
import com.obrorix.loadpic.media.data.ImageInfoData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * ROW아이템의 이미지를 그리기 위한 커스텀뷰
 *
 */
public class ImageRowView extends View implements View.OnClickListener{

	private Paint nullImagePaint;
	private Paint selectPaint;
	private ArrayList<Rect> loadImageRect;
	/**
	 * Decoded bitmaps keyed by image id, so each file is decoded once and reused on later draws
	 * until release.
	 */
	private HashMap<Long, Bitmap> loadBitmap;
	private List<ImageInfoData> loadData;
	private GalleryAdapter mParent;
	private PointF clickHitPosition;
	
	/**
	 * These sizes are static, so each instance's initViewInstance overwrites the values shared by
	 * every row.
	 */
	private static final int LIMIT_ITEM = 4;
	private static int PADDING_LEFT = 12;
	private static int IMAGE_SPACE = 6;
	private static int IMAGE_SIZE = 111;
	
	public ImageRowView(Context context) {
		super(context);
		initViewInstance();
	}

	public ImageRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViewInstance();
	}
	
	

	public ImageRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewInstance();
	}

	/**
	 * View Instance 초기화
	 */
	private void initViewInstance(){
		nullImagePaint = new Paint();
		nullImagePaint.setStrokeWidth(getPixel(getContext(), 1.333f));
		nullImagePaint.setColor(Color.rgb(190, 190, 190));
		nullImagePaint.setStyle(Paint.Style.STROKE);
		
		selectPaint = new Paint();
		selectPaint.setColor(Color.argb(127,255,255,255));
		
		loadBitmap = new HashMap<Long, Bitmap>();
		loadImageRect = new ArrayList<Rect>();
		
		// Example at 1080 px wide and density 3: IMAGE_SPACE 8, PADDING_LEFT 24, width
		// 1080-24=1056, IMAGE_SIZE (1056-48)/4=252; the 74 dp value is replaced.
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		IMAGE_SPACE = (int)getPixel(getContext(), 2.667f);
		IMAGE_SIZE = (int)getPixel(getContext(), 74f);
		PADDING_LEFT = (int)getPixel(getContext(), 8f);
		screenWidth -= IMAGE_SPACE*(LIMIT_ITEM-1);
		IMAGE_SIZE = (screenWidth - PADDING_LEFT*2) / LIMIT_ITEM;
		
		loadData = new ArrayList<ImageInfoData>();
		// The row height equals IMAGE_SIZE, which keeps the cells square.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, IMAGE_SIZE));
		
		setOnClickListener(this);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// onClick receives no coordinates, so the press point is stored here for the hit test.
			clickHitPosition = new PointF(event.getX(), event.getY());
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * 부모어댑터 설정
	 * @param ga
	 */
	public void setParentAdapter(GalleryAdapter ga){
		mParent = ga;
	}
	
	/**
	 * 자바 메모리와 비트맵 메모리 릴리즈
	 */
	public void release(){
		if(loadBitmap != null){
			Set<Long> keyset = loadBitmap.keySet();
			for(Long ref : keyset){
				if(loadBitmap.get(ref) != null){
					Bitmap bmp = loadBitmap.get(ref);
					if(bmp != null){
						if(!bmp.isRecycled()){
							bmp.recycle();
						}
					}
					
				}
			}
			
			loadBitmap.clear();
		}
		
		if(loadData != null){
			loadData.clear();
		}
		
		if(loadImageRect != null)
		{
			loadImageRect.clear();
		}
		
		postInvalidate();
	}
	
	/**
	 * 모든 리소스 릴리즈
	 */
	public void destroy(){
		release();
		loadData = null;
		loadImageRect = null;
		mParent = null;
	}
	
	public void setRowData(List<ImageInfoData> list){
		try{
			// Clears and recycles the previous row's bitmaps before the new items are added.
			if(loadData != null && loadData.size() > 0){
				release();
			}
				
			loadData.addAll(list);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		
		canvas.save();
		canvas.drawColor(android.graphics.Color.TRANSPARENT);
		if(loadBitmap != null){
			int left = PADDING_LEFT;
			int cnt = loadData.size();
			// The loop runs one step past the list; on that step a rectangle is still added, then
			// get(cnt) throws and the catch skips it. With an empty list it draws one outlined
			// cell.
			for(int i=0; i<=cnt; i++){
				try{
					
					Rect drawRect = null;
					try{
						drawRect = new Rect(left, 0, left+IMAGE_SIZE, IMAGE_SIZE);
					}catch(Exception e1)
					{
						continue;
					}
					// Rectangles are appended on every draw and cleared only by release, so the
					// first match in the list gives the cell index.
					loadImageRect.add(drawRect);
					if(loadData.size() > 0){
						long id = loadData.get(i).getmId();
						if(loadBitmap.containsKey(id)){
							//있으면 이미지 그리면 되고
							Bitmap bmp = loadBitmap.get(id);
							if(bmp != null){
								canvas.drawBitmap(bmp, null, drawRect, null);
							}
						}else{
							//없는 경우 파일에서 비트맵으로 로딩해야한다.
							ImageInfoData item = loadData.get(i);
							File loadImage = new File(item.getmFilePath());
							
							Bitmap bmp = null;
							if(loadImage.exists()){
								bmp = loadBitmapFromFile(loadImage);
								
							}
							
							if(bmp != null){
								loadBitmap.put(item.getmId(), bmp);
								canvas.drawBitmap(bmp, null, drawRect, null);
							}
							
						}
					}else{
						//로딩된 아이템이 없으면 빈 이미지 테두리를 그린다.
						canvas.drawRect(drawRect, nullImagePaint);
					}
					// With the example sizes, cells start at x = 24, 284, 544 and 804.
					left += IMAGE_SIZE + IMAGE_SPACE;
				}catch(Exception e)
				{
					continue;
				}
			}
		}
		canvas.restore();
		
		super.onDraw(canvas);
	
	}

	@Override
	public void onClick(View view) {
		
		if(clickHitPosition != null)
		{
			int cnt = loadImageRect.size();
			for(int i=0; i<cnt; i++)
			{
				if(loadImageRect.get(i).contains((int)clickHitPosition.x, (int)clickHitPosition.y))
				{
					// The index check skips the extra rectangle added past the last item.
					if(mParent != null && i < loadData.size()){
						mParent.setClickItem(loadData.get(i));
					}
					break;
				}
			}
		}
		
	}
	
	
	private Bitmap loadBitmapFromFile(File imageFile){
		Bitmap ret = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imageFile);
			ret = BitmapFactory.decodeStream(fis, null, null);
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
	 * 인덱스 값에 해당하는 아이템 위치만 다시 그림
	 * @param pos
	 */
	public void invalidateByPosition(int pos){
		// Redraws only that cell's rectangle, and only after onDraw has recorded it.
		if(loadImageRect.size() > pos)
		{
			Rect rect = loadImageRect.get(pos);
			invalidate(rect);
		}
		
	}
	
	
	/**
	 * dp 값을 화면 밀도에 맞는 픽셀 값으로 변환
	 * @param dp
	 */
	public float getPixel(Context context, float dp){
		// At density 1.0 the dp value is returned unchanged; otherwise it is rounded, e.g. density
		// 2 and 1.333 dp give (int)(2.666+0.5)=3.
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		float ret = display.density;
		if(ret != 1.0){
			ret = (int)((display.density * dp) +0.5);			
		}else{
			ret=dp;
		}

		return ret;
	}

	
}
