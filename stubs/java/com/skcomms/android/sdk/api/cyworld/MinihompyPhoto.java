/*
 * Stand-in for the Nate/Cyworld Open SDK's MinihompyPhoto: the photos of a folder, page by page,
 * asked of the SNS stand-in server.
 */
package com.skcomms.android.sdk.api.cyworld;

import android.content.Context;

import com.skcomms.android.sdk.api.common.OpenApiRequest;
import com.skcomms.android.sdk.api.cyworld.data.PhotoItemList;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.http.HttpParameter;

public class MinihompyPhoto {
	private final Configuration conf;

	public MinihompyPhoto(Context context, Configuration conf) {
		this.conf = conf;
	}

	/**
	 * Photos of folderNo of targetId, page cPage (from 1) of perPage photos.
	 */
	public PhotoItemList retrievePhotoItemList(HttpParameter[] params) {
		return new PhotoItemList(OpenApiRequest.get(conf, "/cyworld/minihompy/photos", params));
	}
}
