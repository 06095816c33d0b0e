/*
 * Gives subclasses two shared pieces: a loading dialog that is built when showDialog(DLG_PROGRESS)
 * is called, and an options menu whose single settings item starts SettingActivity. Subclasses
 * call showDialog and removeDialog with DLG_PROGRESS around their loads, as
 * FriendMainAlbumActivity does.
 */
package com.obrorix.loadpic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.obrorix.loadpic.dialog.TransparentDialog;

/**
 * Base of the main screens: the loading dialog (id 100) and the options menu that opens the
 * settings.
 */
public class BaseActivity extends Activity {

	public static final int DLG_PROGRESS = 100;
	protected static final int MENU_SETTING = Menu.FIRST;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DLG_PROGRESS) {
			return new TransparentDialog(this, getResources().getDrawable(R.drawable.loading));
		}
		// Other ids go to the platform, so a subclass can still add dialogs of its own.
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SETTING, 0, getString(R.string.menu_setting)).setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SETTING) {
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
