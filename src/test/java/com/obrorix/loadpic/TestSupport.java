package com.obrorix.loadpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.service.DownloadService;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.Photo;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;
import com.skcomms.infra.auth.conf.ConfigurationFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.SnsStandInServer;

/**
 * Shared by the tests: the SNS stand-in server (one per run, the settings pointed at it), the
 * host's part of binding DownloadService, and a fresh start of the app's process-wide state.
 */
final class TestSupport {

	/**
	 * One server for every test in the JVM, kept in a static.
	 */
	private static SnsStandInServer server;

	/** Starts the stand-in server once and clears what an earlier test left in the app's statics. */
	static synchronized void freshApp() throws Exception {
		if (server == null) {
			server = new SnsStandInServer(new File("stubs/sns-data.txt"));
			server.start(0);
		}
		// Run before every test, not only the first, so settings a test changed point at the
		// server again.
		server.pointAppHere();
		// Three empty slots, so CreateLoadClass builds new loaders instead of reusing an earlier
		// test's.
		setStatic(LoadClass.class, "wrapperPool", new LoadWrapper[3]);
		// Closed before the instance is dropped, so no open database is left behind.
		if (DBAdapter.IsOpenDB()) {
			DBAdapter.CloseDatabase();
		}
		setStatic(DBAdapter.class, "_instance", null);
		setStatic(ConfigurationFactory.class, "instance", null);
	}

	/** What Android does when an activity binds DownloadService: creates it and hands its binder. */
	static DownloadService bindableDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.setupService(DownloadService.class);
		// Registers the binder for this component, so a later bindService for it returns this
		// service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		return service;
	}

	/**
	 * Runs the main looper, its clock 50 ms a step, until the condition holds; the stand-in answers
	 * on other threads.
	 */
	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// A 15 s real-time limit. Each pass moves the looper clock 50 ms, then sleeps 20 ms so
		// other threads can answer.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails early if the intent targets another screen than the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Albums and persons are read by their own titles. Any other item is cast to Photo.
			titles.add(item instanceof Album ? ((Album) item).getAlbumTitle()
					: item instanceof Person ? ((Person) item).getName() : ((Photo) item).getTitle());
		}
		return titles;
	}

	/** The grid once its first page has come. */
	static GridView loadedGrid(Activity activity, int id) throws InterruptedException {
		final GridView grid = (GridView) activity.findViewById(id);
		waitUntil("grid of " + activity.getClass().getSimpleName(), () -> grid.getAdapter() != null);
		return grid;
	}

	/** A grid cell's tap as its view reports it (the position in msg.what), and the screen it opens. */
	static <T extends Activity> T tapCell(Handler itemClickHandler, Activity from, int cell, Class<T> next) {
		// The cell index travels in msg.what. idle() then runs the handler, which starts the next
		// screen.
		itemClickHandler.obtainMessage(cell).sendToTarget();
		idle();
		return open(next, shadowOf(from).getNextStartedActivity());
	}

	/**
	 * From a signed-in service's icon on Home to its friend list (My albums, then "Friend"), for a
	 * user with 23 friends: a full first page of 20. Opening a friend and coming back, then showing
	 * the last row, brings the last 3, and that short page ends the list.
	 */
	static void friendsPageToTheirEndAfterOneWasOpened(HomeActivity home, int icon) throws Exception {
		home.findViewById(icon).performClick();
		MainAlbumActivity albums = open(MainAlbumActivity.class, shadowOf(home).getNextStartedActivity());
		loadedGrid(albums, R.id.gridview);
		FriendListActivity friends = tapCell(albums.itemClickHandler, albums, 0, FriendListActivity.class);
		waitUntil("first page of friends", () -> friends.getListAdapter() != null);
		assertEquals(20, friends.getListAdapter().getCount());
		assertFalse(friends.IsEndRow());

		friends.getListView().performItemClick(null, 0, 0);
		ActivityController<FriendMainAlbumActivity> friendAlbums = Robolectric
				.buildActivity(FriendMainAlbumActivity.class, shadowOf(friends).getNextStartedActivity()).setup();
		loadedGrid(friendAlbums.get(), R.id.friendalbumgridview);
		// The friend's albums are fully torn down before the list pages on. This is the case the
		// test is about.
		friendAlbums.pause().stop().destroy();

		// Showing the last row of the 20 asks for the next page.
		friends.getListAdapter().getView(19, null, friends.getListView());
		waitUntil("second page of friends", () -> friends.getListAdapter().getCount() == 23);
		assertEquals("Dongwook Cha", titles(friends.getListAdapter()).get(22));
		assertTrue(friends.IsEndRow());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Listens to a loader and keeps its data results; they may come from another thread. */
	static List<LoadEvent> record(LoadWrapper loader) {
		// Copy-on-write, so the test can read the list while a loader thread adds to it.
		final List<LoadEvent> results = new CopyOnWriteArrayList<LoadEvent>();
		loader.setOnLoadEventListener(new ILoadEventListener() {
			public void onLoginResult(LoginEvent e) {
			}

			public void onDataResult(LoadEvent e) {
				results.add(e);
			}
		});
		return results;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in child order; returns the first match, or null if none.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that class itself, not inherited ones.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
