/*
 * Places one banner ad in the activity's ads_frame container and loads it, using the IAB banner
 * size in landscape and the standard banner otherwise. The constructor builds the first view,
 * refresh replaces it with one sized for a given orientation, and destroy stops loading and
 * empties the frame.
 */
package com.obrorix.loadpic.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.obrorix.loadpic.R;

public class AdsHelper {
	
	  public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	  private AdView loadAdView = null;
	  private ViewGroup loadAdFrameView = null;
	  private Activity			parentContext;
	  
	  public AdsHelper(Activity context) {
		  parentContext = context;
		  
		  AdSize banner = AdSize.BANNER;
		  
		  if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			  banner = AdSize.IAB_BANNER;

		  loadAdView 		= new AdView (context, banner, MY_AD_UNIT_ID);
		  // The frame is looked up once here, so the activity's layout must already hold
		  // ads_frame; refresh and destroy reuse this reference.
		  loadAdFrameView   =(ViewGroup)context.findViewById(R.id.ads_frame);
		  
		  loadAdFrameView.addView(loadAdView);
		  
		  AdRequest adRequest = new AdRequest();
		   
		  // Start loading the ad in the background.
		  loadAdView.loadAd(adRequest);
	  }
	  
	  public void refresh(int orientation)
	  {
		  AdSize banner = AdSize.BANNER;
		  
		  if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			  banner = AdSize.IAB_BANNER;
		  
		  if (loadAdView != null)
		  {
			  loadAdView.stopLoading();

			  // The old view leaves the frame before the new one is added, so the frame keeps a
			  // single ad.
			  loadAdFrameView.removeView(loadAdView);
			  loadAdView 		= null;
		  }
		  
		  loadAdView 		= new AdView (parentContext, banner, MY_AD_UNIT_ID);
		  AdRequest adRequest = new AdRequest();
		   
		  // Start loading the ad in the background.
		  loadAdView.loadAd(adRequest);
		  loadAdFrameView.addView(loadAdView);
	  }

	  public void destroy()
	  {
		  parentContext = null;
		  loadAdView.stopLoading();
		  loadAdView = null;
		  
		  loadAdFrameView.removeAllViews();
	  }
}
