package com.obrorix.loadpic.sns;

import android.os.Handler;

public class LoadClass {
	/**
	 * One cached loader per unit number, 0 to 2, shared across callers.
	 */
	private static LoadWrapper[] wrapperPool  = new LoadWrapper[3];
	private static int currentType;

	
	public static Handler getCurrentCallbackHandler(){
		// This returns the handler of the loader most recently created or fetched. It throws if
		// that slot is empty, as it is after the pool has been unloaded.
		return wrapperPool[currentType].loginCallbackHandler;
	}
	
	public static synchronized LoadWrapper CreateLoadClass(int unitNo) throws Exception{
		LoadWrapper retWrapper = null;
		switch(unitNo){
		case 0:
			if(wrapperPool[0] != null)
				retWrapper = wrapperPool[0];
			else {
				retWrapper = new FacebookLoader();
				wrapperPool[0] = retWrapper;
			}
			break;
		case 1:
			if(wrapperPool[1] != null)
				retWrapper = wrapperPool[1];
			else {
				retWrapper = new Me2DayLoader();
				wrapperPool[1] = retWrapper;
			}
			break;
		case 2:
			if(wrapperPool[2] != null)
				retWrapper = wrapperPool[2];
			else {
				retWrapper = new CyworldLoader();
				wrapperPool[2] = retWrapper;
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
			wrapperPool = new LoadWrapper[3];
		}
	}
}
