/*
 * A plain dialog whose content is the load_dialog layout, resolved by name and set as soon as it
 * is constructed.
 */
package com.u2.sdk.view;

import android.app.Dialog;
import android.content.Context;

import com.u2.sdk.util.MResource;

/**
 * The "logging in" dialog.
 */
public class LoadDialog extends Dialog {
    public LoadDialog(Context context) {
        super(context);
        setContentView(MResource.getIdByName(context, "layout", "load_dialog"));
    }
}
