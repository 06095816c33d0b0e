/*
 * Gives subclasses two managed progress dialogs, chosen by id in onCreateDialog. Cancelling either
 * one calls CancelDialog, which finishes the activity unless a subclass overrides it.
 */
package com.obrorix.loadpic.sns;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Window;

public abstract class LoginActivity extends Activity {
	public static final int LOGIN_WAIT_DLG = 0;
	public static final int SAVE_WAIT_DLG = 1;
	/**
	 * Each flag is set when its dialog is first created, so onDestroy removes only dialogs that
	 * were made.
	 */
	private boolean isOpenLoadDlg = false;
	private boolean isOpenSaveDlg = false;

	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case LOGIN_WAIT_DLG:
			dlg = loadWaitProgress();
			break;
		case SAVE_WAIT_DLG:
			dlg = saveProgress();
			break;
		}
		// Any other id yields null.
		return dlg;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Errors from removeDialog during teardown are ignored.
		try{
			if(isOpenLoadDlg)
				removeDialog(LOGIN_WAIT_DLG);
			if(isOpenSaveDlg)
				removeDialog(SAVE_WAIT_DLG);
		} catch(Exception e){
			
		}
	}

	public Dialog loadWaitProgress() {
		isOpenLoadDlg = true;
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setMessage("Loading...");
		dlg.setOnCancelListener(new cancelListener());
		return dlg;
	}

	public Dialog saveProgress() {
		isOpenSaveDlg = true;
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setMessage("Saving...");
		dlg.setOnCancelListener(new cancelListener());
		return dlg;
	}

	private class cancelListener implements DialogInterface.OnCancelListener{

		public void onCancel(DialogInterface dialog) {
			CancelDialog();			
		}
		
	}
	
	public void CancelDialog() {
		finish();
	}
}
