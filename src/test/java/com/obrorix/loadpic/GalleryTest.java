/*
 * Tests the gallery of downloaded photos. It writes files and database rows the way
 * DownloadService does, then opens a photo from the GalleryActivity list into the
 * GalleryInfoActivity pager, shares it, and deletes it. It also checks DBAdapter's newest-first
 * positions and GalleryInfoAdapter's paging after a removal. The database is reopened in setUp
 * because freshApp closes it and drops the DBAdapter singleton, and every row lookup here goes
 * through DBAdapter.getInstance().
 */
package com.obrorix.loadpic;

import static com.obrorix.loadpic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obrorix.loadpic.gallery.GalleryAdapter;
import com.obrorix.loadpic.gallery.GalleryInfoAdapter;
import com.obrorix.loadpic.gallery.view.GalleryImageInfoView;
import com.obrorix.loadpic.image.ImageDownloader;
import com.obrorix.loadpic.media.data.DBAdapter;
import com.obrorix.loadpic.media.data.ImageInfoData;
import com.obrorix.loadpic.util.SharedVariable;

import java.io.File;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
		// Without this, getInstance would have no open database after freshApp cleared the
		// singleton.
		DBAdapter.OpenDatabase(app);
	}

	/** Saves photos as DownloadService does: the photo, its thumbnail and a row, named by key. */
	private void downloaded(int count) {
		String savePath = SharedVariable.getSavePath(app);
		String base = System.getProperty("loadpic.cyworld.api.url");
		for (int i = 1; i <= count; i++) {
			String key = "k" + i;
			// Keys k1..kN map to photos 30001, 30002 and so on, because i is appended to "3000".
			// The thumbnail goes to the thumbnail folder under the same key.
			ImageDownloader.downloadBitmap(base + "/photo/3000" + i + ".jpg", savePath + "/" + key + ".jpg");
			ImageDownloader.downloadBitmap(base + "/thumb/3000" + i + ".jpg",
					SharedVariable.getThumbnailSavePath() + "/" + key + ".jpg");
			// Dates are taken from currentTimeMillis in insertion order, so each later key counts
			// as newer.
			DBAdapter.getInstance().insertRow(key, System.currentTimeMillis(), savePath);
		}
	}

	@Test
	public void galleryOpensAPhotoSharesAndDeletesIt() throws Exception {
		downloaded(5);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		waitUntil("gallery", () -> gallery.getListView().getAdapter() != null);
		GalleryAdapter rows = (GalleryAdapter) gallery.getListView().getAdapter();
		// Five photos fill two rows of the list.
		assertEquals(2, rows.getCount());

		// The second newest photo, as its cell in the first row reports a tap.
		Vector<ImageInfoData> all = DBAdapter.getInstance().getDataPoolAll();
		// getDataPoolAll lists rows newest first, so index 1 is the second newest photo.
		ImageInfoData tapped = all.get(1);
		// setClickItem plays the report a cell makes when its photo is tapped.
		rows.setClickItem(tapped);
		waitUntil("viewer", () -> shadowOf(gallery).peekNextStartedActivity() != null);
		Intent open = shadowOf(gallery).getNextStartedActivity();
		// MOVE_POSITION is the tapped photo's index in the newest-first order, here 1.
		assertEquals(1, open.getIntExtra("MOVE_POSITION", -1));

		// The controller is kept, rather than only its activity, so the finally block can destroy
		// the viewer even if an assertion fails.
		ActivityController<GalleryInfoActivity> viewer = Robolectric.buildActivity(GalleryInfoActivity.class, open).setup();
		try {
			ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.vPager);
			assertEquals(1, pager.getCurrentItem());
			// Paging on to the next older photo makes it the one shared and deleted.
			pager.setCurrentItem(2);
			// Pager positions follow the same newest-first order as getDataPoolAll, so page 2
			// shows all.get(2).
			ImageInfoData shown = all.get(2);

			shadowOf(viewer.get()).clickMenuItem(GalleryInfoActivity.MENU_SHARE);
			// The share action starts a chooser, and the ACTION_SEND Intent sits inside it under
			// EXTRA_INTENT.
			Intent share = shadowOf(viewer.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals(Uri.fromFile(new File(shown.getmLocalPath())), share.getParcelableExtra(Intent.EXTRA_STREAM));

			// A page given the same photo again keeps showing it.
			GalleryImageInfoView page = new GalleryImageInfoView(app);
			page.setImageData(shown);
			page.setImageData(shown);
			// A second setImageData with the same photo leaves one child, not two.
			assertEquals(1, page.getChildCount());

			shadowOf(viewer.get()).clickMenuItem(GalleryInfoActivity.MENU_DELETE);
			// The delete asks for confirmation first, and the positive button confirms it.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// After the delete, the row count drops from 5 to 4, and four photos fit in one list
			// row, so the list shrinks from 2 rows to 1.
			waitUntil("deleted", () -> DBAdapter.getInstance().getCount() == 4 && rows.getCount() == 1
					&& !shadowOf(app).getBroadcastIntents().isEmpty());
			// The media scanner is asked to scan the deleted file.
			Intent scan = shadowOf(app).getBroadcastIntents().get(0);
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
			assertEquals(Uri.fromFile(new File(shown.getmLocalPath())), scan.getData());
			// Both the photo and its thumbnail file are removed from storage.
			assertFalse(new File(shown.getmLocalPath()).exists());
			assertFalse(new File(shown.getmFilePath()).exists());
			for (ImageInfoData left : DBAdapter.getInstance().getDataPoolAll()) {
				assertTrue(left.getmId() != shown.getmId());
			}
		} finally {
			viewer.destroy();
		}
	}

	@Test
	public void anEmptyGallerySaysSoAndCloses() throws Exception {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		waitUntil("closed", gallery::isFinishing);
		assertEquals("Not Downloading...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void positionsFollowTheRowsNewestFirstAcrossPagesAfterADelete() throws Exception {
		// 501 rows get ids 1 to 501 and dates 0 to 500, which is one more row than the first page
		// of pages holds.
		for (int i = 0; i < 501; i++) {
			DBAdapter.getInstance().insertRow("r" + i, i, SharedVariable.getSavePath(app));
		}
		// Ids 1..501, newest (largest) first.
		assertEquals(0, DBAdapter.getInstance().getPositionById(501));
		assertEquals(500, DBAdapter.getInstance().getPositionById(1));
		// The previous row is the next newer one, and rows are found by their date.
		assertEquals(11, DBAdapter.getInstance().getPrevData(10).getmId());
		// Row r7 was inserted with date 7 and got id 8, because ids start at 1. Column 0 holds the
		// id.
		Cursor atDate = DBAdapter.getInstance().fetchSmallRowByDate("7");
		assertEquals(1, atDate.getCount());
		atDate.moveToFirst();
		assertEquals(8, atDate.getLong(0));
		atDate.close();

		// The pages are released in finally so their work does not outlive the test.
		GalleryInfoAdapter pages = new GalleryInfoAdapter(app);
		try {
			// While the pages are kept, the app's other tasks still run: a thumbnail loads.
			ImageView thumbnail = new ImageView(app);
			// 30001 is a thumbnail saved under the API URL.
			new ImageDownloader().download(System.getProperty("loadpic.cyworld.api.url") + "/thumb/30001.jpg", thumbnail);
			waitUntil("thumbnail", () -> thumbnail.getDrawable() != null);

			// Index 500, the 501st row, is only available once the second page has loaded in the
			// background.
			waitUntil("second page", () -> pages.getCurrentItemData(500) != null);
			// Position 10 holds id 501 - 10 = 491.
			assertEquals(491, pages.getCurrentItemData(10).getmId());

			// removeItem takes out the row at position 10 (id 491) from both the adapter and the
			// database. Every later position then shifts down one, so position 10 now holds id
			// 490.
			pages.removeItem(10);
			assertEquals(500, pages.getCount());
			assertEquals(500, DBAdapter.getInstance().getCount());
			assertEquals(490, pages.getCurrentItemData(10).getmId());
			// The second page moved down one place: its first row is now at 499.
			assertEquals(2, pages.getCurrentItemData(498).getmId());
			// Id 1 was at position 500 before the removal.
			assertEquals(1, pages.getCurrentItemData(499).getmId());
		} finally {
			pages.release();
		}
	}
}
