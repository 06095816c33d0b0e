package com.obrorix.loadpic.sns;

import android.os.Handler;

import com.obrorix.loadpic.sns.data.SNSType;

public class LoadClass {
	/**
	 * One cached loader per service type, shared across callers.
	 */
	private static LoadWrapper[] wrapperPool  = new LoadWrapper[SNSType.TYPE_COUNT];
	private static int currentType;

	
	public static Handler getCurrentCallbackHandler(){
		// This returns the handler of the loader most recently created or fetched. It throws if
		// that slot is empty, as it is after the pool has been unloaded.
		return wrapperPool[currentType].loginCallbackHandler;
	}
	
	public static synchronized LoadWrapper CreateLoadClass(int unitNo) throws Exception{
		LoadWrapper retWrapper = null;
		switch(unitNo){
		case SNSType.TYPE_FACEBOOK:
			if(wrapperPool[SNSType.TYPE_FACEBOOK] != null)
				retWrapper = wrapperPool[SNSType.TYPE_FACEBOOK];
			else {
				retWrapper = new FacebookLoader();
				wrapperPool[SNSType.TYPE_FACEBOOK] = retWrapper;
			}
			break;
		case SNSType.TYPE_ME2DAY:
			if(wrapperPool[SNSType.TYPE_ME2DAY] != null)
				retWrapper = wrapperPool[SNSType.TYPE_ME2DAY];
			else {
				retWrapper = new Me2DayLoader();
				wrapperPool[SNSType.TYPE_ME2DAY] = retWrapper;
			}
			break;
		case SNSType.TYPE_CYWORLD:
			if(wrapperPool[SNSType.TYPE_CYWORLD] != null)
				retWrapper = wrapperPool[SNSType.TYPE_CYWORLD];
			else {
				retWrapper = new CyworldLoader();
				wrapperPool[SNSType.TYPE_CYWORLD] = retWrapper;
			}			
			break;
		default:
			throw new Exception("Invalid Class Type");
		}
		// Only valid unit numbers reach this line, because the default case throws first.
		currentType = unitNo;
		return retWrapper;
	}
	
	public synchronized static void UnLoadClass(){
		if(wrapperPool != null){
			
			for(LoadWrapper aWrapper : wrapperPool){
				if(aWrapper != null)
					aWrapper.Release();
			}
			// The pool starts empty again, so the next CreateLoadClass makes new loaders.
			wrapperPool = new LoadWrapper[SNSType.TYPE_COUNT];
		}
	}
}
