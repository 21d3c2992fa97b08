package com.u2.sdk.util;

import android.app.Dialog;

/**
 * Holds the SDK's shared progress dialog.
 */
public class DialogUtil {
    public static Dialog dialog;

    /**
     * The reference is cleared even when the dialog is not showing.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
