/*
 * Runs one HTTP request on its own thread with Apache HttpClient and copies a successful response
 * body into a caller-supplied output stream, under a size cap chosen by content type. Progress and
 * the final result go to a listener. The constructors build the request, start() runs run(), and
 * run() sets the timeouts, executes the request and passes a 200 response to readFromHTTPStream.
 * Uploads pass through MyInputStreamEntity and CountingOutputStream, which report bytes sent and
 * check the volatile cancel flag that cancel() sets. A static scheme registry maps http to the
 * plain socket factory and https to MySSLSocketFactory.
 */
package com.obrorix.loadpic.net;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpOperation extends Thread
{
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 45000;
	/**
	 * Caps are in bytes: 50000 for the image types and 250000 for text/javascript.
	 */
	private static final int IMAGE_SIZE_LIMIT = 50000;
	private static final int JSON_SIZE_LIMIT = 250000;

	private final HttpRequestBase m_httpMethod;
	private final OutputStream m_outputStream;
	private final HttpOperationListener m_listener;
	
	/**
	 * Built once when the class loads and shared by every instance.
	 */
	static final SchemeRegistry m_supportedSchemes;
	
	/*処理キャンセル Flg*/
	private volatile boolean isCancel = false;
	
	/**
	 * Stays -1 unless setLoadIndex is called, and is passed back unchanged in every listener
	 * callback.
	 */
	private int loadIndex = -1;
	
    static {
    	m_supportedSchemes = new SchemeRegistry();
    	m_supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	m_supportedSchemes.register(new Scheme("https", new MySSLSocketFactory(), 443));
    }
	
	/**
	 * Always issues a PUT. The Keep-Alive and User-Agent headers are added only when there is a
	 * body to send.
	 */
	public HttpOperation(String url, InputStream inputStream, OutputStream outputStream, String inputContentType, HttpOperationListener l) throws IOException
	{
		m_httpMethod = new HttpPut(url);
		if (inputStream != null) {
			// available() is only what can be read without blocking, so the length is left unknown
			// and the whole stream is sent.
			((HttpPut)m_httpMethod).setEntity(new MyInputStreamEntity(inputStream, -1));
			m_httpMethod.addHeader("Connection", "Keep-Alive");
			m_httpMethod.addHeader("User-Agent", "Android");
		}
		m_outputStream = outputStream;
		m_listener = l;
	}
	
	/**
	 * Only the exact upper-case names GET, POST, PUT and DELETE are matched.
	 */
	public HttpOperation(String method, String url, OutputStream outputStream, HttpOperationListener l)
	{
		if (method.equals(METHOD_GET))
			m_httpMethod = new HttpGet(url);
		else if (method.equals(METHOD_POST))
			m_httpMethod = new HttpPost(url);
		else if (method.equals("PUT"))
			m_httpMethod = new HttpPut(url);
		else if (method.equals("DELETE"))
			m_httpMethod = new HttpDelete(url);
		else
			m_httpMethod = null;
		
		m_outputStream = outputStream;
		m_listener = l;
	}
	
	/**
	 * ダウンロードインデックスを取得します。
	 * @return ダウンロードインデックス
	 */
	public int getLoadIndex() {
		return loadIndex;
	}

	/**
	 * ダウンロードインデックスを設定します。
	 * @param loadIndex 設定値
	 */
	public void setLoadIndex(int loadIndex) {
		this.loadIndex = loadIndex;
	}

	/**
	 * 処理キャンセル
	 */
	public void cancel(){
		// The flag is set before the interrupt, so the checks in the entity and stream see it even
		// if the interrupt lands outside the sleep.
		isCancel = true;
		this.interrupt();
	}
	
	public void run()
	{
		// The connect timeout is 20 s and the read timeout is 45 s. Both are read back by
		// MySSLSocketFactory.connectSocket from the params it is given.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		int status = 0;
		try	{
			HttpResponse resp = httpClient.execute(m_httpMethod);
			status = resp.getStatusLine().getStatusCode();
			String statusPhrase = resp.getStatusLine().getReasonPhrase();
			Log.d("HttpOperation.run", "Status code: " + status);
			// Only status 200 has its body read; other statuses are logged and the body is not
			// touched.
			if (status == HttpStatus.SC_OK) {
				HttpEntity httpEntity = resp.getEntity();
				InputStream content = httpEntity.getContent();
				String contentType = (httpEntity.getContentType() != null) ? httpEntity.getContentType().getValue() : null;
				// HttpClient reports -1 when there is no Content-Length, which selects the
				// unknown-length branch below.
				int length = (int)httpEntity.getContentLength();
				this.readFromHTTPStream(content, contentType, length);
			}
			else {
				Log.e("HttpOperation.run", "Error: " + status + "/" + statusPhrase + " [" + m_httpMethod.getURI() + "]");
			}
			// Reached for non-200 statuses as well, with the output stream and no exception, so
			// the listener must check the status.
			m_listener.onHttpOperationComplete(this, status, statusPhrase, m_outputStream, null, loadIndex);
		} 
		catch(CancellationException cx){
			cx.printStackTrace();
		}
		catch (Exception ex) {
			// Every other failure lands here, including a size-limit IOException or an unsupported
			// type. The listener gets status 0, a null stream and the exception.
			Log.e("HttpOperation.run", ex.getClass() + " " + ex.getMessage() + " [" + m_httpMethod.getURI() + "]");
			m_listener.onHttpOperationComplete(this, 0, null, null, ex, loadIndex);
		}
	}
	
	private void readFromHTTPStream(InputStream input, String contentType, int length) throws IOException {
		// With no content type the body is skipped, and run still reports the status.
		if (contentType == null)
			return;
			
		int limit = 0;
		// Uses startsWith, so a javascript type with a charset parameter still matches. The image
		// types must match exactly.
		if (contentType.startsWith("text/javascript"))
			limit = JSON_SIZE_LIMIT;
		else if (contentType.equals("image/jpeg") || contentType.equals("image/jpg") || contentType.equals("image/pjpeg") ||
				(contentType.equals("image/png")) || contentType.equals("image/x-png") || (contentType.equals("image/gif")) )
			limit = IMAGE_SIZE_LIMIT;
		else
			throw new IllegalArgumentException("Unsupported content type: " + contentType);
		
		try {
			byte[] temp = new byte[2048];
			if (length != -1) {
				// A declared image length of 60000 is over the 50000 cap, so this throws before
				// any byte is read.
				if (length > limit)
					throw new IOException("Content too large: " + length + " (" + contentType + ")");

				int read;
				int remaining = length;
				if (m_outputStream != null) { // Output stream specified
					// Reads at most the declared length in 2048-byte steps. If the stream ends
					// early, the missing count is reported.
					while (remaining > 0) {
						int len = Math.min(remaining, temp.length);
						read = input.read(temp, 0, len);
						if (read == -1)
							throw new IOException("Invalid content length: " + remaining);
	
						if (read > 0) {
							remaining -= read;
							m_outputStream.write(temp, 0, read);
						}
					}
				}
				// Drain whatever is left in the stream
				while ((read = input.read(temp, 0, temp.length)) != -1) {
				}
			}
			else {
				// Unknown stream length; without an output stream nothing is read
				int read;
				// Counts bytes as they arrive and stops once the total passes the cap. The bytes
				// already written stay in the output stream.
				if (m_outputStream != null) { // Output stream specified
					int total = 0;
					while ((read = input.read(temp, 0, temp.length)) != -1) {
						m_outputStream.write(temp, 0, read);
						total += read;
						if (total > limit)
							throw new IOException("Content too large (length unknown): " + total + " (" + contentType + ")");
					}
				}
			}
		}
		finally {
			// Closes the input and flushes and closes the caller's output stream whether reading
			// succeeds or throws. Close errors are ignored.
			try {
				if (input != null)
					input.close();

				if (m_outputStream != null) {
					m_outputStream.flush();
					m_outputStream.close();
				}
			}
			catch (IOException ex) {
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////

	private static class MySSLSocketFactory implements SocketFactory, LayeredSocketFactory
	{
    	/**
    	 * Static, so the TLS context is built only by the first instance and every later instance
    	 * reuses it.
    	 */
    	private static SSLSocketFactory m_sslSocketFactory;
    	
    	public MySSLSocketFactory()
    	{
    		if (m_sslSocketFactory == null) {
    			try {
    				SSLContext sslContext = SSLContext.getInstance("TLS");
    				// Use the platform's default trust managers
    				sslContext.init(null, null, null);
    				m_sslSocketFactory = sslContext.getSocketFactory();
    			}
    			catch (Exception ex) {
    			}
    		}
    	}
    	
		@Override
		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException 
		{
		    if(sock == null){
		        sock = createSocket();
		    }

		    // Binds only when a local address or a positive port is requested. A negative port
		    // becomes 0 so the system picks one.
		    if((localAddress != null) || (localPort > 0)){
		        // we need to bind explicitly
		        if(localPort < 0){
		            localPort = 0; // indicates "any"
		        }
		        InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
		        sock.bind(isa);
		    }

		    // The read timeout is set before connect, so it also covers the handshake below.
		    int timeout = HttpConnectionParams.getSoTimeout(params);
		    sock.setSoTimeout(timeout);
		    
		    InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		    int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		    sock.connect(remoteAddress, connTimeout);
		    
		    if (sock instanceof SSLSocket) {
		        SSLSocket sslSock = (SSLSocket) sock;
		        try {
		            sslSock.startHandshake();
		            // Hostname checking uses the platform default verifier against the negotiated
		            // session. On any failure the socket is closed before the error is rethrown.
		            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSock.getSession())) {
		                throw new SSLPeerUnverifiedException("Hostname not verified: " + host);
		            }
		        }
		        catch (IOException ex) {
		            try {
		                sslSock.close();
		            }
		            catch (IOException ignored) {
		            }
		            throw ex;
		        }
		    }
		    
		    return sock;
		}

		@Override
		public Socket createSocket() throws IOException 
		{
		    return m_sslSocketFactory.createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
		{
			return m_sslSocketFactory.createSocket();
		}

		@Override
		public boolean isSecure(Socket socket) throws IllegalArgumentException 
		{
			return true;
		}
		
		@Override
		public boolean equals(Object o)
		{
			// Every instance compares equal and has the same hash, since all of them share one
			// static factory.
			return o != null && o.getClass().equals(MySSLSocketFactory.class);
		}
		
		@Override
		public int hashCode()
		{
			return MySSLSocketFactory.class.hashCode();
		}
	}
	
	private class MyInputStreamEntity extends InputStreamEntity
	{
		public MyInputStreamEntity(final InputStream is, final long len)
		{
			super(is, len);
		}
		
		@Override
		public void writeTo(final OutputStream outstream) throws IOException
		{
			// Checked once before the body starts to stream, so a request cancelled before sending
			// throws here.
			if (isCancel) {
				throw new CancellationException("TASK CANCEL");
			}
			
			super.writeTo(new CountingOutputStream(outstream, getContentLength()));
		}
	}
	
	public class CountingOutputStream extends FilterOutputStream
	{
		private final long m_length;
		private long m_transferred;
		private final long m_chunk;
		private long m_next;
		
		public CountingOutputStream(OutputStream out, long length)
		{
			super(out);
			m_length = length;
			m_transferred = 0L;
			// Progress is reported on every write. The flush points are spaced 1024000 bytes
			// apart.
			m_chunk = 1024000L;
			m_next = m_chunk;
		}
		
		public void write(byte[] b, int off, int len) throws IOException
		{
			if (isCancel) {
				throw new CancellationException("TASK CANCEL");
			}
			
			super.write(b, off, len);
			m_transferred += len;
			m_listener.onHttpOperationProgress(HttpOperation.this, m_transferred, m_length, loadIndex);
			// The stream is flushed about once per 1024000 bytes, and the next mark is capped at
			// a known total length so the last partial chunk is flushed too. For a length of
			// 2500000 the flushes come at 1024000, 2048000 and then 2500000, since
			// min(3072000, 2500000) is 2500000. An unknown length (-1) caps nothing.
			if (m_transferred >= m_next) {
				super.flush();
				m_next += m_chunk;
				if (m_length >= 0)
					m_next = Math.min(m_length, m_next);
			}
			
			// The 5 ms pause per write slows the upload and gives cancel() an interrupt point. The
			// interrupt becomes the same CancellationException that run handles.
			try	{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
				throw new CancellationException("TASK CANCEL");
			}
		}
	}
	
	public interface HttpOperationListener
	{
		void onHttpOperationProgress(HttpOperation request, long value, long max, int loadIndex);
		void onHttpOperationComplete(HttpOperation request, int status, String statusPhrase, OutputStream outputStream, Exception exception, int loadIndex);
	}
}
