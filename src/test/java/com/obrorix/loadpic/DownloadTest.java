/*
 * Robolectric tests of the download queue in DownloadService, reached through its iServiceBind
 * binder and through the photo and download list screens. A paused executor holds the download
 * tasks until the test runs them, and the service's timing is driven by moving the main looper's
 * clock. This lets each step between ready, download, pause, retry, error and complete be checked
 * in order. Saved photos are checked in DBAdapter and on disk, and the download rows are checked
 * in the list's adapter.
 */
package com.obrorix.loadpic;

import static com.obrorix.loadpic.TestSupport.loadedGrid;
import static com.obrorix.loadpic.TestSupport.open;
import static com.obrorix.loadpic.TestSupport.tapCell;
import static com.obrorix.loadpic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.media.data.ImageInfoData;
import com.obrorix.loadpic.service.DownloadService;
import com.obrorix.loadpic.service.iServiceBind;
import com.obrorix.loadpic.sns.data.FileData;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.util.SharedVariable;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Holds the AsyncTasks handed to it until runAll runs them.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private HomeActivity home;
	private DownloadService service;
	private iServiceBind queue;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// The downloads run when the test says, so a stop can come while one is under way.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		service = TestSupport.bindableDownloadService();
		// The binder from onBind, wrapped as a client would wrap it, lets tests queue files
		// without a screen.
		queue = iServiceBind.Stub.asInterface(service.onBind(null));
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Ends the service built in setUp after each test.
		service.onDestroy();
	}

	/** Runs the waiting tasks and the service's clock until the condition holds. */
	private void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Runs at most 300 rounds of 100 ms, which is 30 seconds of looper time. Each round first
		// runs the waiting tasks so the service sees their ends.
		for (int step = 0; step < 300 && !condition.getAsBoolean(); step++) {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private static FileData photo(String url) {
		FileData data = new FileData();
		data.setSnsType(SNSType.TYPE_FACEBOOK);
		data.setAlbumName("Jeju Trip");
		data.setDownloadUrl(url);
		// The thumbnail address swaps /photo/ for /thumb/, so .../photo/1.jpg gets
		// .../thumb/1.jpg.
		data.setThumbnailUrl(url.replace("/photo/", "/thumb/"));
		return data;
	}

	@Test
	public void chosenPhotosAreDownloadedWithThumbnailsRowsAndNotifications() throws Exception {
		// A saved Facebook token lets the icon open the albums without signing in.
		SharedVariable.setTokenValue(home, SNSType.TYPE_FACEBOOK, "100001");
		home.findViewById(R.id.facebook_icon).performClick();
		MainAlbumActivity albums = open(MainAlbumActivity.class, shadowOf(home).getNextStartedActivity());
		loadedGrid(albums, R.id.gridview);
		PicListActivity photos = tapCell(albums.itemClickHandler, albums, 2, PicListActivity.class);
		loadedGrid(photos, R.id.picGridview);

		// Nothing chosen: a toast, and nothing starts.
		photos.findViewById(R.id.btn_download).performClick();
		// The toast asks the user to choose what to download.
		assertEquals("다운로드 대상을 선택 하셔야 합니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(photos).getNextStartedActivity());

		// Messages 0 and 1 choose the first two photos.
		photos.itemClickHandler.obtainMessage(0).sendToTarget();
		photos.itemClickHandler.obtainMessage(1).sendToTarget();
		TestSupport.idle();
		photos.findViewById(R.id.btn_download).performClick();
		waitUntil("download list", () -> shadowOf(photos).peekNextStartedActivity() != null);
		DownloadListActivity list = open(DownloadListActivity.class, shadowOf(photos).getNextStartedActivity());
		ListAdapter rows = list.getListAdapter();
		// One row per chosen photo.
		assertEquals(2, rows.getCount());
		// One download at a time: the second waits while the first's task has not run.
		FileData first = (FileData) rows.getItem(0);
		FileData second = (FileData) rows.getItem(1);
		assertEquals("ready", second.getMode());

		// The first's end is handled late, once the service's next poll is due: the poll waits for
		// it, and the second moves up, still waiting.
		waitUntil("first download under way", () -> first.getMode().equals("download"));
		tasks.runAll();
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		TestSupport.idle();
		assertEquals("complete", first.getMode());
		// The finished row leaves the list, so two rows become one.
		assertEquals(1, rows.getCount());
		assertEquals("ready", second.getMode());

		// Runs the second download through as well, until the database holds both photos and the
		// list is empty.
		runUntil("both saved", () -> DBAdapter.getInstance().getCount() == 2 && rows.getCount() == 0);
		for (ImageInfoData saved : DBAdapter.getInstance().getDataPoolAll()) {
			// Each file lands under the save folder. Both the file at getmLocalPath and the one at
			// getmFilePath are non-empty.
			assertTrue(saved.getmLocalPath(), saved.getmLocalPath().startsWith(SharedVariable.getSavePath() + "/"));
			assertTrue(new File(saved.getmLocalPath()).length() > 0);
			assertTrue(new File(saved.getmFilePath()).length() > 0);
		}
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0x9020 ends with the complete layout.
		assertEquals(R.layout.status_bar_complete,
				shadowOf(notifications).getNotification(0x9020).contentView.getLayoutId());
	}

	@Test
	public void theListStopsARunningDownloadAndRetriesIt() throws Exception {
		// Queued straight through the binder, with no photo screen involved.
		queue.addFile(photo(System.getProperty("loadpic.cyworld.api.url") + "/photo/30001.jpg"));
		DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		ListAdapter rows = list.getListAdapter();
		FileData file = (FileData) rows.getItem(0);

		// The service's queue takes the file: under way, but its task has not run yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("download", file.getMode());

		// Tapping the thumbnail of a running row stops it.
		rows.getView(0, null, list.getListView()).findViewById(R.id.ListFormat_ThumbNail).performClick();
		TestSupport.idle();
		assertEquals("pause", file.getMode());
		// The stopped task does not run; its end is reported as a pause too.
		tasks.runAll();
		TestSupport.idle();
		assertEquals("pause", file.getMode());
		// The stopped download saves nothing.
		assertEquals(0, DBAdapter.getInstance().getCount());

		// A second tap on the paused row queues it again as retry, and it then runs to the end.
		rows.getView(0, null, list.getListView()).findViewById(R.id.ListFormat_ThumbNail).performClick();
		TestSupport.idle();
		assertEquals("retry", file.getMode());
		runUntil("saved", () -> DBAdapter.getInstance().getCount() == 1 && rows.getCount() == 0);
	}

	@Test
	public void leavingThePhotosWhileTheirDownloadIsAskedForEndsQuietly() throws Exception {
		SharedVariable.setTokenValue(home, SNSType.TYPE_FACEBOOK, "100001");
		home.findViewById(R.id.facebook_icon).performClick();
		MainAlbumActivity albums = open(MainAlbumActivity.class, shadowOf(home).getNextStartedActivity());
		loadedGrid(albums, R.id.gridview);
		// Message 2 opens the folder in cell 2.
		albums.itemClickHandler.obtainMessage(2).sendToTarget();
		TestSupport.idle();
		ActivityController<PicListActivity> photos = Robolectric
				.buildActivity(PicListActivity.class, shadowOf(albums).getNextStartedActivity()).setup();
		loadedGrid(photos.get(), R.id.picGridview);
		photos.get().itemClickHandler.obtainMessage(0).sendToTarget();
		TestSupport.idle();

		photos.get().findViewById(R.id.btn_download).performClick();
		// The photo screen is torn down right after the download is asked for, before the
		// request's thread is done.
		photos.pause().stop().destroy();
		TestSupport.idle();
		// The request thread adds the photo, pauses, then posts its last step to the screen now gone.
		long end = System.currentTimeMillis() + 15000;
		// Waits in real time, up to 15 seconds, until the photo is queued and the main looper has
		// work posted.
		while ((queue.getProcessQueue().isEmpty() || shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(1, queue.getProcessQueue().size());
		// Runs the step posted for the screen that is gone; this part passes if it does not throw.
		TestSupport.idle();
	}

	@Test
	public void failedDownloadsEndInErrorUnsavedAndTheirRowsGoWhileAnotherRuns() throws Exception {
		// A server that answers with an empty body.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		try {
			String base = System.getProperty("loadpic.cyworld.api.url");
			String emptyBase = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + empty.getAddress().getPort();
			// Spaced as the photo screen spaces them, since a file's key is the time it was added.
			queue.addFile(photo(base + "/photo/1.jpg"));
			Thread.sleep(100);
			queue.addFile(photo(emptyBase + "/photo/30002.jpg"));
			Thread.sleep(100);
			queue.addFile(photo(base + "/photo/30001.jpg"));
			DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
			ListAdapter rows = list.getListAdapter();
			// The third file is the one expected to download.
			FileData good = (FileData) rows.getItem(2);

			// The first two rows each get under way and, once their task runs, end in error.
			for (int row = 0; row < 2; row++) {
				FileData failing = (FileData) rows.getItem(row);
				waitUntil("download " + row + " under way", () -> failing.getMode().equals("download"));
				tasks.runAll();
				TestSupport.idle();
				assertEquals("error", failing.getMode());
			}
			assertEquals(0, DBAdapter.getInstance().getCount());

			// Both failed rows are deleted while the third runs; its end still takes its own row.
			waitUntil("third under way", () -> good.getMode().equals("download"));
			for (int row = 0; row < 2; row++) {
				// Always row 0: once the first failed row is deleted, the second moves up into its
				// place.
				rows.getView(0, null, list.getListView()).findViewById(R.id.ListFormat_btnFunction).performClick();
				TestSupport.idle();
			}
			assertEquals(1, rows.getCount());
			tasks.runAll();
			TestSupport.idle();
			// The good download still completes, removes its own row and adds one saved photo.
			assertEquals("complete", good.getMode());
			assertEquals(0, rows.getCount());
			assertEquals(1, DBAdapter.getInstance().getCount());
		} finally {
			// In finally, so the server is stopped even when an assertion fails; 0 means no wait
			// for open exchanges.
			empty.stop(0);
		}
	}
}
