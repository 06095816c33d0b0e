/*
 * Drives an OAuth sign-in inside a WebView and reports the outcome to the handler returned by
 * LoadClass.getCurrentCallbackHandler(). onCreate first calls registerHandler, which builds the
 * consumer, provider and configuration and shows the wait dialog. It then starts a worker thread
 * that fetches the authorization URL. The worker hands that URL, or a failure, to loadUrlHandler
 * on the UI thread. The WebView client then catches the redirect to CALLBACK_URI, exchanges the
 * verifier for an access token, stores it, posts a LoginResult and finishes the activity.
 */
package com.obrorix.loadpic.sns.cyworld;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.obrorix.loadpic.R;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoginActivity;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.util.Trace;
import com.skcomms.android.sdk.oauth.NateOAuthConsumer;
import com.skcomms.android.sdk.oauth.NateOAuthProvider;
import com.skcomms.android.sdk.oauth.basic.DefaultNateOAuthConsumer;
import com.skcomms.android.sdk.oauth.basic.DefaultNateOAuthProvider;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.conf.ConfigurationFactory;
import com.skcomms.infra.auth.data.UserDataFactory;
import com.skcomms.infra.auth.data.UserDataManager;
import com.skcomms.infra.auth.xauth.AccessToken;

public class CyworldLoginActivity extends LoginActivity {
	/**
	 * Redirect target passed when requesting the token; only its scheme is compared later to spot
	 * the callback.
	 */
	public static Uri CALLBACK_URI = Uri.parse("Nate://Nate");
	private WebView webOauthLogin = null;
	private TextView txtMainTitle = null;
	
	private NateOAuthConsumer mConsumer = null;
	private NateOAuthProvider mProvider = null;
	private Configuration conf = null;
	
	/**
	 * Created when the activity is constructed, so its looper is the UI thread's; every WebView
	 * call here runs there, whichever thread sent the message. A non-null obj is the URL to load.
	 * A null obj, sent as message 0 by the worker or by onReceivedError, shows a long toast and
	 * closes the activity.
	 */
	private Handler loadUrlHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.obj != null){
				webOauthLogin.loadUrl((String) msg.obj);
				webOauthLogin.requestFocus();
				webOauthLogin.setWebViewClient(new NateOAuthWebClient());
			}else{
				Toast.makeText(CyworldLoginActivity.this.getApplicationContext(), "서버에 연결하지 못했습니다.", Toast.LENGTH_LONG).show();
				CyworldLoginActivity.this.finish();
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		registerHandler();
		// Must follow registerHandler, because the runnable reads mProvider and mConsumer, which
		// are assigned there.
		new Thread(runConsumerUrlRequest).start();
	}

	@Override
	public void onResume() {
    	super.onResume();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs off the UI thread because retrieveRequestToken goes over the network. isLoadUrl becomes
	 * true only if that call returns without throwing, so any exception becomes the empty message
	 * 0 and the activity closes.
	 */
	private Runnable runConsumerUrlRequest = new Runnable() {
		@Override
		public void run() {
			String oauthUrl = null;
			boolean isLoadUrl = false;
			
			try {
				oauthUrl = mProvider.retrieveRequestToken(mConsumer, CALLBACK_URI.toString());
				isLoadUrl = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(isLoadUrl){
				// Message what 1 carries the URL as obj, which selects the loading branch in
				// loadUrlHandler.
				loadUrlHandler.obtainMessage(1, oauthUrl)
								.sendToTarget();
			}else{
				loadUrlHandler.sendEmptyMessage(0);
			}
		}
	};
	
	private void registerHandler(){
		webOauthLogin = (WebView)findViewById(R.id.oauth_login_webview);
		txtMainTitle = (TextView)findViewById(R.id.title_Txt);
		txtMainTitle.setText("Cyworld Login");

		mConsumer = new DefaultNateOAuthConsumer(getResources().getString(R.string.sklogin_consumer_key), getResources().getString(R.string.sklogin_consumer_key_secret));
		// The system property can point every endpoint at another host; otherwise the default host
		// is used with the three fixed paths below.
		String oauthUrl = System.getProperty("loadpic.nate.oauth.url", "https://oauth.nate.com");
		mProvider = new DefaultNateOAuthProvider(oauthUrl + "/OAuth/GetRequestToken/V1a", oauthUrl + "/OAuth/GetAccessToken/V1a", oauthUrl + "/OAuth/Authorize/V1a");
		conf = ConfigurationFactory.getInstance();
		
		webOauthLogin.getSettings().setJavaScriptEnabled(true);
		webOauthLogin.setVerticalScrollbarOverlay(true);
		webOauthLogin.setVerticalScrollBarEnabled(true);
		webOauthLogin.setVerticalFadingEdgeEnabled(false);
		webOauthLogin.setHorizontalScrollbarOverlay(true);
		webOauthLogin.setHorizontalScrollBarEnabled(true);
		webOauthLogin.setHorizontalFadingEdgeEnabled(false);
		
		// Stays visible until NateOAuthWebClient.onPageFinished dismisses it.
		showDialog(LOGIN_WAIT_DLG);
	}
	
	private class NateOAuthWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			
			if (url != null && CALLBACK_URI.getScheme().equals(uri.getScheme())) {
				String verifier = uri.getQueryParameter("oauth_verifier");
				// String.valueOf logs "null" when the parameter is absent instead of throwing.
				Log.d("Verifier", String.valueOf(verifier));
				 
				try {
					mProvider.retrieveAccessToken(mConsumer, verifier);
					String strToken = mConsumer.getToken();
					String strTokenSecret = mConsumer.getTokenSecret();
					
					// A missing token or secret after the exchange is reported as LOGIN_FAILED,
					// like an exception.
					if(strToken == null || strTokenSecret == null){
						LoadClass.getCurrentCallbackHandler().obtainMessage(1, new LoginResult(LoginResult.LOGIN_FAILED, "ERROR")).sendToTarget();
					}else{
						UserDataFactory userDataFactory = new UserDataFactory(CyworldLoginActivity.this.getApplicationContext());
						AccessToken accessToken = new AccessToken(strToken, strTokenSecret);
						// The token pair is saved through UserDataFactory and also set on the
						// shared Configuration, so both hold the same credentials.
						userDataFactory.saveAuthedData(accessToken);
						conf.setOAuthAccessToken(strToken);
						conf.setOAuthAccessTokenSecret(strTokenSecret);
						
						if(UserDataManager.getInstance().isLogin(CyworldLoginActivity.this.getApplicationContext()))	Trace.Error("LOGIN");
						else	Trace.Error("///");
						
						// The success payload joins the two values with a bar; a token "t1" and
						// secret "s1" give "t1|s1".
						LoadClass.getCurrentCallbackHandler()
							.obtainMessage(1, new LoginResult(LoginResult.LOGIN_SUCCESS, "OK", String.format("%s|%s", strToken, strTokenSecret))).sendToTarget();
					}
				} catch (Exception e) {
					LoadClass.getCurrentCallbackHandler().obtainMessage(1, new LoginResult(LoginResult.LOGIN_FAILED, "ERROR"))
						.sendToTarget();
				}
				
				// Runs after exactly one LoginResult was posted, on every callback path.
				CyworldLoginActivity.this.finish();
			}
			else {
				view.loadUrl(url);
			}	
			
			// Returning true tells the WebView the URL was handled here, since the non-callback
			// branch already loads it itself.
			return true;
		}
		
		@Override 
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Routes any page load error into the handler's null-obj branch, which shows the toast
			// and finishes.
			loadUrlHandler.sendEmptyMessage(0);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// ----- dismiss the Dialog here
			try{
				// Exceptions are swallowed so that dismissing the dialog from a page-finish
				// callback can never break the login flow.
				dismissDialog(LOGIN_WAIT_DLG);
			}catch(Exception e){}
		}
	}
}
