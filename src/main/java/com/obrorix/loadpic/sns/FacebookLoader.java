/*
 * Loads a Facebook user's friends, albums and photos page by page and reports them through the
 * base class listener. Login treats a stored token as success; otherwise it starts the SDK
 * authorize flow with the fixed permission list, and a later successful login result copies its
 * token into the Facebook object. Each load builds a paged query string and hands it to the async
 * runner with a type tag. The shared RequestCallback later uses that tag to choose which JSON
 * parser runs. Parsed lists and every error, sent as ErrorData with code 1, leave through
 * notifyDataResult.
 */
package com.obrorix.loadpic.sns;

import android.app.Activity;
import android.content.Context;

import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.ErrorData;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.Photo;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.facebook.AsyncFacebookRunner;
import com.obrorix.loadpic.sns.facebook.Facebook;
import com.obrorix.loadpic.sns.facebook.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoader extends LoadWrapper {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID"; 
	/**
	 * These tags are passed as the request state to requestFql, and RequestCallback.onComplete
	 * compares the returned state against them to choose a parser.
	 */
	private static final String FACEBOOK_LOGOUT_REQUEST_TYPE = "LOGOUT";
	private static final String FACEBOOK_FRIEND_REQUEST_TYPE = "FRIEND";
	private static final String FACEBOOK_ALBUM_REQUEST_TYPE = "ALBUM";
	private static final String FACEBOOK_PHOTO_REQUEST_TYPE = "PHOTO";
	
	private String code;
	private String access_token, expire_in;
	private static final String[] PERMISSIONS = {
		"publish_stream", 
		"friends_photos", 
		"user_photos", 
		"user_relationships", 
		"friends_relationships", 
		"user_relationship_details", "read_friendlists", "read_stream", "offline_access"
		};
	
	private Facebook fb;
	private AsyncFacebookRunner fbRunner;
	/**
	 * One callback instance serves every request and tells them apart only by the state tag, not
	 * by the order they were sent.
	 */
	private RequestCallback requestCallback;

	public FacebookLoader(){
		fb = new Facebook(APP_ID);
		fbRunner = new AsyncFacebookRunner(fb);
		requestCallback = new RequestCallback();
	}
	
	@Override
	public void Release() {
			// Afterwards fb is null, so Login reports LOGIN_FAILED and IsLogin skips the SDK call.
			fbRunner.Release();
			fb = null;
			requestCallback = null;
	}

	@Override
	public int getType() {
		return SNSType.TYPE_FACEBOOK;
	}
	
	@Override
	public void registContext(Context context) {
		
	}
	
	@Override
	public void unRegistContext() {
		
		
	}
	
	@Override
	public void Login(Context context) {
		if(IsLogin(context)){
			notifyLoginResult(new LoginResult(LoginResult.LOGIN_SUCCESS));
		}
		else{
			if(fb != null){
				// The context must be an Activity, or the cast throws ClassCastException; no
				// result is notified on this path.
				fb.authorize((Activity)context, PERMISSIONS);
			}
			else
				notifyLoginResult(new LoginResult(LoginResult.LOGIN_FAILED, "Facebook Instance Is null"));
		}
	}
	
	
	@Override
	public boolean IsLogin(Context context) {
		// fb is null after Release; either way, the returned value comes only from the
		// stored-token check in the base class.
		if(fb != null){
			fb.setAccessTokenByContext(context);
		}
		return super.IsLogin(context);
	}
	
	@Override
	public void onLoginComplete(LoginResult loginResult) {
		// Runs from the base handler only after a LOGIN_SUCCESS result has already been sent to
		// the listener; it copies the returned token into the Facebook object that the runner was
		// built around.
		fb.setAccessExpires(0);
		fb.setAccessToken(loginResult.getResultToken());
		super.onLoginComplete(loginResult);
	}
	
	@Override
	void onLoadFriend(int pageIndex, int pageCount) throws Exception{
		
		// Offsets are row counts: with pageIndex 2 and pageCount 20 the query ends in LIMIT 40,20
		// and asks for rows 40 to 59.
		int startRowNo = pageIndex * pageCount;
		
		// Only uid, name and pic_small are read back in RequestCallback; the other selected
		// columns are not used.
		String fields = "uid, name, pic_square, profile_url, username, pic_small";
		String query = String.format("SELECT %s FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) LIMIT %d,%d", fields, startRowNo, pageCount); 
		fbRunner.requestFql(query, requestCallback, FACEBOOK_FRIEND_REQUEST_TYPE);
	}

	@Override
	void onLoadAlbum(Person person, int pageIndex, int pageCount) throws Exception{
		int startRowNo = pageIndex * pageCount;
		
		String fields = "aid, owner, name, created, size, description";
		// A null person means the logged-in user; a given id goes into the query text unquoted.
		String userId = "me()";
		if(person != null)
			userId = person.getUserID();
		
		String query = String.format("SELECT %s FROM album WHERE owner = %s ORDER BY created DESC LIMIT %d, %d", fields, userId, startRowNo, pageCount);
		
		fbRunner.requestFql(query, requestCallback, FACEBOOK_ALBUM_REQUEST_TYPE);
	}

	@Override
	void onLoadPhoto(Album album, int pageIndex, int pageCount) throws Exception{
		int startRowNo = pageIndex * pageCount;
		
		String fields = "pid, aid, src_small, src_big, created, caption";
		// album must not be null, and its id is quoted in the query, unlike the owner id in
		// onLoadAlbum.
		String query = String.format("SELECT %s FROM photo WHERE aid = '%s' ORDER BY created DESC LIMIT %d,%d", fields, album.getAlbumId(), startRowNo, pageCount);
		fbRunner.requestFql(query, requestCallback, FACEBOOK_PHOTO_REQUEST_TYPE);
	}

	@Override
	void onSearchFriend(String sKey) throws Exception{
		
	}
	
	@Override
	public void RemoveToken(Context context) {
		
		// Logout failures are printed and swallowed so that the base class still deletes the
		// stored token.
		try {
			fb.logout(context);
		} catch(MalformedURLException me){
			me.printStackTrace();
		} catch(IOException ie){
			ie.printStackTrace();
		}
		
		super.RemoveToken(context);
	}
	
	@Override
	public Person getUserInfo() {
		// Always null, so callers get no user profile from this loader.
		return null;
	}
	
	private class RequestCallback implements AsyncFacebookRunner.RequestListener {
	  
	    /**
	     * state is the tag given to requestFql; a non-String or unknown tag matches no branch and
	     * nothing is notified, and a LOGOUT tag is also ignored.
	     */
	    public void onComplete(String response, Object state) {
	    	String dataType = "";
	    	if(state instanceof String){
	    		dataType = String.valueOf(state);
	    	}
	    	if(FACEBOOK_FRIEND_REQUEST_TYPE.equals(dataType)){	    		
				ArrayList<Person> friends = null;
				
				try{
			        friends = new ArrayList<Person>();
			        // The response must be a JSON array of row objects; getString throws
			        // JSONException if a row lacks uid, name or pic_small.
			        JSONArray jArray = new JSONArray(response);
			        int max = 0;
			        
			        if (jArray != null)
			            max = jArray.length();
			        for(int i = 0; i < max; i ++){
				        JSONObject oItem = jArray.getJSONObject(i);
				        Person item = new Person();
				        item.setUserID(oItem.getString("uid"));
				        item.setName(oItem.getString("name"));
				        item.setThumbNailUrl(oItem.getString("pic_small"));
				        
				        friends.add(item);
			        }
			        
				} catch(JSONException sse){
					notifyDataResult(new ErrorData(1, sse.toString()));
					return;
				} finally {
					if(friends != null){
						// When no exception occurs, the list is delivered from here, and it is
						// empty when no rows came back.
						notifyDataResult(friends);
					} else {
						notifyDataResult(new ErrorData(1, "FACEBOOK_NO_FRIENDS"));
					}
				}	
	    		
	    	} else if(FACEBOOK_LOGOUT_REQUEST_TYPE.equals(dataType)){

	    	} else if(FACEBOOK_ALBUM_REQUEST_TYPE.equals(dataType)){
	    		ArrayList<Album> albums = null;
				
	    		try{
			        albums = new ArrayList<Album>();
			        JSONArray jArray = new JSONArray(response);
			        int max = 0;
			        
			        if (jArray != null)
			            max = jArray.length();
			        for(int i = 0; i < max; i ++){
				        JSONObject oItem = jArray.getJSONObject(i);
				        Album album = new Album();
				        album.setAlbumId(oItem.getString("aid"));
				        album.setAlbumTitle(oItem.getString("name"));
				        album.setPerson_id(oItem.getString("owner"));
				        // size must be numeric, or getInt throws JSONException and an ErrorData is
				        // sent instead.
				        album.setAlbumSize(oItem.getInt("size"));
				        album.setDescription(oItem.getString("description"));
				        
				        albums.add(album);
			        }
			        
				} catch(JSONException sse){
					notifyDataResult(new ErrorData(1, sse.toString()));
					return;
				} finally {
					if(albums != null){
						notifyDataResult(albums);
					} else {
						notifyDataResult(new ErrorData(1, "FACEBOOK_NO_FRIENDS"));
					}
				}	
	    	} else if(FACEBOOK_PHOTO_REQUEST_TYPE.equals(dataType)){
	    		ArrayList<Photo> photos = null;
				
	    		try{
			        photos = new ArrayList<Photo>();
			        JSONArray jArray = new JSONArray(response);
			        int max = 0;
			        
			        if (jArray != null)
			            max = jArray.length();
			        for(int i = 0; i < max; i ++){
				        JSONObject oItem = jArray.getJSONObject(i);
				        Photo photo = new Photo();
				        // Each photo keeps its id, both image URLs and its caption; aid and
				        // created are not copied.
				        photo.setObject_id(oItem.getString("pid"));
				        photo.setThumbNail(oItem.getString("src_small"));
				        photo.setImgPath(oItem.getString("src_big"));
				        photo.setTitle(oItem.getString("caption"));
				        
				        photos.add(photo);
			        }
			        
				} catch(JSONException sse){
					notifyDataResult(new ErrorData(1, sse.toString()));
					return;
				} finally {
					if(photos != null){
						notifyDataResult(photos);
					} else {
						notifyDataResult(new ErrorData(1, "FACEBOOK_NO_FRIENDS"));
					}
				}	
	    	}
	    }
	    
	    /**
	     * All four failure callbacks ignore state and report ErrorData with code 1 and the
	     * exception text, whichever request failed.
	     */
	    public void onIOException(IOException e, Object state) {
	    	notifyDataResult(new ErrorData(1, e.toString()));
	    }
	    
	    public void onFileNotFoundException(FileNotFoundException e, Object state) {
	    	notifyDataResult(new ErrorData(1, e.toString()));
	    }

	    public void onMalformedURLException(MalformedURLException e, Object state) {
	    	notifyDataResult(new ErrorData(1, e.toString()));
	    }

	    public void onFacebookError(FacebookError e, Object state) {
	    	notifyDataResult(new ErrorData(1, e.toString()));
	    }
	}
}
