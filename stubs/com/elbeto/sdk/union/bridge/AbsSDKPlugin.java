// Stand-in for the union SDK host (the host program that loads this plug-in): the base class of its
// channel plug-ins, with only what the plug-in calls, plus the setters through which the host's
// own side (the game, the example, a test) configures it and listens.
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsSDKPlugin {
    public interface OnLogoutListener {
        void onLogout(Bundle bundle);
    }

    /** The game's login and pay listener. */
    public interface OnResultListener {
        void onLoginSuccess(UserInfo user);

        void onLoginFailed(String message);

        void onPayFailed(String message);
    }

    /** Everything the plug-in logged through {@link #debug}, in order. */
    public final List<String> debugLog = new CopyOnWriteArrayList<>();
    private String sdkParams;
    private Activity currentActivity;
    private UserInfo currentUser;
    private OnResultListener resultListener;
    private OnLogoutListener logoutListener;

    public AbsSDKPlugin(Context context) {
    }

    public void setSDKParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    public void setOnSdkLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    protected String getSDKParams() {
        return sdkParams;
    }

    protected void debug(String msg) {
        debugLog.add(msg);
        Log.d("USDK", msg);
    }

    protected Activity getCurrentActivity() {
        return currentActivity;
    }

    protected OnLogoutListener getOnSdkLogoutListener() {
        return logoutListener;
    }

    protected void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    protected void notifyLoginSuccess(UserInfo user) {
        resultListener.onLoginSuccess(user);
    }

    protected void notifyLoginFailed(String message) {
        resultListener.onLoginFailed(message);
    }

    protected void notifyPayFailed(String message) {
        resultListener.onPayFailed(message);
    }

    /** Starts the app anew from its launcher activity. */
    protected void restartApp(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(launch);
        }
        activity.finish();
    }

    /** The host's check of a channel login: it holds when the username and login time are given. */
    protected TokenVerifyResponse tokenVerify(Activity activity, String url, Hashtable<String, Object> params) {
        String username = (String) params.get("username");
        String loginTime = (String) params.get("logintime");
        boolean success = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(loginTime);
        return new TokenVerifyResponse(success, success ? "ok" : "username or logintime missing", username, loginTime);
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        return new UserInfo(response.username, response.loginTime);
    }

    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        listener.onExit();
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public static class TokenVerifyResponse {
        private final boolean success;
        private final String respMsg;
        private final String username;
        private final String loginTime;

        public TokenVerifyResponse(boolean success, String respMsg, String username, String loginTime) {
            this.success = success;
            this.respMsg = respMsg;
            this.username = username;
            this.loginTime = loginTime;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
