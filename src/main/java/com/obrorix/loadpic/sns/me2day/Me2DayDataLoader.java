/*
 * Each request runs on its own new thread through HTTPRequestHelper, and its answer comes back to
 * handler. The handler parses the JSON array and gives one DataLoaderEvent to the single
 * registered listener. The TYPE stored with a request picks the parser and is passed on in the
 * event. The public calls and the handler share the cancel flag and the listener, and a cancel
 * drops only the next answer that reaches the handler.
 */
package com.obrorix.loadpic.sns.me2day;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrorix.loadpic.event.DataLoaderEvent;
import com.obrorix.loadpic.event.ILoadDataEventListener;
import com.obrorix.loadpic.net.HTTPRequestHelper;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.Photo;
import com.obrorix.loadpic.type.HttpMethodType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * me2day API client: friends, friend search and photo posts, each answered as a DataLoaderEvent
 * holding an ArrayList of Person or Photo. The address comes from the setting loadpic.me2day.url.
 */
public class Me2DayDataLoader {
	/**
	 * Request types: PHOTO answers are parsed into Photo objects, FRIEND and SEARCH answers into
	 * Person objects.
	 */
	private static final String FRIEND_TYPE = "FRIEND";
	private static final String SEARCH_TYPE = "SEARCH";
	private static final String PHOTO_TYPE = "PHOTO";

	private ILoadDataEventListener m_listener;
	// 취소처리에 대한 플래그
	private boolean iscancel = false;
	// 요청마다 증가하는 요청 번호
	private int currentRequestIndex = 0;

	/**
	 * The handler is bound to the Looper of the thread that builds the loader, so answers from
	 * request threads, and the listener calls, arrive on that thread. The loader must therefore be
	 * built on a thread with a Looper, such as the main thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && !isCanceled()) {
				String errorType = "SERVER ERROR";
				Bundle b = msg.getData();
				// Status 200 means parse. A JSONException from a missing field gives EXCEPTION,
				// any other status gives HTTP BAD REQUEST, and a message without data keeps SERVER
				// ERROR.
				if (b != null && b.getInt("STATUS") == 200) {
					try {
						dispatchEvent(new DataLoaderEvent(Me2DayDataLoader.this,
								dataParser(b.getString("RESPONSE"), b.getString("TYPE")), b.getString("TYPE")));
						return;
					} catch (JSONException e) {
						errorType = "EXCEPTION";
					}
				} else if (b != null) {
					errorType = "HTTP BAD REQUEST";
				}
				dispatchEvent(new DataLoaderEvent(Me2DayDataLoader.this, false, errorType, "NULL"));
			}
		}
	};

	public static String getBaseUrl() {
		return System.getProperty("loadpic.me2day.url", "http://me2day.net");
	}

	public void cancel() {
		iscancel = true;
	}

	// 1번만 수행하고 다시 false
	private final synchronized boolean isCanceled() {
		boolean result = iscancel;
		iscancel = false;
		return result;
	}

	public void Dispose() {
		cancel();
		m_listener = null;
	}

	public void removeListener(ILoadDataEventListener listener) {
		m_listener = null;
	}

	public void addListener(ILoadDataEventListener listener) {
		// Clearing the flag here keeps a cancel aimed at the old listener from dropping the new
		// listener's first answer.
		iscancel = false;
		m_listener = listener;
	}

	private void dispatchEvent(DataLoaderEvent event) {
		// After Dispose or removeListener there is no listener, so answers that still arrive are
		// dropped.
		if (m_listener != null) {
			m_listener.onLoadData(event);
		}
	}

	public void loadFriendList(String userId, int page, int count) {
		performRequest(getBaseUrl() + "/api/get_friends/" + Uri.encode(userId) + ".json", pageParams(page, count), FRIEND_TYPE);
	}

	public void loadSearchFriend(String key, int page, int count) {
		List<NameValuePair> params = pageParams(page, count);
		params.add(new BasicNameValuePair("keyword", key));
		performRequest(getBaseUrl() + "/api/search_people.json", params, SEARCH_TYPE);
	}

	/**
	 * Photo posts of the user, newest first.
	 */
	public void loadPhtoList(String userId, int page, int count) {
		performRequest(getBaseUrl() + "/api/get_posts/" + Uri.encode(userId) + ".json", pageParams(page, count), PHOTO_TYPE);
	}

	private List<NameValuePair> pageParams(int page, int count) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pages start at zero: page 2 with count 20 asks for offset 40, the 41st item onward.
		params.add(new BasicNameValuePair("offset", Integer.toString(page * count)));
		params.add(new BasicNameValuePair("count", Integer.toString(count)));
		return params;
	}

	private Object dataParser(String result, String dataType) throws JSONException {
		JSONArray items = new JSONArray(result);
		if (PHOTO_TYPE.equals(dataType)) {
			ArrayList<Photo> photos = new ArrayList<Photo>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject post = items.getJSONObject(i);
				// A post without a media object throws here, so the whole page is reported as an
				// EXCEPTION error instead of being partly returned.
				JSONObject media = post.getJSONObject("media");
				Photo photo = new Photo();
				photo.setObject_id(post.getString("post_id"));
				photo.setTitle(post.getString("body"));
				photo.setThumbNail(media.getString("photo_thumbnail"));
				photo.setImgPath(media.getString("photo_url"));
				photos.add(photo);
			}
			return photos;
		}
		ArrayList<Person> people = new ArrayList<Person>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Person person = new Person();
			person.setUserID(item.getString("id"));
			person.setName(item.getString("nickname"));
			person.setThumbNailUrl(item.getString("face"));
			people.add(person);
		}
		return people;
	}

	private void performRequest(final String url, final List<NameValuePair> nvps, String type) {
		final ResponseHandler<String> responseHandler = HTTPRequestHelper
				.getResponseHandlerInstance(handler, ++currentRequestIndex, type, false);
		new Thread() {
			public void run() {
				new HTTPRequestHelper(responseHandler).performRequest(url, nvps, HttpMethodType.GET);
			}
		}.start();
	}
}
