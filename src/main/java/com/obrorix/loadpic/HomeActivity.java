/*
 * Home screen with four icons: three choose a social service and either start its login or, when
 * already logged in, open MainAlbumActivity, and the fourth opens GalleryActivity. On creation it
 * also sets up storage paths and starts DownloadService. Two cover frames play slide layout
 * animations. When each ends it hides itself and the same controller is re-aimed at the title or
 * ad frame with an opening animation, and the lower frame's end also creates the ad helper and
 * fades out the home image. A shared scale animation gives each icon touch feedback.
 */
package com.obrorix.loadpic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrorix.loadpic.ads.AdsHelper;
import com.obrorix.loadpic.service.DownloadService;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;
import com.obrorix.loadpic.util.SharedVariable;
import com.obrorix.loadpic.util.Trace;

public class HomeActivity extends BaseActivity {
		
	private TextView txtMainTitle;
	private ImageView facebook;
	private ImageView me2day;
	private ImageView cyworld;
	private ImageView download;
	private ImageView homeImage;	
	
	private ClickEventHandler clickEventHandler;
	
	private Animation anim;

	private ViewGroup openUPFrame;	
	private ViewGroup openDownFrame;
	
	private ViewGroup adsFrame;
	private ViewGroup titleFrame;
	
	/**
	 * Each controller first drives a cover frame, then its animation is swapped and it is reused
	 * for the title or ad frame.
	 */
	private LayoutAnimationController upAnimController;
	private LayoutAnimationController downAnimController;	
	private LayoutAnimationController adsOpenFrameControl;
	private LayoutAnimationController titleOpenFrameControl;
	
	Handler openHandler;
	
	
		
	private AdsHelper helper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.home);
		
		//각 폴더에 대한 설정을 해주고. (캐시폴더, 데이터폴더, SD카드 이미지 저장 폴더.)
		SharedVariable.getSavePath(this);
		
			
		txtMainTitle = (TextView) findViewById(R.id.title_Txt);
		txtMainTitle.setText(getResources().getString(R.string.HomeTitle));		
		
		clickEventHandler = new ClickEventHandler();
		facebook = (ImageView) findViewById(R.id.facebook_icon);
		me2day = (ImageView) findViewById(R.id.me2day_icon);
		cyworld = (ImageView) findViewById(R.id.cyworld_icon);
		download = (ImageView) findViewById(R.id.download_icon);

		homeImage = (ImageView) findViewById(R.id.home_image);
		
		// downUpmove Frame
		openUPFrame = (ViewGroup) findViewById(R.id.open_up);
		openDownFrame = (ViewGroup) findViewById(R.id.open_down);
		
		titleFrame = (ViewGroup) findViewById(R.id.titlebar);
		adsFrame = (ViewGroup) findViewById(R.id.ads_layout);
		
		// Each icon gets both listeners; onTouch returns false, so the view still handles the
		// touch and fires onClick.
		facebook.setOnClickListener(clickEventHandler);
		facebook.setOnTouchListener(clickEventHandler);
		me2day.setOnClickListener(clickEventHandler);
		me2day.setOnTouchListener(clickEventHandler);	
		cyworld.setOnClickListener(clickEventHandler);
		cyworld.setOnTouchListener(clickEventHandler);
		download.setOnClickListener(clickEventHandler);	
		download.setOnTouchListener(clickEventHandler);	
		
		// One scale animation shared by every icon in onTouch.
		anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selection_scale_anim);
		
		upAnimController = new LayoutAnimationController(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
		downAnimController = new LayoutAnimationController(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));	
		// 기본 열림 animation 정보로 LayoutAnimationController를 생성
		titleOpenFrameControl = new LayoutAnimationController(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_title_default));	
		adsOpenFrameControl = new LayoutAnimationController(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_ads_default));
		
		// 타이틀과 광고 프레임에 LayoutAnimationController를 설정
		titleFrame.setLayoutAnimation(titleOpenFrameControl);
		// Title and ad frames first get default opening animations; the cover frame listeners
		// replace these later.
		adsFrame.setLayoutAnimation(adsOpenFrameControl);
		
		openHandler = new Handler();
		
		openUPFrame.setLayoutAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			// Fires when the upper cover frame's layout animation ends.
			@Override
			public void onAnimationEnd(Animation animation) {
				Trace.Error("UP FRAME DOWN ANIMATION GO");
				
							openUPFrame.clearAnimation();
							openUPFrame.setVisibility(View.GONE);
							
							// setAnimation changes the shared upAnimController itself, so from
							// here on it holds open_title wherever it is set, including the next
							// time onResume gives it to the cover frame.
							upAnimController.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_title));
							titleFrame.setLayoutAnimation(upAnimController);
							upAnimController.start();
				
			}
		});
		
		
		openDownFrame.setLayoutAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Trace.Error("DOWN FRAME UP ANIMATION GO");
				
							openDownFrame.clearAnimation();
							openDownFrame.setVisibility(View.GONE);							
							
							downAnimController.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_ads));
							adsFrame.setLayoutAnimation(downAnimController);
							downAnimController.start();						
							
							// The ad helper exists only once the lower frame's animation has
							// ended, which is why onDestroy checks it for null.
							helper = new AdsHelper(HomeActivity.this);
							
							// Fades the home image from fully opaque to clear over 1000 ms;
							// fillAfter keeps it clear afterwards.
							AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
							anim.setDuration(1000);
							anim.setFillAfter(true);
							homeImage.setAnimation(anim);
							homeImage.startAnimation(anim);
			}
		});
		
		
		// Runs on every creation of this screen.
		startService(new Intent(HomeActivity.this, DownloadService.class));
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		
		// The cover frames get their slide controllers here, on each resume, after the listeners
		// were set in onCreate.
		openUPFrame.setLayoutAnimation(upAnimController);
		openDownFrame.setLayoutAnimation(downAnimController);
	}

	@Override
	protected void onDestroy() {
		
		if(helper!=null){
			helper.destroy();
		}
		
		super.onDestroy();
	}
	
	
	private class ClickEventHandler implements View.OnClickListener, ILoadEventListener, View.OnTouchListener 
	{		
		/**
		 * Marks an id with no service; loginProc logs it and does nothing else.
		 */
		private static final int SNS_TYPE_ERROR = -1;

		@Override
		public void onClick(View view) {
			if (view != null) {

				int id = view.getId();
				
				int type = SNS_TYPE_ERROR;
				
				// Download opens the gallery and returns before any login.
				switch (id) {
				case R.id.facebook_icon:
					type = SNSType.TYPE_FACEBOOK;
					break;
					
				case R.id.me2day_icon:
					type = SNSType.TYPE_ME2DAY;
					break;
					
				case R.id.cyworld_icon:
					type = SNSType.TYPE_CYWORLD;
					break;
					
				case R.id.download_icon:
					Intent i = new Intent(HomeActivity.this, GalleryActivity.class);
					HomeActivity.this.startActivity(i);
					return;
				default:
					break;
				}
				
				loginProc(type);
			}
		}
		
		/**
		 * Login Process 
		 */
		private void loginProc(final int snsType){		
			
			if (snsType == SNS_TYPE_ERROR) {
				Trace.Error("SNS Error Type : " + SNS_TYPE_ERROR);
			} else 
			{
				try {                   
				// The listener is set before Login so the result comes back to onLoginResult; if
				// the service already reports a login, the album opens at once with SNS_TYPE. Any
				// exception is logged and nothing opens.
				LoadWrapper loadClass = LoadClass.CreateLoadClass(snsType);
				loadClass.setOnLoadEventListener(this);
				
				if (!loadClass.IsLogin(HomeActivity.this)) {
					loadClass.Login(HomeActivity.this);
				} else {
					Intent i = new Intent(HomeActivity.this, MainAlbumActivity.class);
					i.putExtra("SNS_TYPE", snsType);
					HomeActivity.this.startActivity(i);
				}
				} catch (Exception e) {
					Trace.Error(e.toString());					
				}
			}
		}		

		@Override
		public void onLoginResult(LoginEvent event) {
			// The listener is detached as soon as a result arrives, whether the login worked or
			// not.
			LoadWrapper wrapper = (LoadWrapper) event.getSource();
			wrapper.removeLoadEventListener();
			if (event.getLoginResult().getResultCode() == LoginResult.LOGIN_SUCCESS) {
				// The token is saved only when present; the album opens on any success, with or
				// without one.
				if (event.getLoginResult().getResultToken() != null) {
					((LoadWrapper) event.getSource()).saveAuthInfo(getApplicationContext(), event.getLoginResult().getResultToken());
				}			
				
				Intent i = new Intent(HomeActivity.this, MainAlbumActivity.class);
				// The type comes from the wrapper that raised the event, so it matches the service
				// that logged in.
				i.putExtra("SNS_TYPE", wrapper.getType());
				HomeActivity.this.startActivity(i);
				
			} else {
				// Login Fail Message
				Trace.Error("Login Error! - Login Failed!!");
			}
		}

		@Override
		public void onDataResult(LoadEvent event) {			
		}

		@Override
		public boolean onTouch(View v, MotionEvent event){
			
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// On press the scale animation restarts from its beginning on the touched
					// icon.
					anim.setRepeatMode(Animation.RESTART);
	                v.startAnimation(anim);
	                break;
	                
	                
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					// On release or cancel it is started in REVERSE mode and cleared straight
					// away, so the icon goes back to its normal size.
					anim.setRepeatMode(Animation.REVERSE);
	                v.startAnimation(anim);
					v.clearAnimation();
					  break;
			}
			
			return false;
		}

		
	}

}
