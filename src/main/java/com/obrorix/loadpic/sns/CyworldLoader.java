/*
 * Loads Cyworld friends, albums and photos for the app through the SK Communications SDK.
 * registContext restores the OAuth token from stored settings and builds the three SDK clients.
 * The onLoad methods refresh the last-request time, run one SDK call on a new thread and post the
 * raw result to loadDataHandler. That handler turns each result into Person, Album or Photo lists
 * or an ErrorData and passes it to notifyDataResult. IsLogin treats the stored token as expired
 * once more than an hour passes without a request, and Login opens the login screen in that case.
 * Release and unRegistContext null every client, so registContext must run again before the next
 * load.
 */
package com.obrorix.loadpic.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obrorix.loadpic.sns.cyworld.CyworldLoginActivity;
import com.obrorix.loadpic.sns.data.Album;
import com.obrorix.loadpic.sns.data.ErrorData;
import com.obrorix.loadpic.sns.data.LoginResult;
import com.obrorix.loadpic.sns.data.Person;
import com.obrorix.loadpic.sns.data.Photo;
import com.obrorix.loadpic.sns.data.SNSType;
import com.obrorix.loadpic.util.ConfigurationUtil;
import com.obrorix.loadpic.util.SharedVariable;
import com.obrorix.loadpic.util.Trace;
import com.skcomms.android.sdk.api.common.ResultDataType;
import com.skcomms.android.sdk.api.common.data.ResultDataString;
import com.skcomms.android.sdk.api.cyworld.MinihompyCommon;
import com.skcomms.android.sdk.api.cyworld.MinihompyPhoto;
import com.skcomms.android.sdk.api.cyworld.data.FolderItem;
import com.skcomms.android.sdk.api.cyworld.data.FolderItemList;
import com.skcomms.android.sdk.api.cyworld.data.PhotoItem;
import com.skcomms.android.sdk.api.cyworld.data.PhotoItemList;
import com.skcomms.android.sdk.api.handler.OpenSDKDataSet;
import com.skcomms.android.sdk.api.onedeg.CyworldOneDeg;
import com.skcomms.android.sdk.api.onedeg.data.OneDegDataList;
import com.skcomms.android.sdk.api.onedeg.data.OneDegIdDataList;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.data.UserDataFactory;
import com.skcomms.infra.auth.http.HttpParameter;
import com.skcomms.infra.auth.xauth.AccessToken;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 싸이월드 데이터를 가져오기 위한 클래스 입니다.
 */
public class CyworldLoader extends LoadWrapper {

    /**
     * Prefix joined with the friend thumbnailUrl text and with each photo's PhotoVmUrl to build
     * thumbnail addresses; the setting loadpic.cyworld.thumbnail.url can point it elsewhere.
     */
    private static final String THUMBNAIL_URL = System.getProperty("loadpic.cyworld.thumbnail.url", "http://img-mobile1.nate.com/thumb100x100/");

    /**
     * Set by Login and registContext; the onLoad methods use it only to refresh the last-request
     * time and skip that step while it is null.
     */
    private Context mContext = null;

    /**
     * Shared by all three SDK clients; it holds the access token and secret restored in
     * registContext.
     */
    private Configuration conf = null;
    private CyworldOneDeg cyworldOneDeg = null;

    private MinihompyCommon cyworld = null;
    private MinihompyPhoto cyworldPhoto = null;

    @Override
    public void Login(Context context) {
        mContext = context;

        if (!IsLogin(context)) {
            // The time recorded here is the start point that IsLogin later measures its one-hour
            // limit from.
            SharedVariable.setCyRequestLastTime(context);
            Intent intent = new Intent(context, CyworldLoginActivity.class);
            // NEW_TASK is required because the passed context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else
            this.notifyLoginResult(new LoginResult(LoginResult.LOGIN_SUCCESS));

    }

    @Override
    public boolean IsLogin(Context context) {
        // The base check decides whether a token exists; this override adds the age rule on top.
        boolean result = super.IsLogin(context);

        if (result) {
            long lastTime = SharedVariable.getCyRequestLastTime(context);
            // 3600000 ms is one hour; for example, a last request 3,700,000 ms ago drops the
            // stored token and reports false. Each load refreshes the time, so the token stays
            // valid while the user keeps loading.
            if (System.currentTimeMillis() - lastTime > 3600000) {
                SharedVariable.removeTokenValue(context, getType());
                result = false;

                Toast.makeText(context, "저장된 토큰이 만료 되었습니다.", Toast.LENGTH_LONG).show();
            }
        }

        return result;
    }

    @Override
    public void Release() {
        conf = null;
        cyworldOneDeg = null;
        cyworld = null;
        cyworldPhoto = null;
        mContext = null;
    }

    @Override
    public int getType() {
        return SNSType.TYPE_CYWORLD;
    }

    @Override
    void onSearchFriend(String Keyword) throws Exception {

    }

    CyworldOneDeg.OnCyworldOneDegResultEventListener listener = new CyworldOneDeg.OnCyworldOneDegResultEventListener() {
        @Override
        public void onEventResult(int errCode, ResultDataType dataType,
                                  Object resultData) {
            // 친추 리스트 가져오기
            if (errCode == 5242882) {
                if (dataType == ResultDataType.DataSet) {
                    if (loadDataHandler != null)
                        loadDataHandler.obtainMessage(SNSType.DATA_FRIEND,
                                new OneDegDataList((OpenSDKDataSet) resultData)).sendToTarget();
                }
            }
        }
    };

	/**
	 * Worker threads post results here, so notifyDataResult runs on the looper of the thread that
	 * built this loader. Each message's code is the request type of its result.
	 */
	private Handler loadDataHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Person per;
			Photo pho;
			Album alb;
			ArrayList<Person> resultData;
			ArrayList<Photo> photoResultData;
			ArrayList<Album> albumsResultData;
			switch (msg.what) {
			case SNSType.DATA_FRIEND:
				// 친구목록 결과 받을 때
				Trace.Error("FRIEND DATA LOAD");
				// A null object is what the loader thread posts on any failure, reported here as
				// error 99.
				if (msg.obj != null) {
                    resultData = new ArrayList<Person>();
                    ResultDataString mObj = (ResultDataString) msg.obj;
                    try {
                    	String str = mObj.getStringResult();
                        // Parses profile XML such as
                        // <CyProfile><userId>a</userId><name>b</name><thumbnailUrl>x.jpg</thumbnailUrl></CyProfile>.
                        // That example yields one Person with ID "a", name "b" and thumbnail
                        // THUMBNAIL_URL + "x.jpg".
                        XmlPullParserFactory parserCreator = XmlPullParserFactory
                                .newInstance();
                        parserCreator.setNamespaceAware(true);
                        XmlPullParser parser = parserCreator.newPullParser();
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                str.getBytes());
                        parser.setInput(bais, "UTF-8");
                        int parserEvent = parser.getEventType();
                        per = null;
                        // name keeps the open tag until it closes, so each text event is assigned
                        // to the element it stands in, and whitespace between elements to none.
                        String name = "";
                        while (parserEvent != XmlPullParser.END_DOCUMENT) {
                            switch (parserEvent) {
                                case XmlPullParser.START_DOCUMENT: // 문서 시작
                                    break;
                                case XmlPullParser.START_TAG: // 태그 시작
                                    name = parser.getName();

                                    // Each CyProfile start tag begins a fresh Person that the
                                    // following text events fill in.
                                    if (name.equals("CyProfile")) {
                                        per = new Person();
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    if (name.equals("thumbnailUrl"))
                                        per.setThumbNailUrl(THUMBNAIL_URL
                                                + parser.getText());
                                    else if (name.equals("name"))
                                        per.setName(parser.getText());
                                    else if (name.equals("userId"))
                                        per.setUserID(parser.getText());
                                    break;

                                case XmlPullParser.END_TAG:
                                    name = "";
                                    // The Person is added only on the closing CyProfile tag, so
                                    // one profile yields exactly one entry.
                                    if (parser.getName().equals("CyProfile")) {
                                        if (per != null) {
                                            resultData.add(per);
                                        }
                                    }
                                    break;
                            }
                            parserEvent = parser.next();
                        }
                        resultData.trimToSize();
                        notifyDataResult(resultData);
                    } catch (Exception e) {
                        // Any parse or read failure becomes error code 1 carrying the exception
                        // message, and no partial list is delivered.
                        notifyDataResult(new ErrorData(
                                1,
                                e.getMessage()));
                    }
				} else {
					notifyDataResult(new ErrorData(99,
							"서버 연결에 실패했습니다."));
				}
				break;
			case SNSType.DATA_ALBUM:
				FolderItemList albumsData = (FolderItemList) msg.obj;
				// Three outcomes: HTTP 200 gives an album list, another status gives error 1 with
				// the server message, and a null result gives error 99.
				if (albumsData != null
						&& albumsData.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
                    int albumItemListCount = albumsData.getFolderListCount();
                    albumsResultData = new ArrayList<Album>();

                    for (int i = 0; i < albumItemListCount; i++) {
                        FolderItem an_item = albumsData.getFolderItem(i);
                        alb = new Album();
                        // The numeric folder number becomes the string album ID that onLoadPhoto
                        // sends back as folderNo.
                        alb.setAlbumId(Integer
                                .toString(an_item.getFolderNo()));
                        alb.setAlbumTitle(an_item.getFolderName());

                        // The owner's TID is kept as person_id, which onLoadPhoto sends as
                        // targetId.
                        alb.setPerson_id(an_item.getTID());

                        albumsResultData.add(alb);
                    }

                    albumsResultData.trimToSize();
                    notifyDataResult(albumsResultData);

				} else if (albumsData != null) {
					notifyDataResult(new ErrorData(1,
							albumsData.getErrorMessage()));
				} else {
					notifyDataResult(new ErrorData(99,
							"서버 연결에 실패했습니다."));
				}
				break;
			case SNSType.DATA_PHOTO:
				PhotoItemList photosData = (PhotoItemList) msg.obj;
                // Same three-way split as the album case: list on HTTP 200, server error 1
                // otherwise, or connection error 99 for null.
                if (photosData != null
                		&& photosData.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
                	int photoItemListCount = photosData.getPhotoItemListCount();
					photoResultData = new ArrayList<Photo>();

					for (int i = 0; i < photoItemListCount; i++) {
						PhotoItem an_item = photosData.getPhotoItem(i);
						pho = new Photo();
						// The numeric item sequence becomes the photo's string object ID.
						pho.setObject_id(String.valueOf(an_item.getItemSeq()));
						pho.setTitle(an_item.getTitle());
						pho.setImgPath(an_item.getPhotoVmUrl());
                        // PhotoVmUrl serves twice: as the full image path, and with THUMBNAIL_URL
                        // prepended as the thumbnail address.
                        pho.setThumbNail(THUMBNAIL_URL + an_item.getPhotoVmUrl());
						photoResultData.add(pho);
					}

					photoResultData.trimToSize();
					notifyDataResult(photoResultData);
				} else if (photosData != null) {
					notifyDataResult(new ErrorData(1,
							photosData.getErrorMessage()));
				} else {
					notifyDataResult(new ErrorData(99,
							"서버 연결에 실패했습니다."));
				}
                break;
            default:
                break;
            }
            // Returning false leaves the message unhandled, so the Handler's own handleMessage
            // also runs, which a plain Handler leaves empty.
            return false;
        }
    });

    @Override
    void onLoadFriend(int Page, int count) throws Exception {
        if (mContext != null) {
            SharedVariable.setCyRequestLastTime(mContext);
        }

        // The client exists only after registContext, so loading before it, or after
        // unRegistContext or Release, throws.
        if (cyworldOneDeg == null)
            throw new Exception("requirement context");

        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isSuccessed = false;
                // The full friend ID list is fetched on every call and the page is cut out of it
                // locally.
                OneDegIdDataList oneDegListIds = cyworldOneDeg.retrieveOneDegListIds();

                try {
                    if (oneDegListIds.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder sb = new StringBuilder();
                        final int first = Page * count;
                        // Example: Page 2, count 10 and 25 IDs give first 20 and cPage min(25, 30)
                        // = 25, so IDs 20 to 24 are requested.
                        final int cPage = Math.min(oneDegListIds.getOneDegIDDataListSize(), first + count);

                        // 쉼표로 구분된 아이디 목록: this page's ids only, none for a page past the last id
                        for (int i = first; i < cPage; i++) {
                            sb.append((i > first ? "," : "") + oneDegListIds.getOneDegID(i));
                        }

                        // The requested fields are exactly the three element names the parser in
                        // the DATA_FRIEND case reads.
                        final HttpParameter[] memberProfileParams = {
                                new HttpParameter("targetIds", sb.toString()),
                                new HttpParameter("fieldNames", "userId,name,thumbnailUrl") };

                        ResultDataString retrieveMemberProfileXml = cyworldOneDeg
                                .retrieveMemberProfileXml(memberProfileParams);

                        // Success requires a non-null result with HTTP 200; otherwise isSuccessed
                        // stays false and the null message below is posted.
                        if (retrieveMemberProfileXml != null
                                && retrieveMemberProfileXml.getHttpStatusCode() == HttpURLConnection.HTTP_OK
                                && loadDataHandler != null) {
                            isSuccessed = true;
                            loadDataHandler.obtainMessage(SNSType.DATA_FRIEND,
                                    retrieveMemberProfileXml).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                }

                // On any failure, including a thrown exception, a message with a null object is
                // posted instead of a result, and the DATA_FRIEND case reports it as an error.
                if ( !isSuccessed )
                    loadDataHandler.obtainMessage(SNSType.DATA_FRIEND,
                            null).sendToTarget();
            }
        }, "CYWORLD_ALBUM_LOAD_THREAD").start();
    }

	@Override
	void onLoadAlbum(final Person person, int page, int count)
			throws Exception {
        if (mContext != null) {
            SharedVariable.setCyRequestLastTime(mContext);
        }

        if (cyworld == null)
            throw new Exception("requirement context");

        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpParameter[] cyworldAlbumListParam;
				// Without a person, the request carries no targetId, only menuType.
				if (person != null)
					cyworldAlbumListParam = new HttpParameter[] {
							new HttpParameter("targetId", person.getUserID()),
							new HttpParameter("menuType",
									2), };
				else
					cyworldAlbumListParam = new HttpParameter[] { new HttpParameter(
							"menuType", 2), };

                // The result is posted as-is, even when null, and the DATA_ALBUM case decides
                // between list and error.
                FolderItemList retrieveFolderList = cyworld
                        .retrieveFolderList(cyworldAlbumListParam);
                if (loadDataHandler != null)
                    loadDataHandler.obtainMessage(SNSType.DATA_ALBUM, retrieveFolderList)
                            .sendToTarget();

            }
        }, "CYWORLD_ALBUM_LOAD_THREAD").start();

	}

	@Override
	void onLoadPhoto(final Album album, int page, int count)
			throws Exception {
        if (mContext != null) {
            SharedVariable.setCyRequestLastTime(mContext);
        }

        if (cyworldPhoto == null)
            throw new Exception("requirement context");

        new Thread(new Runnable() {

            @Override
            public void run() {
                // page is zero-based here but the server's cPage starts at 1, so page 0 asks for
                // cPage 1. perPage passes count unchanged.
                HttpParameter[] cyworldPhotoListParam = new HttpParameter[] {
                        new HttpParameter("targetId", album.getPerson_id()),
                        new HttpParameter("folderNo", album.getAlbumId()),
                        new HttpParameter("cPage", page + 1),
                        new HttpParameter("searchType", "title"),
                        new HttpParameter("perPage", count), };

				PhotoItemList retrievePhotoItemList = cyworldPhoto
						.retrievePhotoItemList(cyworldPhotoListParam);

                if (loadDataHandler != null)
                    loadDataHandler.obtainMessage(SNSType.DATA_PHOTO, retrievePhotoItemList)
                            .sendToTarget();

            }
        }, "CYWORLD_PHOTO_LOAD_THREAD").start();

	}

	@Override
	public Person getUserInfo() {
		// This loader supplies no user profile, so callers always get null.
		return null;
	}

	@Override
	public void registContext(Context context) {
        mContext = context;
        // 설정값을 가져옴
        if ( conf == null )
            conf = ConfigurationUtil.getConfiguration( mContext );

        // With no token in the configuration, it is restored from the stored "token|secret" value.
        // The stored value must exist and contain a '|'; "abc|def" gives token "abc" and secret
        // "def".
        if (conf.getOAuthAccessToken() == null) {
            String strToken = SharedVariable.getTokenValue( mContext, getType() );
            // The pipe is escaped because split takes a regular expression.
            String[] tokens = strToken.split( "\\|" );

            UserDataFactory dataFactory = new UserDataFactory(context);
            AccessToken token = new AccessToken(tokens[0], tokens[1]);
            // The pair is saved to the SDK's user data and also set on conf, which the clients
            // built below read.
            dataFactory.saveAuthedData(token);

            conf.setOAuthAccessToken(tokens[0]);
            conf.setOAuthAccessTokenSecret(tokens[1]);
        }

        // Each client is built only once and all three share the same conf, so a later token
        // change on conf reaches every one of them.
        if (cyworldOneDeg == null)
            cyworldOneDeg = new CyworldOneDeg(mContext, conf);

        if (cyworld == null)
            cyworld = new MinihompyCommon(mContext, conf);

        if (cyworldPhoto == null)
            cyworldPhoto = new MinihompyPhoto(mContext, conf);
	}

	@Override
	public void unRegistContext() {
        // VARIABLE INITIALIZE
        conf = null;
        cyworldOneDeg = null;
        cyworld = null;
        cyworldPhoto = null;
        mContext = null;
	}

}
