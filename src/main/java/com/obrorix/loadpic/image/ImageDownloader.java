package com.obrorix.loadpic.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obrorix.loadpic.net.HTTPRequestModule;
import com.obrorix.loadpic.util.Trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from their addresses off the main thread and keeps them in a memory cache.
 */
public class ImageDownloader {

	/**
	 * Entries are never evicted; they stay until clearCache or release.
	 */
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * The address each view waits for; a recycled view shows only the image it asked for last.
	 */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	/**
	 * Sets the image of url on imageView; a failed load leaves the view as it was.
	 */
	public void download(final String url, final ImageView imageView) {
		if (url == null) {
			return;
		}
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
			// The address is recorded even on a cache hit, so an older load still running for this
			// view won't overwrite it.
			pending.put(imageView, url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// AsyncTask runs onPostExecute on the main thread, so the view is set there.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return loadBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					// Cached even when the view has moved on, so the next request for this address
					// hits the cache.
					cache.put(url, bitmap);
					// The view now waits for another address or was released; the bitmap is only
					// kept in the cache.
					if (!url.equals(pending.get(imageView))) {
						return;
					}
					pending.remove(imageView);
				}
				imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	public void release() {
		synchronized (cache) {
			cache.clear();
			pending.clear();
		}
	}

	/**
	 * Saves the image at url to filePath; a failure is only logged, so the caller goes on.
	 */
	public static void downloadBitmap(String url, String filePath) {
		try {
			byte[] data = new HTTPRequestModule().requestDataFromHttpServer(url);
			if (data == null) {
				// Null data counts as a failure, so no empty file is written.
				throw new IOException("no data");
			}
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Trace.Error("THUMBNAIL DOWNLOAD FAIL : " + url + " " + e);
		}
	}

	/**
	 * Decodes the image at an http address or a file path; null when it can't.
	 */
	public static Bitmap loadBitmap(String urlOrPath) {
		if (urlOrPath == null) {
			return null;
		}
		try {
			// The "http" prefix also covers https; anything else is read as a file path.
			if (urlOrPath.startsWith("http")) {
				byte[] data = new HTTPRequestModule().requestDataFromHttpServer(urlOrPath);
				return (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			return BitmapFactory.decodeFile(urlOrPath);
		} catch (Exception e) {
			Trace.Error("IMAGE LOAD FAIL : " + urlOrPath + " " + e);
			return null;
		}
	}
}
