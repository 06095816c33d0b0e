/*
 * Loads friends and photos through a Me2DayDataLoader, which reports back through onLoadData, and
 * logs in by opening LoginWebActivity when no token is stored. registContext must run after login
 * and before friends are loaded, because it splits the stored token into the user id that
 * onLoadFriend and getUserInfo use. Albums are not fetched: each person gets one made-up album,
 * and photos are then loaded by that album's person id.
 */
package com.obrorix.loadpic.sns;

import android.content.Context;
import android.content.Intent;

import com.obrorix.loadpic.event.DataLoaderEvent;
import com.obrorix.loadpic.event.ILoadDataEventListener;
import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.ErrorData;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.me2day.LoginWebActivity;
import com.obrorix.loadpic.sns.me2day.Me2DayDataLoader;

import java.util.ArrayList;

public class Me2DayLoader extends LoadWrapper implements ILoadDataEventListener{
	
	private Me2DayDataLoader dataLoader;
	private String myUserId, myLoginToken;
	
	public Me2DayLoader(){
		dataLoader = new Me2DayDataLoader();
		dataLoader.addListener(this);
	}
	
	@Override
	public void Release() {
		if(dataLoader != null){
			dataLoader.removeListener(this);
			dataLoader.Dispose();
			dataLoader = null;
		}
	}

	@Override
	public int getType() {
		return SNSType.TYPE_ME2DAY;
	}

	@Override
	public void Login(Context context) {
		if(!IsLogin(context)){
			Intent loginWebIntent = new Intent(context, LoginWebActivity.class);
			// Starting an activity from a context that is not an Activity requires a new task, and
			// this context may not be an Activity.
			loginWebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginWebIntent);
		}
		else
			notifyLoginResult(new LoginResult(LoginResult.LOGIN_SUCCESS));
	}
	
	@Override
	public void registContext(Context context) {
		// stored token has the form "userId|loginToken"
		String[] tokens = getLoginToken(context).split("\\|");
		// split takes a regex, hence the escaped bar; "abc|xyz" gives myUserId "abc" and
		// myLoginToken "xyz", while a token without a bar makes tokens[1] throw.
		myUserId = tokens[0];
		myLoginToken = tokens[1];
	}
	
	@Override
	public void unRegistContext() {
		
	}
	
	@Override
	void onLoadFriend(int pageIndex, int pageCount) throws Exception {
		dataLoader.loadFriendList(myUserId, pageIndex, pageCount);
	}

	@Override
	void onLoadAlbum(Person person, int pageIndex, int pageCount) throws Exception {
		// Ignores paging and notifies before returning; person must not be null.
		ArrayList<Album> aList = new ArrayList<Album>();
		Album aAlbum = new Album();
		aAlbum.setAlbumId(null);
		aAlbum.setPerson_id(person.getUserID());
		aAlbum.setAlbumTitle("미투데이앨범");
		aAlbum.setType("temp");
		aList.add(aAlbum);
		notifyDataResult(aList);
	}

	@Override
	void onLoadPhoto(Album album, int pageIndex, int pageCount)throws Exception {
		dataLoader.loadPhtoList(album.getPerson_id(), pageIndex, pageCount);
	}
	

	@Override
	public void onLoadData(DataLoaderEvent event) {
		if(event.IsSuccess()){
			notifyDataResult(event.getData());
		} else {
			// Every failure is reported as code 500 with the same fixed text.
			notifyDataResult(new ErrorData(500, "Data Server Error"));
		}
	}

	@Override
	void onSearchFriend(String sKey) throws Exception {
		// Always asks for page 0 with 10 results.
		dataLoader.loadSearchFriend(sKey, 0, 10);
		
	}

	@Override
	public Person getUserInfo() {
		Person aPerson = new Person();
		aPerson.setUserID(myUserId);
		return aPerson;
	}
}
