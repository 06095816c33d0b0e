/*
 * Tests the Facebook side of the app by driving its real screens under Robolectric: the sign-in
 * dialog, the My albums grid, the friend list, a friend's albums, and the paged photo grid, plus
 * the error events a loader sends to its listener. Each test starts from TestSupport.freshApp and
 * a new HomeActivity, so tokens, the database and loaders left by an earlier test are cleared.
 * Screens are chained by popping the next started Intent and opening it with TestSupport.open,
 * which first asserts the target class. Server answers arrive on other threads, so every check on
 * loaded data goes through waitUntil, which pumps the main looper until the condition holds or 15
 * seconds pass.
 */
package com.obrorix.loadpic;

import static com.obrorix.loadpic.TestSupport.loadedGrid;
import static com.obrorix.loadpic.TestSupport.open;
import static com.obrorix.loadpic.TestSupport.tapCell;
import static com.obrorix.loadpic.TestSupport.titles;
import static com.obrorix.loadpic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.ErrorData;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.util.SharedVariable;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// setup() runs create, start and resume, so the icons are laid out and take clicks.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Taps the Facebook icon and plays the sign-in page's redirect to the app's callback. */
	private void signInRedirect(String redirect) {
		home.findViewById(R.id.facebook_icon).performClick();
		// The sign-in page is not an activity. It is a WebView inside the latest dialog, found by
		// a depth-first walk of the dialog's decor view.
		WebView page = TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		String signIn = shadowOf(page).getLastLoadedUrl();
		// The URL is passed as the assertion message, so a failed prefix or redirect check prints
		// what was actually loaded.
		assertTrue(signIn, signIn.startsWith(System.getProperty("loadpic.facebook.dialog.url") + "oauth?"));
		assertTrue(signIn, signIn.contains("redirect_uri=fbconnect%3A%2F%2Fsuccess"));
		// Calling the client's shouldOverrideUrlLoading directly hands it the redirect the way the
		// WebView would. idle() then runs whatever the client posted to the main looper.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
		TestSupport.idle();
	}

	@Test
	public void loginOpensMyAlbumsNewestFirst() throws Exception {
		// The token comes after '#' in the fragment. The expected stored token below is exactly
		// the access_token value "100001".
		signInRedirect("fbconnect://success#access_token=100001&expires_in=0");

		assertEquals("100001", SharedVariable.getTokenValue(home, SNSType.TYPE_FACEBOOK));
		// getNextStartedActivity removes the Intent it returns. The -1 default makes a missing
		// SNS_TYPE extra fail the check.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SNSType.TYPE_FACEBOOK, next.getIntExtra("SNS_TYPE", -1));
		MainAlbumActivity albums = open(MainAlbumActivity.class, next);
		GridView grid = loadedGrid(albums, R.id.gridview);
		// "Friend" is always the first cell, ahead of the user's albums, which are expected in
		// newest-first order.
		assertEquals(List.of("Friend", "Summer Camp", "Cherry Blossoms", "Jeju Trip"), titles(grid.getAdapter()));
	}

	@Test
	public void failedLoginOpensNothing() {
		// The failure redirect carries error parameters in the query and no token, so nothing is
		// stored and no screen is started.
		signInRedirect("fbconnect://success?error_reason=user_denied&error=access_denied");

		assertNull(SharedVariable.getTokenValue(home, SNSType.TYPE_FACEBOOK));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void friendsPathReachesAFriendsPhotosPageByPage() throws Exception {
		// Signed in before: the Facebook icon goes straight to My albums.
		SharedVariable.setTokenValue(home, SNSType.TYPE_FACEBOOK, "100001");
		// Screens further down this path bind DownloadService, and Robolectric only delivers a
		// binder for components registered this way.
		TestSupport.bindableDownloadService();
		home.findViewById(R.id.facebook_icon).performClick();
		MainAlbumActivity albums = open(MainAlbumActivity.class, shadowOf(home).getNextStartedActivity());
		loadedGrid(albums, R.id.gridview);

		// "Friend", the first cell, opens the friend list: one short page, so the list ends there.
		FriendListActivity friends = tapCell(albums.itemClickHandler, albums, 0, FriendListActivity.class);
		// The list adapter stays null until the first page of friends arrives.
		waitUntil("friends", () -> friends.getListAdapter() != null);
		assertEquals(List.of("Jiyoung Lee", "Hyunwoo Park", "Seoyeon Choi", "Donghyun Jung", "Yuna Kang"),
				titles(friends.getListAdapter()));
		// Five friends is fewer than the 20 a full page holds, so the first page is also the last.
		assertTrue(friends.IsEndRow());

		// The view is null and the position and id are both 0, which opens the first friend,
		// "Jiyoung Lee".
		friends.getListView().performItemClick(null, 0, 0);
		FriendMainAlbumActivity friendAlbums = open(FriendMainAlbumActivity.class,
				shadowOf(friends).getNextStartedActivity());
		GridView friendGrid = loadedGrid(friendAlbums, R.id.friendalbumgridview);
		assertEquals(List.of("Seoraksan Hiking", "Valentine Dinner"), titles(friendGrid.getAdapter()));

		// tapCell posts a message whose what field is the cell index, 0 here, just as a grid cell
		// reports a tap.
		PicListActivity photos = tapCell(friendAlbums.itemClickHandler, friendAlbums, 0, PicListActivity.class);
		GridView photoGrid = loadedGrid(photos, R.id.picGridview);
		assertEquals(20, photoGrid.getAdapter().getCount());
		assertEquals("Hiking 23", titles(photoGrid.getAdapter()).get(0));
		// A full page of 20 leaves the end open, because more photos may follow.
		assertFalse(photos.IsEndRow());

		// Showing the last cell asks for the next page; its 3 photos are the last.
		photoGrid.getAdapter().getView(19, null, photoGrid);
		// Building the view of the last cell, index 19, starts the next request. The count then
		// goes from 20 to 23, and since the 3 photos are fewer than a page, the list ends.
		waitUntil("second page", () -> photoGrid.getAdapter().getCount() == 23);
		assertEquals("Hiking 1", titles(photoGrid.getAdapter()).get(22));
		assertTrue(photos.IsEndRow());
	}

	@Test
	public void friendListPagesOnAfterAFriendWasOpened() throws Exception {
		SharedVariable.setTokenValue(home, SNSType.TYPE_FACEBOOK, "100007");
		// Token 100007 is the user with 23 friends that the shared helper's checks expect: 20 on
		// the first page and 3 on the second.
		TestSupport.friendsPageToTheirEndAfterOneWasOpened(home, R.id.facebook_icon);
	}

	@Test
	public void serverErrorsReachTheListenerAsErrorData() throws Exception {
		LoadWrapper facebook = LoadClass.CreateLoadClass(SNSType.TYPE_FACEBOOK);
		// record collects onDataResult events into a copy-on-write list, because they are
		// delivered on a thread other than this test's.
		List<LoadEvent> results = TestSupport.record(facebook);

		// A token the server doesn't know comes back as a Facebook error.
		SharedVariable.setTokenValue(home, SNSType.TYPE_FACEBOOK, "999999");
		// IsLogin is called again after each token change, before the next load, so the loader
		// works with the token just stored.
		facebook.IsLogin(RuntimeEnvironment.getApplication());
		facebook.LoadAlbum(null, 0, 100);
		waitUntil("bad token answer", () -> results.size() == 1);
		assertFalse(results.get(0).IsSuccess());
		assertEquals(SNSType.DATA_ALBUM, results.get(0).getDataType());
		// Only the presence of "190" in the message is checked, not the rest of its wording.
		assertTrue(((ErrorData) results.get(0).getLoadData()).getErrorMessage().contains("190"));

		// An HTTP error of the server comes back as an I/O error.
		System.setProperty("loadpic.facebook.rest.url", System.getProperty("loadpic.facebook.rest.url").replace("restserver.php", "none"));
		SharedVariable.setTokenValue(home, SNSType.TYPE_FACEBOOK, "100001");
		facebook.IsLogin(RuntimeEnvironment.getApplication());
		facebook.LoadFriend(0, 20);
		waitUntil("HTTP error", () -> results.size() == 2);
		assertFalse(results.get(1).IsSuccess());
		// The second event belongs to this LoadFriend call. The first is the album error above.
		assertTrue(((ErrorData) results.get(1).getLoadData()).getErrorMessage().contains("FileNotFound"));
	}
}
