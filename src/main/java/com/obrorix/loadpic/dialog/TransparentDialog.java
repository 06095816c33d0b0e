/*
 * Dialog in the FullScreenDialog style whose only content is an indeterminate progress spinner
 * drawn with the given drawable and sized to wrap its content.
 */
package com.obrorix.loadpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obrorix.loadpic.R;

public class TransparentDialog extends Dialog {

	public TransparentDialog(Context context, Drawable d) {
		super(context, R.style.FullScreenDialog);
		
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminateDrawable(d);

		addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}
}
