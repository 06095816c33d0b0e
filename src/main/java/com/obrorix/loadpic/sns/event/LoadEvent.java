package com.obrorix.loadpic.sns.event;

import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.ErrorData;

import java.util.EventObject;

/**
 * A data result from a LoadWrapper; the data is an ErrorData when the load failed.
 */
public class LoadEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private Object loadData;
	private int dataType;

	/**
	 * The source must be a LoadWrapper, or the cast below throws ClassCastException.
	 */
	public LoadEvent(Object source, Object data) {
		super(source);
		loadData = data;
		// The request type is taken now, as the loader may start another request later.
		dataType = ((LoadWrapper) source).getRequestType();
	}

	public Object getLoadData() {
		return loadData;
	}

	public int getDataType() {
		return dataType;
	}

	/**
	 * Anything that is not an ErrorData, including null, counts as success.
	 */
	public boolean IsSuccess() {
		return !(loadData instanceof ErrorData);
	}
}
