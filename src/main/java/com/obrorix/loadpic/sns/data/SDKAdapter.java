package com.obrorix.loadpic.sns.data;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * MainMenuActivity's list: one row a service, showing its name (index 1 of each row).
 */
public class SDKAdapter extends ArrayAdapter<String> {

	public SDKAdapter(Activity activity, String[][] rows) {
		super(activity, android.R.layout.simple_list_item_1);
		for (String[] row : rows) {
			// Each row needs at least two entries; only the second is shown.
			add(row[1]);
		}
	}
}
