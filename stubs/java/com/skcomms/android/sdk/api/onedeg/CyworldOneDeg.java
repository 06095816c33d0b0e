/*
 * Stand-in for the Nate/Cyworld Open SDK's CyworldOneDeg: the user's friends ("one degree") and
 * their profiles, asked of the SNS stand-in server.
 */
package com.skcomms.android.sdk.api.onedeg;

import android.content.Context;

import com.skcomms.android.sdk.api.common.OpenApiRequest;
import com.skcomms.android.sdk.api.common.ResultDataType;
import com.skcomms.android.sdk.api.common.data.ResultDataString;
import com.skcomms.android.sdk.api.onedeg.data.OneDegIdDataList;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.http.HttpParameter;

public class CyworldOneDeg {
	private final Configuration conf;

	public CyworldOneDeg(Context context, Configuration conf) {
		this.conf = conf;
	}

	public OneDegIdDataList retrieveOneDegListIds() {
		return new OneDegIdDataList(OpenApiRequest.get(conf, "/cyworld/onedeg/ids", null));
	}

	/**
	 * Profiles of targetIds as XML: one CyProfile element per user with the fieldNames asked.
	 */
	public ResultDataString retrieveMemberProfileXml(HttpParameter[] params) {
		return OpenApiRequest.get(conf, "/cyworld/onedeg/profiles", params);
	}

	public interface OnCyworldOneDegResultEventListener {
		void onEventResult(int errCode, ResultDataType dataType, Object resultData);
	}
}
