/*
 * Stand-in for the Nate/Cyworld Open SDK's MinihompyCommon: a minihompy's photo folders, asked of
 * the SNS stand-in server.
 */
package com.skcomms.android.sdk.api.cyworld;

import android.content.Context;

import com.skcomms.android.sdk.api.common.OpenApiRequest;
import com.skcomms.android.sdk.api.cyworld.data.FolderItemList;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.http.HttpParameter;

public class MinihompyCommon {
	private final Configuration conf;

	public MinihompyCommon(Context context, Configuration conf) {
		this.conf = conf;
	}

	/**
	 * Folders of targetId, or of the signed-in user when it is not given.
	 */
	public FolderItemList retrieveFolderList(HttpParameter[] params) {
		return new FolderItemList(OpenApiRequest.get(conf, "/cyworld/minihompy/folders", params));
	}
}
