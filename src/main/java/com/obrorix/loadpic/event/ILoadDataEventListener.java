/*
 * Callback interface through which loaders hand a DataLoaderEvent to their receiver.
 */
package com.obrorix.loadpic.event;

import java.util.EventListener;

public interface ILoadDataEventListener extends EventListener {
	public void onLoadData(DataLoaderEvent e);
}
