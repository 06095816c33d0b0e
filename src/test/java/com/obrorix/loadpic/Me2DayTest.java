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
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.me2day.LoginWebActivity;
import com.obrorix.loadpic.util.SharedVariable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Me2DayTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		TestSupport.bindableDownloadService();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Taps the me2day icon and plays the sign-in page's redirect to the app's callback. */
	private LoginWebActivity signInRedirect(String redirect) {
		home.findViewById(R.id.me2day_icon).performClick();
		LoginWebActivity login = open(LoginWebActivity.class, shadowOf(home).getNextStartedActivity());
		WebView page = (WebView) login.findViewById(R.id.login_web);
		// The callback is passed URL-encoded, and the whole URL must match exactly, not just its
		// prefix.
		assertEquals(System.getProperty("loadpic.me2day.url") + "/auth/login?callback=me2day%3A%2F%2Floadpic",
				shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
		TestSupport.idle();
		// The login screen finishes after the callback whether or not it carried a token.
		assertTrue(login.isFinishing());
		return login;
	}

	@Test
	public void loginOpensTheMe2dayAlbumAndItsPhotos() throws Exception {
		signInRedirect("me2day://loadpic?user_id=100001&token=100001");
		// The stored value joins user_id and token with "|", here "100001" and "100001".
		assertEquals("100001|100001", SharedVariable.getTokenValue(home, SNSType.TYPE_ME2DAY));

		MainAlbumActivity albums = open(MainAlbumActivity.class, shadowOf(home).getNextStartedActivity());
		GridView grid = loadedGrid(albums, R.id.gridview);
		// me2day shows the fixed "Friend" cell and a single album.
		assertEquals(List.of("Friend", "미투데이앨범"), titles(grid.getAdapter()));

		PicListActivity photos = tapCell(albums.itemClickHandler, albums, 1, PicListActivity.class);
		GridView photoGrid = loadedGrid(photos, R.id.picGridview);
		List<String> posts = titles(photoGrid.getAdapter());
		assertEquals(20, posts.size());
		// The first page holds 20 posts, newest first, from "Camp 12" down to "Blossoms 1".
		assertEquals(List.of("Camp 12", "Camp 11"), posts.subList(0, 2));
		assertEquals("Blossoms 1", posts.get(19));
	}

	@Test
	public void loginWithoutTokenFailsAndOpensNothing() {
		signInRedirect("me2day://loadpic?error=denied");

		assertNull(SharedVariable.getTokenValue(home, SNSType.TYPE_ME2DAY));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void searchFriendFindsTheMatchingPeople() throws Exception {
		SharedVariable.setTokenValue(home, SNSType.TYPE_ME2DAY, "100001|100001");
		LoadWrapper me2day = LoadClass.CreateLoadClass(SNSType.TYPE_ME2DAY);
		// This loader is not created by a screen, so it is given the application context directly
		// before it loads.
		me2day.registContext(home.getApplicationContext());
		List<LoadEvent> results = TestSupport.record(me2day);

		// The lowercase query "park" matches "Hyunwoo Park" and nobody else.
		me2day.SearchFriend("park");
		waitUntil("search", () -> results.size() == 1);
		assertEquals(SNSType.DATA_SEARCH, results.get(0).getDataType());
		List<String> found = new ArrayList<String>();
		for (Person p : (List<Person>) results.get(0).getLoadData()) {
			// Each match is compared as "id name", so both the id and the name are checked.
			found.add(p.getUserID() + " " + p.getName());
		}
		assertEquals(List.of("100003 Hyunwoo Park"), found);

		// A full name, space and all, finds the same one.
		me2day.SearchFriend("Hyunwoo Park");
		waitUntil("search by full name", () -> results.size() == 2);
		List<Person> byName = (List<Person>) results.get(1).getLoadData();
		assertEquals(1, byName.size());
		assertEquals("100003", byName.get(0).getUserID());
	}

	@Test
	public void aFailedAnswerReachesTheListenerAsErrorData() throws Exception {
		// "nobody" is a user id the server does not know, so the friend request fails.
		SharedVariable.setTokenValue(home, SNSType.TYPE_ME2DAY, "nobody|x");
		LoadWrapper me2day = LoadClass.CreateLoadClass(SNSType.TYPE_ME2DAY);
		me2day.registContext(home.getApplicationContext());
		List<LoadEvent> results = TestSupport.record(me2day);

		me2day.LoadFriend(0, 20);
		waitUntil("answer", () -> results.size() == 1);
		assertFalse(results.get(0).IsSuccess());
		// The failure's error code, 500 here, reaches the listener inside ErrorData.
		assertEquals(500, ((ErrorData) results.get(0).getLoadData()).getErrorCode());
	}
}
