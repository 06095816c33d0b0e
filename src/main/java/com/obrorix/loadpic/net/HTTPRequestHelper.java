/*
 * Builds Apache HttpClient requests from a URL plus name/value pairs, each on a new
 * DefaultHttpClient with a 15 s connect and 30 s read timeout, and runs them through execute with
 * the ResponseHandler given to the constructor. The handler made by getResponseHandlerInstance
 * turns each response into an Android Message on a Handler. The Message carries the body or an
 * error text, the status code, a caller-chosen type string and the request id. A failure while
 * executing becomes a synthetic 500 response passed to the same handler, so errors reach the
 * caller the same way as replies. cancel() sets a flag that execute consumes before sending.
 */
package com.obrorix.loadpic.net;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrorix.loadpic.type.HttpMethodType;
import com.obrorix.loadpic.util.StringUtils;
import com.obrorix.loadpic.util.Trace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HTTPRequestHelper {
	public static final String LOGTAG = "HTTPNET";
	private static final String CONTENT_TYPE = "Content-Type";
	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String MIME_FORM_ENCODED = "application/x-www-form-urlencoded";

	/**
	 * Receives every response from execute; its String result is discarded, so its side effects,
	 * such as sending a Message, are its only output.
	 */
	private final ResponseHandler<String> responseHandler;
	/**
	 * Set by cancel and cleared by isCanceled; both accessors synchronize on this object.
	 */
	private boolean cancelled = false;
	/**
	 * Both timeouts are in milliseconds: 15 000 for connecting and 30 000 for waiting on socket
	 * data.
	 */
	private final static int CONNECT_TIMEOUT = 1000 * 15;
	private final static int READ_TIMEOUT = 1000 * 30;

	public HTTPRequestHelper(ResponseHandler<String> responseHandler) {
		this.responseHandler = responseHandler;
	}

	public synchronized void cancel() {
		this.cancelled = true;
	}

	/**
	 * Reads and clears the flag in one locked step, so one cancel() stops at most one execute
	 * call; later requests run normally unless cancel is called again.
	 */
	private final synchronized boolean isCanceled() {
		if (this.cancelled) {
			this.cancelled = false;
			return true;
		}
		return false;
	}


	/**
	 * Always sends a POST. Its form-encoded body carries method under the field name
	 * "Content-Type" and, when xml is not null, an "xml" field; neither is sent as an HTTP header.
	 */
	public void performRequest(String method, String url, String xml) {
		HttpParams params = new BasicHttpParams();
		// Apache parameter names for the socket read and connect timeouts, which DefaultHttpClient
		// reads from these params.
		params.setParameter("http.socket.timeout", new Integer(READ_TIMEOUT));
		params.setParameter("http.connection.timeout", new Integer(CONNECT_TIMEOUT));
		DefaultHttpClient client = new DefaultHttpClient(params);

		HttpPost request= new HttpPost(url);

		
		List<NameValuePair> entity = new ArrayList<NameValuePair>(2);
		entity.add(new BasicNameValuePair("Content-Type", method));
		if(xml != null){
			entity.add(new BasicNameValuePair("xml", xml));
		}
		
		try {
			// If UTF-8 encoding fails, the exception is only printed and the POST goes out with no
			// body.
			request.setEntity(new UrlEncodedFormEntity(entity, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				
		entity.clear();
		
		// Execute the method.
		Trace.Error("DATA REQ URL ::: "+url);
		execute(client, request);
	}
	
	/**
	 * Chooses the HTTP method from the HttpMethodType constant in requestType. POST and PUT send
	 * entity as a UTF-8 form body, GET appends it to the query string, and DELETE ignores it.
	 */
	public void performRequest(String url, List<NameValuePair>  entity, int requestType){
		HttpParams params = new BasicHttpParams();
		params.setParameter("http.socket.timeout", new Integer(READ_TIMEOUT));
		params.setParameter("http.connection.timeout", new Integer(CONNECT_TIMEOUT));
		DefaultHttpClient client = new DefaultHttpClient(params);

		HttpRequestBase request= null;
		
		// Any requestType other than the HttpMethodType values leaves request null
		// and the setHeader call below throws.
		switch (requestType) {
		case HttpMethodType.POST:
			request = new HttpPost(url);
			if(entity != null){
				try {
					((HttpPost)request).setEntity(new UrlEncodedFormEntity(entity, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}			
			}			
			break;
		case HttpMethodType.GET:
			String getURL = url;
			if(entity != null){
				// The fixed first pair lets every real pair be joined with "&". Names and values
				// are URL encoded, so for a=1 b the URL becomes url?dumy=1&a=1%20b.
				getURL +="?dumy=1";
			    
			    for (NameValuePair pair : entity) {
			    	getURL +="&"+Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
				}
			}
			
			request = new HttpGet(getURL);			
			break;
		case HttpMethodType.PUT:
			request = new HttpPut(url);
			
			if(entity != null){
				try {
					((HttpPut)request).setEntity(new UrlEncodedFormEntity(entity, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}			
			}			
			break;
		case HttpMethodType.DELETE:
			request= new HttpDelete(url);
			break;
		default:
			break;
		}
		
		// The same three headers go on every method, including a GET or DELETE that has no body.
		request.setHeader("Accept", "application/json");
		request.setHeader("Connection", "keep-alive");  
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		
		if(entity != null){
			// Empties the caller's list, so the caller cannot reuse it for another request.
			entity.clear();
		}
		
		// Execute the method.
		Trace.Error("DATA REQ URL ::: "+url);
		execute(client, request);
	}
	
	
	/**
	 * Handles methods the same way as the overload above, but headers come only from the caller's
	 * header list. They are applied with setHeader, so a later pair with the same name replaces an
	 * earlier one. Both lists are emptied after use.
	 */
	public void performRequest(String url, List<NameValuePair> header, List<NameValuePair>  entity, int requestType){
		HttpParams params = new BasicHttpParams();
		params.setParameter("http.socket.timeout", new Integer(READ_TIMEOUT));
		params.setParameter("http.connection.timeout", new Integer(CONNECT_TIMEOUT));
		DefaultHttpClient client = new DefaultHttpClient(params);

		HttpRequestBase request= null;
		
		switch (requestType) {
		case HttpMethodType.POST:
			request = new HttpPost(url);
			if(entity != null){
				try {
					((HttpPost)request).setEntity(new UrlEncodedFormEntity(entity, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}			
			}			
			break;
		case HttpMethodType.GET:
			String getURL = url;
			if(entity != null){
				getURL +="?dumy=1";
			    
			    for (NameValuePair pair : entity) {
			    	getURL +="&"+Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
				}
			}
			
			request = new HttpGet(getURL);			
			break;
		case HttpMethodType.PUT:
			request = new HttpPut(url);
			
			if(entity != null){
				try {
					((HttpPut)request).setEntity(new UrlEncodedFormEntity(entity, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}			
			}			
			break;
		case HttpMethodType.DELETE:
			request= new HttpDelete(url);
			break;
		default:
			break;
		}
		
		if(header != null){	
			for (NameValuePair pair : header) {
		    	request.setHeader(pair.getName(), pair.getValue());
			}
			header.clear();
		}	
		
		
		if(entity != null){
			entity.clear();
		}
		
		// Execute the method.
		Trace.Error("DATA REQ URL ::: "+url);
		execute(client, request);
	}
	
	
	
	/**
	 * Sends a plain GET to url with no added headers and no query built from pairs.
	 */
	public void performRequest(String method, String url) {
		HttpParams params = new BasicHttpParams();
		params.setParameter("http.socket.timeout", new Integer(READ_TIMEOUT));
		params.setParameter("http.connection.timeout", new Integer(CONNECT_TIMEOUT));
		DefaultHttpClient client = new DefaultHttpClient(params);

		HttpGet request= new HttpGet(url);
		
		// Execute the method.
		execute(client, request);
	}
	
	
	/**
	 * Runs request unless a pending cancel is found. The flag is checked again just before sending
	 * to catch a cancel that arrived in between. Because isCanceled clears the flag, a cancel seen
	 * by the first check is used up.
	 */
	private void execute(HttpClient client, HttpRequestBase request) {
		Trace.Error("DATA RESPONSE ::: "+request.getMethod());
		if (!isCanceled()) {
			// Prepared before the call so any failure can be reported as status 500. It has no
			// entity, so the handler takes its "Error - " branch, with the exception message as
			// the reason phrase.
			BasicHttpResponse response = new BasicHttpResponse(
					new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");

			try {
				if (!isCanceled()) {
					// The handler's return value is dropped; results reach the caller only through
					// what the handler does.
					client.execute(request, responseHandler);
				}
			} catch (Exception e) {
				// With the handler from getResponseHandlerInstance, a timeout here reaches the
				// Handler as RESPONSE "Error - " plus the exception message, with STATUS 500.
				response.setReasonPhrase(e.getMessage());
				try {
					responseHandler.handleResponse(response);
				} catch (Exception ex) {
					// An exception from the handler itself is only logged and not rethrown.
					Trace.Error("HTTP ERROR : " + ex.getMessage());
				}
			}
		}
	}
	
	/**
	 * Builds a handler that, unless isOneWay, sends one Message per response to handler. The
	 * Message has arg1 = reqId and a Bundle holding RESPONSE, TYPE (dataType) and STATUS. The
	 * handler always returns null.
	 */
	public static ResponseHandler<String> getResponseHandlerInstance(
			final Handler handler, final int reqId, final String dataType, final boolean isOneWay) {
		ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse response) {
				int nPrimMsgID = reqId;
				// One-way requests send nothing to the Handler, not even errors.
				if (isOneWay) {
					// One way messages do not require a response.
					Trace.Print("OnWay Request");
				} else {
					Trace.Print("HTTP Response ::: ");
					Message message = handler.obtainMessage();

					Bundle data = new Bundle();
					HttpEntity resEntity = response.getEntity();

					// A response with no body, such as the synthetic 500 from execute, is reported
					// as "Error - " plus the reason phrase, with any Location header added as
					// LOCATION.
					if (resEntity == null) {
						String loc = null;
						Header[] lheaders = response.getAllHeaders();
						for (Header h : lheaders) {
							// Only the first header named exactly "Location" is kept; the
							// comparison is case-sensitive.
							if (h.getName().equals("Location")) {
								loc = h.getValue();
								break;
							}
						}

						data.putString("RESPONSE",
								"Error - " + response.getStatusLine().getReasonPhrase());
						if (loc != null)
							data.putString("LOCATION", loc);
						data.putString("TYPE", dataType);
						data.putInt("STATUS", response.getStatusLine().getStatusCode());

						message.setData(data);
						message.arg1 = nPrimMsgID;
						handler.sendMessage(message);
						return null;
					}

					try {
						// Reads the whole body into one String. A read failure goes to the catch,
						// which still sends a Message with the real status code.
						String sResponse = StringUtils.inputStreamToString(resEntity.getContent());
						data.putString("RESPONSE", sResponse);
						data.putString("TYPE", dataType);
						data.putInt("STATUS", response.getStatusLine().getStatusCode());
						message.setData(data);
						message.arg1 = nPrimMsgID;
						handler.sendMessage(message);
					} catch (IOException e) {
						data.putString("RESPONSE", "Error - "+e.getMessage());
						data.putString("TYPE", dataType);
						data.putInt("STATUS", response.getStatusLine().getStatusCode());
						message.arg1 = nPrimMsgID;
						message.setData(data);
						handler.sendMessage(message);
					}
				}
				return null;
			}
		};
		return responseHandler;
	}
}
