/*
 * Robolectric tests of Cyworld, starting from the Home screen. They cover sign-in through the
 * OAuth web page, which stores the token and opens My albums, and then folders, photos and
 * friends. They also cover token expiry and failed requests reaching a recorded listener. Each
 * test starts from TestSupport.freshApp and a new HomeActivity, and sign-in is driven by handing
 * callback addresses straight to the page's WebViewClient.
 */
package com.obrorix.loadpic;

import static com.obrorix.loadpic.TestSupport.loadedGrid;
import static com.obrorix.loadpic.TestSupport.open;
import static com.obrorix.loadpic.TestSupport.tapCell;
import static com.obrorix.loadpic.TestSupport.titles;
import static com.obrorix.loadpic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.GridView;

import com.obrorix.loadpic.image.ImageDownloader;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.cyworld.CyworldLoginActivity;
import com.obrorix.loadpic.sns.data.ErrorData;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.Photo;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.util.SharedVariable;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CyworldTest {

	/**
	 * This is the token stored after sign-in with verifier 100001: the user id, then '|', then the
	 * secret.
	 */
	private static final String TOKEN = "100001|secret-100001";
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		TestSupport.bindableDownloadService();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Signs in from Home through CyworldLoginActivity and returns the opened My albums. */
	private MainAlbumActivity signIn() throws Exception {
		home.findViewById(R.id.cyworld_icon).performClick();
		CyworldLoginActivity login = open(CyworldLoginActivity.class, shadowOf(home).getNextStartedActivity());
		WebView page = (WebView) login.findViewById(R.id.oauth_login_webview);
		// The redirect below is handed to this client, so the test cannot go on until one is set.
		waitUntil("authorize page", () -> shadowOf(page).getWebViewClient() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl()
				.startsWith(System.getProperty("loadpic.nate.oauth.url") + "/OAuth/Authorize/V1a?"));
		// Plays the page's redirect after approval; the verifier 100001 leads to TOKEN being
		// saved.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "Nate://Nate?oauth_verifier=100001");
		// Lets the posted sign-in result run before the screen and the token are checked.
		TestSupport.idle();
		assertTrue(login.isFinishing());
		assertEquals(TOKEN, SharedVariable.getTokenValue(home, SNSType.TYPE_CYWORLD));
		// Home answers a successful sign-in by starting the albums screen.
		return open(MainAlbumActivity.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aDeniedSignInReportsFailureAndCloses() throws Exception {
		home.findViewById(R.id.cyworld_icon).performClick();
		CyworldLoginActivity login = open(CyworldLoginActivity.class, shadowOf(home).getNextStartedActivity());
		WebView page = (WebView) login.findViewById(R.id.oauth_login_webview);
		waitUntil("authorize page", () -> shadowOf(page).getWebViewClient() != null);
		// The callback query holds an error instead of a verifier. The screen still closes, but
		// nothing is saved and Home opens nothing.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "Nate://Nate?error=access_denied");
		TestSupport.idle();
		assertTrue(login.isFinishing());
		assertNull(SharedVariable.getTokenValue(home, SNSType.TYPE_CYWORLD));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void loginOpensMyFoldersAndAFoldersPhotosWithThumbnails() throws Exception {
		MainAlbumActivity albums = signIn();
		GridView grid = loadedGrid(albums, R.id.gridview);
		// The first cell is the Friend entry, followed by the folders.
		assertEquals(List.of("Friend", "Summer Camp", "Cherry Blossoms", "Jeju Trip"), titles(grid.getAdapter()));

		// Cell 3 is Jeju Trip.
		PicListActivity photos = tapCell(albums.itemClickHandler, albums, 3, PicListActivity.class);
		GridView photoGrid = loadedGrid(photos, R.id.picGridview);
		List<String> captions = titles(photoGrid.getAdapter());
		// One page holds 20 photos counted down from Jeju 25, so the last one is Jeju 25 - 19 =
		// Jeju 6.
		assertEquals(20, captions.size());
		assertEquals("Jeju 25", captions.get(0));
		assertEquals("Jeju 6", captions.get(19));
		Photo first = (Photo) photoGrid.getAdapter().getItem(0);
		// The thumbnail address is the base from loadpic.cyworld.thumbnail.url followed by the
		// image path.
		assertEquals(System.getProperty("loadpic.cyworld.thumbnail.url") + first.getImgPath(), first.getThumbNail());
		assertNotNull(ImageDownloader.loadBitmap(first.getThumbNail()));
	}

	@Test
	public void friendListShowsTheFriendsProfiles() throws Exception {
		MainAlbumActivity albums = signIn();
		loadedGrid(albums, R.id.gridview);

		// Cell 0, the Friend entry, opens the friend list instead of a folder.
		FriendListActivity friends = tapCell(albums.itemClickHandler, albums, 0, FriendListActivity.class);
		waitUntil("friends", () -> friends.getListAdapter() != null);
		assertEquals(List.of("Jiyoung Lee", "Hyunwoo Park", "Seoyeon Choi", "Donghyun Jung", "Yuna Kang"),
				titles(friends.getListAdapter()));
		Person first = (Person) friends.getListAdapter().getItem(0);
		assertEquals("100002", first.getUserID());
		assertNotNull(ImageDownloader.loadBitmap(first.getThumbNailUrl()));
	}

	@Test
	public void friendListIsPagedAndEndsAfterItsLastPage() throws Exception {
		// Uses a second account, 100007, and stores a fresh request time so the token is not
		// treated as over an hour old.
		SharedVariable.setTokenValue(home, SNSType.TYPE_CYWORLD, "100007|secret-100007");
		SharedVariable.setCyRequestLastTime(home);
		TestSupport.friendsPageToTheirEndAfterOneWasOpened(home, R.id.cyworld_icon);
	}

	@Test
	public void aTokenUnusedForOverAnHourIsExpiredAndRemoved() throws Exception {
		LoadWrapper cyworld = LoadClass.CreateLoadClass(SNSType.TYPE_CYWORLD);
		SharedVariable.setTokenValue(home, SNSType.TYPE_CYWORLD, TOKEN);
		SharedVariable.setCyRequestLastTime(home);
		assertTrue(cyworld.IsLogin(home));

		// Written straight to the preference file under SharedVariable's file and key names, since
		// SharedVariable can only store the current time. 3600001 ms is one hour plus one
		// millisecond.
		home.getSharedPreferences("LoadPicSetting", Context.MODE_PRIVATE).edit()
				.putLong("CY_REQUEST_LAST_TIME", System.currentTimeMillis() - 3600001).commit();
		assertFalse(cyworld.IsLogin(home));
		// Expiry also deletes the saved token instead of only reporting a logout.
		assertNull(SharedVariable.getTokenValue(home, SNSType.TYPE_CYWORLD));
	}

	@Test
	public void aFailedFolderRequestReachesTheListenerWithTheServersMessage() throws Exception {
		SharedVariable.setTokenValue(home, SNSType.TYPE_CYWORLD, TOKEN);
		LoadWrapper cyworld = LoadClass.CreateLoadClass(SNSType.TYPE_CYWORLD);
		cyworld.registContext(home.getApplicationContext());
		List<LoadEvent> results = TestSupport.record(cyworld);

		Person nobody = new Person();
		nobody.setUserID("nobody");
		// There is no user with the id nobody, so the error event carries the server's message in
		// ErrorData.
		cyworld.LoadAlbum(nobody, 0, 100);
		waitUntil("answer", () -> results.size() == 1);
		assertFalse(results.get(0).IsSuccess());
		assertEquals("No such user: nobody", ((ErrorData) results.get(0).getLoadData()).getErrorMessage());
	}

	@Test
	public void aFailedFriendRequestReachesTheListenerAsAnError() throws Exception {
		// The user id inside this token is nobody, so the friend request fails.
		SharedVariable.setTokenValue(home, SNSType.TYPE_CYWORLD, "nobody|secret-nobody");
		LoadWrapper cyworld = LoadClass.CreateLoadClass(SNSType.TYPE_CYWORLD);
		cyworld.registContext(home.getApplicationContext());
		List<LoadEvent> results = TestSupport.record(cyworld);

		cyworld.LoadFriend(0, 20);
		waitUntil("answer", () -> results.size() == 1);
		assertFalse(results.get(0).IsSuccess());
	}
}
