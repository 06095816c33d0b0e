package com.obrorix.loadpic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.SnsStandInServer;

/**
 * The start: runs LoadPic in its host, Robolectric. It starts the SNS stand-in server, points the
 * settings at it, launches the launcher activity as Android would, lets the opening animations run
 * and saves a screenshot to target/loadpic-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadPicStart {

	@Test
	public void start() throws Exception {
		SnsStandInServer server = new SnsStandInServer(new File("stubs/sns-data.txt"));
		System.out.println("SNS stand-in server at " + server.start(0));
		server.pointAppHere();

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();

		View decor = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// The host draws a frame every 50 ms; with no screen, the frame time is set the way the
		// window's own draw pass would, so the animations move on.
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		for (int frame = 0; frame < 80; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			decor.draw(new Canvas(bitmap));
		}
		File out = new File("target/loadpic-home.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("LoadPic home screen saved to " + out.getAbsolutePath());
		server.stop();
	}
}
