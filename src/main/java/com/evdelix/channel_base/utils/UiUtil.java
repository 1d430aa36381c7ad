/*
 * Keeps at most one modal progress dialog in a static field; showing one first closes any dialog
 * still up. Both methods must run on the main thread, as Android dialogs require.
 */
package com.evdelix.channel_base.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class UiUtil {

    private static ProgressDialog mProgressDialog;

    /**
     * Shows the one progress dialog, replacing one still showing.
     */
    public static void showProgressDialog(Context context) {
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(context);
        // Not cancelable, so the back key can't close it; only hideProgressDialog does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public static void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second hide does nothing.
        mProgressDialog = null;
    }
}
