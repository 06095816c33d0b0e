/*
 * Static helpers that build dialogs from a Context: an indeterminate progress dialog, and alerts
 * with a positive button, to which confirmAlert adds a negative one. dlgProcess and dlgAlert only
 * build and return the dialog, so the caller must call show(). Both showAlert overloads and
 * confirmAlert display it themselves.
 */
package com.obrorix.loadpic.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * Returns an unshown spinner-style progress dialog with the given text; cancelable decides
     * whether the back key can dismiss it.
     */
    public static Dialog dlgProcess(Context ctx,
                                    String title,
                                    boolean cancelable
    ) {
        ProgressDialog dlg = new ProgressDialog(ctx);
        dlg.setMessage(title);
        dlg.setIndeterminate(true);
        dlg.setCancelable(cancelable);

        return dlg;
    }

    /**
     * Shows a message alert at once and returns nothing; the positive button has no listener, so
     * tapping it only closes the dialog.
     */
    public static void showAlert(Context ctx, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message)
                .setPositiveButton("확인", null);
        builder.create();

        builder.show();
    }

    /**
     * Same as the one-argument alert, but positiveclick runs when the positive button is tapped.
     */
    public static void showAlert(Context ctx,
                                 String message,
                                 DialogInterface.OnClickListener
                                         positiveclick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message)
                .setPositiveButton("확인",
                        positiveclick
                );
        builder.create();

        builder.show();
    }

    /**
     * Returns a non-cancelable alert that the caller must show; the title is set only when it is
     * non-null, otherwise only the message appears.
     */
    public static Dialog dlgAlert(
            Context ctx,
            String title,
            String message,
            DialogInterface.OnClickListener
                    positiveclick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (title != null) {
            builder.setMessage(message)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton("확인",
                            positiveclick
                    );
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("확인",
                            positiveclick
                    );
        }

        return builder.create();
    }

    /**
     * Shows a non-cancelable confirm dialog with an icon and a title and returns the shown
     * instance. positiveclick handles the positive button; the negative button has no listener and
     * just closes the dialog.
     */
    public static Dialog confirmAlert(Context ctx,
                                      int icon,
                                      String title,
                                      String message,
                                      DialogInterface.OnClickListener
                                              positiveclick
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message)
                .setIcon(icon)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("확인",
                        positiveclick
                )
                .setNegativeButton("취소", null);
        builder.create();

        return builder.show();
    }

}
