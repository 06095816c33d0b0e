/*
 * Wraps a Facebook object so that each FQL query runs on a new thread of its own and reports back
 * through a RequestListener, along with the caller's state object. Each outcome goes to one
 * listener method: the response string to onComplete, and FacebookError, FileNotFoundException,
 * MalformedURLException and other IOExceptions each to their own handler.
 */
package com.obrorix.loadpic.sns.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs Facebook requests on worker threads; the listener hears the answer on that thread.
 */
public class AsyncFacebookRunner {

	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Runs an FQL query at the server; the JSON answer goes to listener.onComplete with state.
	 */
	public void requestFql(final String query, final RequestListener listener, final Object state) {
		// Copied before the thread starts, so a Release right after this call still leaves this
		// request its Facebook object.
		final Facebook facebook = fb;
		new Thread() {
			@Override
			public void run() {
				try {
					Bundle params = new Bundle();
					params.putString("method", "fql.query");
					params.putString("query", query);
					listener.onComplete(facebook.request(params), state);
				} catch (FacebookError e) {
					listener.onFacebookError(e, state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	public void Release() {
		fb = null;
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
