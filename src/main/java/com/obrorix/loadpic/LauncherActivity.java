/*
 * Activity that only runs the standard creation step and sets no content.
 */
package com.obrorix.loadpic;

import android.app.Activity;
import android.os.Bundle;

public class LauncherActivity extends Activity {	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
}
