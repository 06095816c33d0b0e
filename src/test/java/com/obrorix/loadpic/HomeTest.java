/*
 * Checks that the launcher entry opens HomeActivity, which shows the "LoadPic" title and the three
 * service icons and starts DownloadService as it is created. The download icon then opens
 * GalleryActivity.
 */
package com.obrorix.loadpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.obrorix.loadpic.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	@Test
	public void launcherShowsHomeStartsDownloadServiceAndOpensGallery() {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager builds the launch Intent from the manifest's launcher entry, so this
		// check covers the manifest as well as the activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

		assertEquals("LoadPic", ((TextView) home.findViewById(R.id.title_Txt)).getText().toString());
		assertNotNull(home.findViewById(R.id.facebook_icon));
		assertNotNull(home.findViewById(R.id.me2day_icon));
		assertNotNull(home.findViewById(R.id.cyworld_icon));
		// getNextStartedService returns the startService call HomeActivity made while it was being
		// set up.
		assertEquals(DownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		home.findViewById(R.id.download_icon).performClick();
		assertEquals(GalleryActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
