/*
 * Settings screen: onCreate inflates the setting layout, labels the title bar and section headers,
 * fills the list with an adapter over the SNS type ids, and creates an ads helper. Tapping the
 * download-location image opens DirectoryPicker. onDestroy drops the views, clears the listener
 * and destroys the ads helper.
 */
package com.obrorix.loadpic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrorix.loadpic.ads.AdsHelper;
import com.obrorix.loadpic.sns.data.SettingListAdapter;
import com.obrorix.loadpic.util.DirectoryPicker;

public class SettingActivity extends ListActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	private TextView txtMainTitle;
	
	//TitleBar
	private TextView snsTitle;
	private TextView galleryTitle;
	
	private ImageView downLoadLocation;
	
	/**
	 * SNS type ids are passed whole to SettingListAdapter, and snsCount matches the array's length
	 * of three.
	 */
	private int[] snsType = new int[]{0,1,2};
	private int snsCount=3;

	private SettingListAdapter settingListAdapter;
		
	private AdsHelper helper;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		
		txtMainTitle=(TextView)findViewById(R.id.title_Txt);
		snsTitle=(TextView)findViewById(R.id.snsTitle);
		galleryTitle=(TextView)findViewById(R.id.galleryTitle);
		downLoadLocation=(ImageView)findViewById(R.id.downloadLocation);
		
		txtMainTitle.setText("Set");
		snsTitle.setText("SNS interlock");
		galleryTitle.setText("Gallery Album Set");
		
		// The activity itself handles clicks, and onClick routes them by view id.
		downLoadLocation.setOnClickListener(this);
		
		loadSNSList();

		helper=new AdsHelper(this);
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
		
		if(settingListAdapter!=null)
		{
			settingListAdapter=null;
		}
		
		txtMainTitle=null;
		snsTitle=null; 
		galleryTitle=null;
		// The listener is cleared while the field still points at the view.
		downLoadLocation.setOnClickListener(null);
		downLoadLocation=null;
		
		if(helper!=null)
			helper.destroy();
		
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{

	}

	private void loadSNSList() 
	{
		// An adapter is built only when none exists, so a later call leaves the list unchanged.
		if(settingListAdapter==null)
		{
			for(int i=0;i<snsCount;i++)
			{	
				settingListAdapter=new SettingListAdapter(this,snsType);
				getListView().setAdapter(settingListAdapter);
			}
		}
		else
		{
			return;
		}
	}
	@Override
	public void onClick(View v) 
	{
		// A null view does nothing, and only the download-location id starts the directory picker.
		if(v!=null)
		{
			switch(v.getId())
			{
				case R.id.downloadLocation:
				{
					Intent i=new Intent(this,DirectoryPicker.class);
					startActivity(i);
				}
				break;
			}
		}	
	}


}
