/*
 * Lists the given service types in SettingActivity, one row each with the service's icon, name and
 * login state and a button that logs out or starts a login. The constructor makes one loader per
 * type up front, and getView reads login state from those stored loaders. A logout redraws at
 * once. A login registers this adapter as the listener, and onLoginResult saves the token on
 * success, drops the listener and redraws.
 */
package com.obrorix.loadpic.sns.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrorix.loadpic.R;
import com.obrorix.loadpic.sns.LoadClass;
import com.obrorix.loadpic.sns.LoadWrapper;
import com.obrorix.loadpic.sns.event.ILoadEventListener;
import com.obrorix.loadpic.sns.event.LoadEvent;
import com.obrorix.loadpic.sns.event.LoginEvent;

/**
 * SettingActivity's list: each service with its login state and a button that logs it out or in.
 */
public class SettingListAdapter extends BaseAdapter implements ILoadEventListener {

	/**
	 * Indexed by service type, so each type passed in must be a valid index both here and in
	 * loaders.
	 */
	private static final int[] SNS_IMAGES = { R.drawable.f_image, R.drawable.m_image, R.drawable.c_image };

	private Activity mContext;
	private int[] snsTypes;
	/**
	 * Made once here: LoadClass reports a login to the loader made last, so drawing the rows must
	 * not make them again.
	 */
	private LoadWrapper[] loaders = new LoadWrapper[SNSType.TYPE_COUNT];

	public SettingListAdapter(Activity activity, int[] snsTypes) {
		mContext = activity;
		this.snsTypes = snsTypes;
		for (int type : snsTypes) {
			loaders[type] = getLoader(type);
		}
	}

	@Override
	public int getCount() {
		return snsTypes.length;
	}

	@Override
	public Object getItem(int position) {
		return snsTypes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(R.layout.settinglistitemformat, null);
		}
		final int type = snsTypes[position];
		// Read on each draw, so after notifyDataSetChanged the label and button follow the new
		// state.
		final boolean isLogin = loaders[type].IsLogin(mContext);

		((ImageView) row.findViewById(R.id.thumbNailSNS)).setImageResource(SNS_IMAGES[type]);
		((TextView) row.findViewById(R.id.txtSNSType_LoginState))
				.setText(SNSType.getTypeName(type) + (isLogin ? " : Login" : " : Logout"));
		Button button = (Button) row.findViewById(R.id.btnLoginAndOut);
		button.setText(isLogin ? "Logout" : "Login");
		// Each draw sets a new listener, replacing the one a recycled row carried.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A loader is made at the tap and its listener set just before Login, so the
				// loader made last, which hears the result, is the one listening.
				LoadWrapper wrapper = getLoader(type);
				if (isLogin) {
					wrapper.LogOut(mContext);
					notifyDataSetChanged();
				} else {
					wrapper.setOnLoadEventListener(SettingListAdapter.this);
					wrapper.Login(mContext);
				}
			}
		});
		return row;
	}

	private static LoadWrapper getLoader(int type) {
		try {
			return LoadClass.CreateLoadClass(type);
		} catch (Exception e) {
			// Only the three service types are listed, so this can't happen.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void onLoginResult(LoginEvent e) {
		// The event's source is the loader that got the result; its listener is removed so a later
		// login elsewhere does not reach this adapter.
		LoadWrapper wrapper = (LoadWrapper) e.getSource();
		wrapper.removeLoadEventListener();
		// A success without a token saves nothing but still redraws the rows.
		if (e.getLoginResult().getResultCode() == LoginResult.LOGIN_SUCCESS
				&& e.getLoginResult().getResultToken() != null) {
			wrapper.saveAuthInfo(mContext.getApplicationContext(), e.getLoginResult().getResultToken());
		}
		notifyDataSetChanged();
	}

	@Override
	public void onDataResult(LoadEvent e) {
	}
}
