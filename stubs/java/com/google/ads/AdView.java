/*
 * Stand-in for the ad SDK's AdView (an ad service, not rebuilt): a blank grey banner of the asked
 * size that loads nothing and makes no network call.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize size;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		setBackgroundColor(Color.rgb(0xA6, 0xA6, 0xA6));
	}

	public void loadAd(AdRequest request) {
	}

	public void stopLoading() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
				(int) (size.height * density));
	}
}
