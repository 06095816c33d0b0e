/*
 * Carries a loader's result to an ILoadDataEventListener: a payload, a type string, a success
 * flag, an optional message and a total count. Each constructor fills only some of these. Fields
 * it skips keep Java defaults, so data and message stay null and maxCount stays 0, while success
 * is true unless a boolean constructor passes false.
 */
package com.obrorix.loadpic.event;

import java.util.EventObject;

public class DataLoaderEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private Object m_Data;
	private String dataType;
	private boolean isSuccess = true;
	private String dataMessage;
	private int 	maxCount;
	
	public DataLoaderEvent(Object source, Object data, String type) {
		super(source);
		isSuccess = true;
		m_Data = data;
		dataType = type;
	}
	
	public DataLoaderEvent(Object source, Object data, String type, int total) {
		super(source);
		
		maxCount = total;
		isSuccess = true;
		m_Data = data;
		dataType = type;
	}
	
	public DataLoaderEvent(Object source, String type, int total) {
		super(source);
		
		maxCount = total;
		isSuccess = true;
		dataType = type;
	}
	
	
	public DataLoaderEvent(Object source, boolean success, String type) {
		super(source);
		isSuccess = success;
		dataType = type;
	}
	
	public DataLoaderEvent(Object source, boolean success, String message, String type) {
		super(source);
		isSuccess = success;
		dataType = type;
		dataMessage = message;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}	
	
	public final Object getData() { return m_Data; }
	public final String DataType() { return dataType; }

	public final boolean IsSuccess() { return isSuccess; }
	public final String getMessage() { return dataMessage; }
	
	/**
	 * Drops the payload reference, so getData returns null afterwards.
	 */
	public void Release()
	{
		if (m_Data != null)
			m_Data = null;
	}
}
