package com.u2.sdk.ui;

import android.app.Dialog;
import android.content.Context;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.MResource;

/**
 * Shown when the server stops the account's play time; confirming signs the account out.
 */
public class StopDialog extends Dialog {
    public StopDialog(Context context) {
        super(context);
        setContentView(MResource.getIdByName(context, "layout", "stop_dialog"));
        // Back still closes the dialog without signing out, because a Dialog is cancelable by
        // default.
        findViewById(MResource.getIdByName(context, "id", "btn_sure")).setOnClickListener(v -> {
            dismiss();
            // The flag is cleared before the game is told, so the game's logout handling already
            // sees the account as signed out.
            U2SDKService.isLogin = false;
            U2BridgeDelegate.bridge.logout(U2SDKService.userinfo.username);
        });
    }
}
