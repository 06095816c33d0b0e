/*
 * Lists three social-network entries and, when one is tapped, runs a chain of loads against that
 * service. onListItemClick creates a LoadWrapper for the matched type and either starts a login
 * or, when already logged in, registers the context and loads friends. onLoginResult saves any
 * returned token and, for one type, goes on to a friend load. onDataResult takes each load result,
 * detaches the reporting wrapper and starts the next request with a newly created wrapper of the
 * same type, logging the first photo's title at the end. Callbacks find their wrapper through the
 * event source, so no wrapper is kept in a field.
 */
package com.obrorix.loadpic;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.Toast;

import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.ErrorData;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.Photo;
import com.obrorix.loadpic.sns.data.SDKAdapter;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;
import com.obrorix.loadpic.util.Trace;

import java.util.ArrayList;

public class MainMenuActivity extends ListActivity implements ILoadEventListener {
	
	
	private Context mContext = null;
	private ListView listView = null;
	private SDKAdapter listAdapter = null;
	private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;
	/**
	 * Column 1 holds the name that onListItemClick compares against; the whole array is handed to
	 * SDKAdapter for display.
	 */
	private String [][] mainMenuData = new String[][]{
			{"1","Cyworld",""}
			,{"2","FaceBook",""}
			,{"3","Me2Day",""}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.mainmenu);
        
        init();
        initView();
        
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
		super.onDestroy();
		listView = null;
		mainMenuData = null;
		mContext = null;
	}
	
	private void init() {
		
	}
	private void initView() {
		
		listView = getListView();
		listView.setLayoutAnimation(getAnimationController());
		listView.setTextFilterEnabled(true);
		listAdapter = new SDKAdapter(this, mainMenuData);
		setListAdapter(listAdapter);
	}
	
	/**
	 * Each row fades in over 50 ms while sliding down from one row-height above its place over 100
	 * ms. With a delay of 0.5, rows start about 50 ms apart (0.5 times the 100 ms set).
	 */
	protected LayoutAnimationController getAnimationController() {
        AnimationSet set = new AnimationSet(true);

        // list items fade in and slide down into place
        Animation animation = new AlphaAnimation(0,1);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(100);
        set.addAnimation(animation);

        return new LayoutAnimationController(set, 0.5f);
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	
		// A position at or beyond the adapter's count skips all handling and only calls the
		// superclass.
		if(listAdapter.getCount() <= position){
			super.onListItemClick(l, v, position, id);
			return;
		}
		
		if(mainMenuData[position][1].equals("Cyworld")){
			
			try {
				LoadWrapper util = LoadClass.CreateLoadClass(SNSType.TYPE_CYWORLD);
				util.setOnLoadEventListener(this);
				
				// When not logged in, Login is started and its result arrives in onLoginResult.
				// When logged in, the context is registered before friends are requested, and the
				// result arrives in onDataResult.
				if(!util.IsLogin(getApplicationContext())){
					util.Login(getApplicationContext());
				}else{
					util.registContext(getApplicationContext());
					util.LoadFriend(0, 100);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}else if(mainMenuData[position][1].equals("FaceBook")){
			
			try {
				LoadWrapper util = LoadClass.CreateLoadClass(SNSType.TYPE_FACEBOOK);
				util.setOnLoadEventListener(this);
				
				// This branch passes the activity itself to IsLogin and Login, where the other two
				// branches pass the application context.
				if(!util.IsLogin(MainMenuActivity.this)){
					util.Login(MainMenuActivity.this);
				}else{
					util.registContext(getApplicationContext());
					util.LoadFriend(0, 100);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
		}else if(mainMenuData[position][1].equals("Me2Day")){
			try {
				LoadWrapper util = LoadClass.CreateLoadClass(SNSType.TYPE_ME2DAY);
				util.setOnLoadEventListener(this);
				
				if(!util.IsLogin(getApplicationContext())){
					util.Login(getApplicationContext());
				}else{
					util.registContext(getApplicationContext());
					util.LoadFriend(0, 100);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}else{
			Toast.makeText(getApplicationContext(), String.format("Select Nothing"), Toast.LENGTH_LONG).show();
		}
		// Reached for every row, after any login or load for that row has been started.
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onLoginResult(LoginEvent e) {
		
		((LoadWrapper)e.getSource()).removeLoadEventListener();
		// The listener was already removed above, so after a failed login the wrapper keeps no
		// listener. On success the token is saved only when one is present.
		if(e.getLoginResult().getResultCode() == LoginResult.LOGIN_SUCCESS){
			 
			if(e.getLoginResult().getResultToken() != null){ 
				((LoadWrapper)e.getSource()).saveAuthInfo(getApplicationContext(), e.getLoginResult().getResultToken());
			}
			
			switch(e.getLoginType()){
				// Only Facebook continues with a friend load after login; the other two just
				// show a toast.
				case SNSType.TYPE_FACEBOOK:
					
					((LoadWrapper)e.getSource()).setOnLoadEventListener(this);
					((LoadWrapper)e.getSource()).LoadFriend(0, 100);
					Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
					break;
				case SNSType.TYPE_ME2DAY:
					Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
					break;
				case SNSType.TYPE_CYWORLD:
					Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
					break;		
			
			
			}
			
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataResult(LoadEvent e) {
		
		// The type is read before the wrapper is detached, so the next step can create a new
		// loader for the same service.
		int sourcetype = ((LoadWrapper)e.getSource()).getType();
		((LoadWrapper)e.getSource()).removeLoadEventListener();
		((LoadWrapper)e.getSource()).unRegistContext();
		
		// Friends, then albums, then photos are chained, each step using the
		// first entry of the previous result.
		if(e.getDataType() == SNSType.DATA_FRIEND){
			// An ErrorData in place of a list stops the chain at this step.
			if(!(e.getLoadData() instanceof ErrorData)){
				ArrayList<Person> data = (ArrayList<Person>)e.getLoadData();
				LoadWrapper util = null;
				try {
					util = LoadClass.CreateLoadClass(sourcetype);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				util.setOnLoadEventListener(this);
				util.registContext(getApplicationContext());
				util.LoadAlbum(data.get(0), 0,100);
			}
			
		}	
		else if(e.getDataType() == SNSType.DATA_ALBUM){
			if(!(e.getLoadData() instanceof ErrorData)){
				ArrayList<Album> data = (ArrayList<Album>)e.getLoadData();
				LoadWrapper util = null;
				try {
					util = LoadClass.CreateLoadClass(sourcetype);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				util.setOnLoadEventListener(this);
				util.registContext(getApplicationContext());
				util.LoadPhoto(data.get(0), 0, 100);
			}
			
		}	
		else if(e.getDataType() == SNSType.DATA_PHOTO){
			if(!(e.getLoadData() instanceof ErrorData)){
				ArrayList<Photo> data = (ArrayList<Photo>)e.getLoadData();
				LoadWrapper util = null;
				
				try {
					util = LoadClass.CreateLoadClass(sourcetype);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				
				util.setOnLoadEventListener(this);
				util.registContext(getApplicationContext());
				// The photo step registers a new loader but requests nothing more; the chain ends
				// by logging the first photo's title through Trace.Error.
				Trace.Error(data.get(0).getTitle());
			}
			
		}	
		
	}
	
}
