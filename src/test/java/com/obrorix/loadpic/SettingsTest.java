/*
 * Tests the Settings screen, reached from Home's options menu. Its list has one row per service,
 * each with a login-state label and a button that logs the service out or starts its sign-in. Its
 * download-location action opens DirectoryPicker, and once a folder is chosen, DownloadService
 * saves later downloads there. A download is queued through the service's AIDL binder, and the
 * test waits for the database row before checking the files.
 */
package com.obrorix.loadpic;

import static com.obrorix.loadpic.TestSupport.open;
import static com.obrorix.loadpic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.service.iServiceBind;
import com.obrorix.loadpic.sns.data.FileData;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.me2day.LoginWebActivity;
import com.obrorix.loadpic.util.DirectoryPicker;
import com.obrorix.loadpic.util.SharedVariable;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Opens Settings the way the app does: the options menu of a main screen. */
	private SettingActivity openSettings() {
		shadowOf(home).clickMenuItem(BaseActivity.MENU_SETTING);
		return open(SettingActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * A fresh row view is built on each call, with no view to reuse, so it always reflects the
	 * current token state.
	 */
	private static View row(SettingActivity settings, int type) {
		ListView list = settings.getListView();
		return list.getAdapter().getView(type, null, list);
	}

	/**
	 * Reads the row's label, formatted as "<service> : Login" when signed in and "<service> :
	 * Logout" when not.
	 */
	private static String state(SettingActivity settings, int type) {
		return ((TextView) row(settings, type).findViewById(R.id.txtSNSType_LoginState)).getText().toString();
	}

	@Test
	public void logsAServiceOutAndAnotherIn() throws Exception {
		SharedVariable.setTokenValue(home, SNSType.TYPE_FACEBOOK, "100001");
		SettingActivity settings = openSettings();
		ListAdapter rows = settings.getListView().getAdapter();
		// The list has three rows, and only the first two are checked here, by their positions 0
		// and 1.
		assertEquals(3, rows.getCount());
		assertEquals("facebook : Login", state(settings, 0));
		assertEquals("me2day : Logout", state(settings, 1));

		Button facebook = (Button) row(settings, 0).findViewById(R.id.btnLoginAndOut);
		// A signed-in row's button offers "Logout".
		assertEquals("Logout", facebook.getText().toString());
		facebook.performClick();
		// Logging out clears the stored token, and the row's label follows right away.
		assertNull(SharedVariable.getTokenValue(home, SNSType.TYPE_FACEBOOK));
		assertEquals("facebook : Logout", state(settings, 0));

		row(settings, 1).findViewById(R.id.btnLoginAndOut).performClick();
		// Tapping a signed-out me2day row starts its sign-in from Settings.
		LoginWebActivity login = open(LoginWebActivity.class, shadowOf(settings).getNextStartedActivity());
		WebView page = (WebView) login.findViewById(R.id.login_web);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "me2day://loadpic?user_id=100002&token=100002");
		TestSupport.idle();
		// The token is stored as "user_id|token", and the row then shows it as signed in.
		assertEquals("100002|100002", SharedVariable.getTokenValue(home, SNSType.TYPE_ME2DAY));
		assertEquals("me2day : Login", state(settings, 1));
	}

	@Test
	public void aChosenDownloadFolderTakesTheLaterDownloads() throws Exception {
		File chosen = new File(Environment.getExternalStorageDirectory(), "MyPhotos");
		assertTrue(chosen.mkdirs());
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.downloadLocation).performClick();
		DirectoryPicker picker = open(DirectoryPicker.class, shadowOf(settings).getNextStartedActivity());

		ListView folders = picker.getListView();
		int position = -1;
		// The folder's position is found by its name in the picker's list.
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if (folders.getAdapter().getItem(i).toString().equals("MyPhotos")) {
				position = i;
			}
		}
		folders.performItemClick(null, position, position);
		picker.findViewById(R.id.btnChoose).performClick();
		assertTrue(picker.isFinishing());
		// getSavePath() with no context now returns the chosen folder.
		assertEquals(chosen.getPath(), SharedVariable.getSavePath());

		// The service's binder is wrapped by the AIDL stub's asInterface, so addFile runs on this
		// service.
		iServiceBind queue = iServiceBind.Stub.asInterface(TestSupport.bindableDownloadService().onBind(null));
		FileData photo = new FileData();
		photo.setAlbumName("Jeju Trip");
		photo.setDownloadUrl(System.getProperty("loadpic.cyworld.api.url") + "/photo/30001.jpg");
		photo.setThumbnailUrl(System.getProperty("loadpic.cyworld.api.url") + "/thumb/30001.jpg");
		queue.addFile(photo);
		// The download runs on another thread. The new database row marks that it has finished.
		waitUntil("download", () -> DBAdapter.getInstance().getCount() == 1);
		assertTrue(new File(chosen, photo.getFileKey() + ".jpg").length() > 0);
		// The thumbnail is saved under a ".thumbnail" folder inside the chosen folder, with the
		// same file-key name as the photo.
		assertTrue(new File(chosen, ".thumbnail/" + photo.getFileKey() + ".jpg").length() > 0);
	}
}
