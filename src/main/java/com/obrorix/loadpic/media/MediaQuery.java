/*
 * Queries the platform media store for image folders. getMediaFolderList reads each bucket id and
 * display name from external images, sorted by name regardless of case. For each bucket it calls
 * getFolderPath, which runs a second query for one image in that bucket and takes the parent
 * directory of that image's file path. The result is a list of MediaFolder objects, each carrying
 * an id, a name and a directory path.
 */
package com.obrorix.loadpic.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrorix.loadpic.media.data.MediaFolder;

import java.io.File;
import java.util.ArrayList;

public class MediaQuery {
	/**
	 * Sorts by the upper-cased bucket name, so "apple" comes before "Banana" as if both were
	 * capitalised.
	 */
	public static final String DEFAULT_BUCKET_SORT_ORDER = "upper(bucket_display_name) ASC";

	public static ArrayList<MediaFolder> getMediaFolderList(Context context) {
		ArrayList<MediaFolder> reValue = null;
		String[] projection = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();

		Cursor listCursor = context.getContentResolver().query(
				uriFolder,
				projection,
				null,
				null,
				DEFAULT_BUCKET_SORT_ORDER);

		// Returns null rather than an empty list when the cursor is already closed; an empty list
		// means no bucket matched.
		if (!listCursor.isClosed()){
			reValue = new ArrayList<MediaFolder>();
			while (listCursor.moveToNext()) {
				MediaFolder f = new MediaFolder();
				f.setId(listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
				f.setName(listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));

				// Runs one extra query per bucket, so n folders cost n+1 queries in all.
				f.setPath(getFolderPath(context, f.getId()));
				reValue.add(f);
			}
			listCursor.close();
		}

		return reValue;
	}

	public static String getFolderPath(Context context,String bucket_id) {
		String reValue = null;
		String[] projection = { MediaStore.Images.Media.DATA	};
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();

		Cursor listCursor = context.getContentResolver().query(
				uriFolder,
				projection,
				MediaStore.Images.Media.BUCKET_ID + " = ?",
				new String[] { bucket_id },
				DEFAULT_BUCKET_SORT_ORDER);

		if (!listCursor.isClosed()){

			// With limit 1 the loop runs at most once, and if the bucket has no image the result
			// stays null.
			while (listCursor.moveToNext()) {				
				reValue = listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				
				File path = new File(reValue);
				reValue = path.getParent();		
			}
			listCursor.close();
		}

		return reValue;
	}
	
	public static void createFolder(Context context,String folderpath) {
		
	}

}
