/*
 * Serves as the base for each service loader. The public Load and Search methods record the
 * request kind, call the subclass hook and turn any thrown exception into ErrorData with code 1.
 * Results and login outcomes reach the one registered listener through the notify methods. Login
 * state is the token that SharedVariable stores under getType(). loginCallbackHandler turns
 * LoginResult messages into a listener call and, on success, a call to onLoginComplete.
 */
package com.obrorix.loadpic.sns;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.ErrorData;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;
import com.obrorix.loadpic.util.SharedVariable;

public abstract class LoadWrapper {

	private ILoadEventListener eventListener;
	public Handler loginCallbackHandler;
	private int currentReqType;
	
	public LoadWrapper(){
		// Built with no Looper argument, so it binds to the thread that constructs the loader,
		// which must have a Looper; messages whose obj is not a LoginResult are ignored.
		loginCallbackHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if(msg.obj != null && msg.obj instanceof LoginResult){
					LoginResult lResult = (LoginResult) msg.obj;
					notifyLoginResult(lResult);
					if(lResult.getResultCode() == LoginResult.LOGIN_SUCCESS){
						onLoginComplete(lResult);
					}
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}
	
	public abstract void registContext(Context context);
	
	
	public abstract void unRegistContext();
	
	public abstract void Release();
	
	public abstract int getType();
	
	public abstract void Login(Context context);
	
	abstract void onLoadFriend(int pageIdx, int pageCount) throws Exception;
	
	abstract void onSearchFriend(String sKey) throws Exception;
	
	
	abstract void onLoadAlbum(Person person, int pageIdx, int pageCount) throws Exception;
	
	abstract void onLoadPhoto(Album album, int pageIdx, int pageCount) throws Exception;
	
	
	public void setOnLoadEventListener(ILoadEventListener e){
		eventListener = e;
	}

	public void removeLoadEventListener(){
		eventListener = null;
	}
	
	public void LoadFriend(int pageIdx, int pageCount){
		// getRequestType reports the last one started, not the one a result belongs to.
		currentReqType = SNSType.DATA_FRIEND;
		try{
			onLoadFriend(pageIdx, pageCount);
		}catch(Exception e){
			// e.getMessage() can be null, so the ErrorData text may be null.
			notifyDataResult(new ErrorData(1, e.getMessage()));
		}
	}
	
	public void SearchFriend(String sKey){
		currentReqType = SNSType.DATA_SEARCH;
		try{
			onSearchFriend(sKey);
		}catch(Exception e){
			notifyDataResult(new ErrorData(1, e.getMessage()));
		}
	}
	
	public void LoadAlbum(Person aUser, int pageIdx, int pageCount){
		currentReqType = SNSType.DATA_ALBUM;
		try{
			onLoadAlbum(aUser, pageIdx, pageCount);
		}catch(Exception e){
			notifyDataResult(new ErrorData(1, e.getMessage()));
		}
	}
	
	public void LoadPhoto(Album album, int pageIdx, int pageCount){
		currentReqType = SNSType.DATA_PHOTO;
		try{
			onLoadPhoto(album, pageIdx, pageCount);
		} catch(Exception e){
			notifyDataResult(new ErrorData(1, e.getMessage()));
		}
	}
	
	public int getRequestType(){
		return currentReqType;
	}
	
	/**
	 * Any non-null stored token counts as logged in; no expiry is checked here.
	 */
	public boolean IsLogin(Context context){
		return (SharedVariable.getTokenValue(context, getType()) != null);
	}
	
	public void LogOut(Context context){
		String token = SharedVariable.getTokenValue(context, getType());
		
		// RemoveToken, and so any logout step a subclass adds to it, runs only when a token is
		// stored.
		if(token != null)
			RemoveToken(context);
	}
	
	public String getLoginToken(Context context){
		return SharedVariable.getTokenValue(context, getType());
	}
	public void RemoveToken(Context context){
		SharedVariable.removeTokenValue(context, getType());
	}
	
	/**
	 * Stores the string as given; Me2DayLoader.registContext expects it in the form
	 * userId|loginToken.
	 */
	public void saveAuthInfo(Context context, String toString){
		SharedVariable.setTokenValue(context, getType(), toString);
	}
	
	abstract public Person getUserInfo();
	
	
	/***********************************************
	 * Notify Method
	 ***********************************************/								
	protected void notifyLoginResult(LoginResult result){
		// With no listener set, the result is dropped.
		if(eventListener != null)
			eventListener.onLoginResult(new LoginEvent(this, result));
	}
	
	protected void notifyDataResult(Object data){
		if(eventListener != null)
			eventListener.onDataResult(new LoadEvent(this, data));
	}
	
	protected void onLoginComplete(LoginResult result){
		
	}
}
