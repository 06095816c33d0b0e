/*
 * Tests MainMenuActivity's service list. Choosing a signed-in service, or finishing Facebook's
 * sign-in from the menu, chains through friends, the first friend's albums and that album's
 * photos, and logs the first photo's title under the LOADPIC tag. Choosing a signed-out service
 * opens its sign-in screen.
 */
package com.obrorix.loadpic;

import static com.obrorix.loadpic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.me2day.LoginWebActivity;
import com.obrorix.loadpic.util.SharedVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	/**
	 * Scans every ShadowLog entry with the LOADPIC tag for an exact match of the whole message.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOADPIC")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aSignedInServiceChainsToTheFirstPhotosTitle() throws Exception {
		SharedVariable.setTokenValue(menu, SNSType.TYPE_FACEBOOK, "100001");
		ListView list = menu.getListView();
		// List position 1 is the Facebook entry, and it is clicked by that position below.
		assertEquals("FaceBook", list.getAdapter().getItem(1));

		// Friends, then the first friend's albums, then the first album's photos.
		list.performItemClick(null, 1, 1);
		// "Hiking 23" is the first photo of the first friend's first album, so seeing it logged
		// shows the whole chain ran.
		waitUntil("first photo's title", () -> logged("Hiking 23"));
	}

	@Test
	public void aFacebookSignInChainsRightAfterIt() throws Exception {
		menu.getListView().performItemClick(null, 1, 1);
		WebView page = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// No token was stored first, so the click opens the sign-in dialog, and the redirect both
		// stores the token and resumes the chain.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=100001&expires_in=0");

		waitUntil("first photo's title", () -> logged("Hiking 23"));
	}

	@Test
	public void aSignedOutServiceStartsItsLogin() {
		menu.getListView().performItemClick(null, 2, 2);
		// The sign-in screen is started through the application, so the check reads the
		// application's shadow rather than the menu's.
		assertEquals(LoginWebActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
