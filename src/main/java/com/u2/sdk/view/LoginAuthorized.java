/*
 * A login tab whose single button sends an implicit intent with ACTION_AUTHORIZE, carrying the
 * SDK's static gameId and appId and this app's package name, to whichever installed app handles
 * it.
 */
package com.u2.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.u2.sdk.core.U2SDKService;

import third.toast.U2Toast;

/**
 * Login through the U2 app: it is asked for the account and answers LoginActivity's
 * onActivityResult with request and result code 9629.
 */
public class LoginAuthorized extends BaseView {
    public static final String ACTION_AUTHORIZE = "com.u2.sdk.action.AUTHORIZE";
    private final Activity activity;

    public LoginAuthorized(Activity activity) {
        this.activity = activity;
        inflate(activity, "login_authorized");
        find("btn_authorized").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra("gameId", U2SDKService.gameId);
        intent.putExtra("appId", U2SDKService.appId);
        intent.putExtra("package", activity.getPackageName());
        try {
            // The answer comes back to this activity's result handler under this request code; if
            // no installed app handles the action, only a toast is shown.
            activity.startActivityForResult(intent, 9629);
        } catch (ActivityNotFoundException e) {
            new U2Toast().showShort("请先安装U2客户端");
        }
    }
}
