package com.obrorix.loadpic.proc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrorix.loadpic.event.DataLoaderEvent;
import com.obrorix.loadpic.event.ILoadDataEventListener;
import com.obrorix.loadpic.net.HTTPRequestHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.json.JSONException;

public class DataLoader {
	public static final String DATAURL = "http://api.example/pharmdata";

	private ILoadDataEventListener m_listener;
	// 취소처리에 대한 플래그
	private boolean iscancel = false;
	private int i = 0;
	
	// 각 HTTP request에 대한 응답을 처리하기 위한 핸들러.
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A consumed cancel drops the message silently, and the listener gets no failure
			// event.
			if (msg != null && !isCanceled()) {
				boolean isSuccess = false;
				String errorType = "";
				Bundle b = msg.getData();
				
				if (b != null) {
					int status = b.getInt("STATUS");
					String dataType = b.getString("TYPE");

					// 이벤트 처리
					if (status == 200) {
						String result = b.getString("RESPONSE");
						try {
							dataParser(result,dataType);
							isSuccess=true;
						} catch (JSONException e) {
							errorType = "EXCEPTION";
						}
					} else {
						errorType = "HTTP BAD REQUEST";
					}
				} else {
					errorType = "SERVER ERROR";
				}
				// Only failures dispatch an event here, one per message, carrying the error text
				// set above.
				if (!isSuccess)
					dispatchEvent(new DataLoaderEvent(DataLoader.this, false, errorType, "NULL"));
			}
		}
	};

	// 요청마다 증가하는 요청 번호. 응답 핸들러 생성 시 함께 전달한다.
	private int currentRequestIndex = 0;
	
	/**
	 * 요청을 취소한다.
	 */
	public void cancel() {
		iscancel = true;
	}

	// 1번만 수행하고 다시 false
	private final synchronized boolean isCanceled() {
		// Reading the flag also clears it, so one cancel() drops only the next response that
		// arrives, and later responses are handled again.
		boolean result = false;
		if (iscancel) {
			iscancel = false;
			result = true;
		}
		return result;
	}
	
	/**
	 * DataLoader를 destroy한다.
	 */
	public void Dispose() {
		cancel();
		m_listener = null;
	}
	
	
	/**
	 * handler에 의해 받은 응답 데이터를 파싱하는 자리. 현재는 아무 처리도 하지 않는다.
	 * @param result
	 * @throws JSONException
	 */
	private void dataParser(String result, String dataType) throws JSONException {
	}

	// 등록된 listener에게 이벤트를 전달한다.
	private void dispatchEvent(DataLoaderEvent event) {
		if (m_listener != null) {
			m_listener.onLoadData(event);
		}
	}

	/**
	 * Only one listener is held, and it is cleared whatever argument is passed.
	 */
	public void removeListener(ILoadDataEventListener listener) {
		m_listener = null;
	}

	public void addListener(ILoadDataEventListener listener) {
		// Clears any pending cancel so that it does not swallow the first response meant for the
		// new listener.
		iscancel = false;
		m_listener = listener;
	}

	private void performRequest(final String url,
			final List<NameValuePair> nvps, String type, final boolean isOneway,
			final int method) {
		// 요청번호를 늘리면서 요청에 대한 핸들러를 생성한다.
		final ResponseHandler<String> responseHandler = HTTPRequestHelper
				.getResponseHandlerInstance(handler, ++currentRequestIndex,
						type, isOneway);

		// HTTP Request를 수행한다.
		new Thread() {
			// The request runs off the caller's thread, and its result returns through the
			// handler.
			public void run() {
				HTTPRequestHelper helper = new HTTPRequestHelper(
						responseHandler);
				helper.performRequest(url, nvps, method);
			}
		}.start();
	}
}
