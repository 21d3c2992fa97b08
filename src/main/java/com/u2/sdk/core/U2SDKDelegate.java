/*
 * A singleton the game reaches through get(). Lifecycle calls record the application and activity
 * in U2SDKService and U2SDKCore, and the request methods run their network step in a U2Task and
 * act on the reply in onPostExecute. Init and pay report through U2BridgeDelegate.bridge, so
 * registerCallback must run before them. onApplicationCreate must come first of all, since
 * updateRoleInfo and DeviceMsg read U2SDKService.context. requestInit and requestPay write the
 * server's values into U2SDKService statics that later requests and screens read.
 */
package com.u2.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2PayParams;
import com.u2.sdk.domain.RoleData;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.speed.bean.U2Speed;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import org.json.JSONObject;

import third.toast.U2Toast;

/**
 * The SDK's entry point for the game: lifecycle, init, login, pay and role reports. Results come
 * back through the registered {@link U2Callback}.
 */
public class U2SDKDelegate {
    private static final U2SDKDelegate INSTANCE = new U2SDKDelegate();

    public static U2SDKDelegate get() {
        return INSTANCE;
    }

    public void onApplicationCreate(Application application) {
        U2SDKService.context = application;
        U2Toast.init(application);
    }

    public void onActivityCreate(Activity activity) {
        U2SDKCore.getInstance(activity);
    }

    public void onActivityRestart(Activity activity) {
        U2SDKCore.getInstance(activity);
    }

    public void registerCallback(U2Callback callback) {
        U2BridgeDelegate.bridge = callback;
    }

    /** The float ball shows over the game once a user is logged in. */
    public void onActivityResume(Activity activity) {
        // onActivityStop hides the float unconditionally, so each resume shows it again only while
        // both flags hold.
        if (U2SDKService.isLogin && U2SDKService.isOpenFloat) {
            FloatViewImpl.getInstance(activity);
            FloatViewImpl.ShowFloat();
        }
    }

    public void onActivityStop() {
        FloatViewImpl.hidFloat();
    }

    /**
     * Asks the server for the game's configuration and reports init(true) once it is applied, or
     * init(false) with the server's message.
     */
    public void requestInit(Activity activity, U2InitParams params, boolean landscape) {
        // Stored before the request so that every later request, which reads gameId and appId from
        // U2SDKService, carries the same ids; e.g. 277 becomes the string "277".
        U2SDKService.gameId = String.valueOf(params.gameId);
        U2SDKService.appId = String.valueOf(params.appId);
        U2SDKService.appIsLandscape = landscape;
        new U2Task<>(new U2TaskCore<JSONObject>() {
            @Override
            public JSONObject doInBackground() {
                return U2HttpApi.getInstance(activity).init(params.gameId, params.appId);
            }

            @Override
            public void onPostExecute(JSONObject reply) {
                // Only code 1 counts as success; a null reply means the server could not be
                // reached and gets a fixed message instead of the server's msg.
                if (reply == null || 1 != reply.optInt("code")) {
                    U2BridgeDelegate.bridge.init(false, reply == null ? "网络错误" : reply.optString("msg"));
                    return;
                }
                JSONObject config = reply.optJSONObject("data");
                U2SDKService.agentId = config.optString("agentId");
                U2SDKService.channel = config.optString("channel");
                U2SDKService.service_qq = config.optString("service_qq");
                U2SDKService.service_tel = config.optString("service_tel");
                U2SDKService.service_wx = config.optString("service_wx");
                U2SDKService.service_wx1 = config.optString("service_wx1");
                // quick must be exactly 1; requestLogin passes this flag to the login screen.
                U2SDKService.isQuickLogin = 1 == config.optInt("quick");
                U2SDKService.IS_CHINA_MAINLAND = config.optBoolean("china");
                JSONObject speed = config.optJSONObject("speed");
                // A missing speed object leaves speed null, which keeps U2SDKCore.showSpeedFloat
                // from showing the speed float.
                U2SDKService.speed = speed == null ? null : U2HttpApi.bean(speed, U2Speed.class);
                U2BridgeDelegate.bridge.init(true, reply.optString("msg"));
            }
        }).execute();
    }

    public void requestLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isShowQuikLogin", U2SDKService.isQuickLogin);
        activity.startActivity(intent);
    }

    /**
     * Fetches the game's price terms and the user's balances, then opens the pay screen with the
     * order. A money that is not a number throws here, to the caller.
     */
    public void requestPay(Activity activity, U2PayParams params) {
        // Parsed before the task starts: "6" becomes 6.0, and nothing is sent when parsing fails.
        double money = Double.parseDouble(params.money);
        new U2Task<>(new U2TaskCore<JSONObject>() {
            @Override
            public JSONObject doInBackground() {
                return U2HttpApi.getInstance(activity).payTerms();
            }

            @Override
            public void onPostExecute(JSONObject terms) {
                if (terms == null || 1 != terms.optInt("code")) {
                    U2BridgeDelegate.bridge.pay(false, terms == null ? "网络错误" : terms.optString("msg"));
                    return;
                }
                // The balances are kept in U2SDKService rather than passed as extras.
                U2SDKService.ttb = terms.optDouble("ttb");
                U2SDKService.flb = terms.optInt("flb");
                U2SDKService.startCoin = terms.optDouble("startCoin");
                U2SDKService.djq = terms.optDouble("djqBalance");
                // The order's own fields come from params, while price terms such as discount,
                // isbill and fcallbackurl come from the server's reply.
                Intent intent = new Intent(activity, U2PayActivity.class);
                intent.putExtra("roleid", params.roleId);
                intent.putExtra("serverid", params.serverId);
                intent.putExtra("money", money);
                intent.putExtra("productname", params.productName);
                intent.putExtra("productdesc", params.productDesc);
                intent.putExtra("fcallbackurl", terms.optString("fcallbackurl"));
                intent.putExtra("attach", params.attach);
                intent.putExtra("discount", terms.optDouble("discount"));
                intent.putExtra("isbill", terms.optInt("isbill"));
                intent.putExtra("discountbi", terms.optDouble("discountbi"));
                intent.putExtra("djq", terms.optInt("djq"));
                activity.startActivity(intent);
            }
        }).execute();
    }

    /** Keeps the role and sends it to the server. */
    public void updateRoleInfo(Context context, String roleId, String roleName, String level, String serverId, String serverName, String power, String extra) {
        // roleData is replaced at once; the upload runs on the thread pool and its reply is not
        // checked, so a failed send leaves no trace here.
        RoleData role = new RoleData(roleId, roleName, level, serverId, serverName, power);
        U2SDKService.roleData = role;
        // Uses U2SDKService.context, not the context argument, so onApplicationCreate must already
        // have run.
        ThreadPoolManager.getInstance().addTask(() -> U2HttpApi.getInstance(U2SDKService.context).updateRoleInfo(role));
    }
}
