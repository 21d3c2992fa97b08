/*
 * Inflates text_dialog by resource name through MResource and sets its text; cancelable only
 * governs outside touches, as the back key still cancels under Dialog's default.
 */
package com.u2.sdk.domain;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

/**
 * Shows a text; cancelable lets a touch outside close it.
 */
public class TextDialog extends Dialog {
    public TextDialog(Context context, String text, boolean cancelable) {
        super(context);
        setContentView(MResource.getIdByName(context, "layout", "text_dialog"));
        ((TextView) findViewById(MResource.getIdByName(context, "id", "text"))).setText(text);
        setCanceledOnTouchOutside(cancelable);
    }
}
