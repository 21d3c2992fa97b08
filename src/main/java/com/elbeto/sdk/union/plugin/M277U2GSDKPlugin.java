/*
 * Connects the game plugin contract (AbsSDKPlugin) to the channel SDK behind U2SDKDelegate. At
 * application start it reads gameId and appId from the SDK params JSON. onCreate registers one
 * callback that receives init, login, logout and pay results. A login first goes through
 * initChannelSDK, which asks for init once; the init callback then resumes the stored listener,
 * which requests the channel login. The login callback passes username and login time to
 * tokenCheck, which checks them on a worker thread before the game hears of the login. Role
 * reports are cached so pay can fill in any server or role fields it lacks.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.u2.sdk.core.U2Callback;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2PayParams;

import java.util.Hashtable;

import org.json.JSONObject;

public class M277U2GSDKPlugin extends AbsSDKPlugin {

    /**
     * Moves from UN_INIT to INIT_ING in initChannelSDK. Only the registered init callback sets
     * INIT_SUCCESS or INIT_FAIL. While it is INIT_ING, a new init request is blocked.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

    /**
     * Set by onCreate, so onStart runs onCreate only when the host has not already done so.
     */
    private boolean mOnCreateInvoke;
    /**
     * Becomes true only after the server accepts the token in tokenCheck. It is cleared by the
     * game's logout, by the SDK's logout callback and by every failed check.
     */
    private boolean isLogin=false;

    /**
     * Each login call replaces this listener before checking the init state. The init callback
     * therefore resumes only the latest login request.
     */
    private OnEventChainListener mOnLoginEventChainListener;


    /**
     * Set from the most recent onReportRoleInfo, including null or empty values, and read by pay
     * as fallbacks.
     */
    private String mCacheServerId;
    private String mCacheServerName;
    private String mCacheRoleId;
    private String mCacheRoleName;
    /**
     * Stay null unless onApplicationCreate ran in the main process with non-empty params;
     * initChannelSDK parses both to int.
     */
    private String mGameId;
    private String mAppId;




    public M277U2GSDKPlugin(Context context) {
        super(context);

    }



    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
        // Only the main process parses the ids. Other processes skip parsing but still forward the
        // application create below.
        if(MainProcessUtil.isMainProcess(application)){
            String sdkParams = getSDKParams();

            if(!TextUtils.isEmpty(sdkParams)){
                try {
                    // optString yields an empty string when a key is absent, so a missing id only
                    // shows up later, when it is parsed.
                    JSONObject jsonObject = new JSONObject(sdkParams);
                    //渠道SDK初始化相关参数获取需要放在这里
                    mGameId  = jsonObject.optString("gameId");
                    mAppId = jsonObject.optString("appId");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

        U2SDKDelegate.get().onApplicationCreate(application);
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
        mOnCreateInvoke = true;

        // ==============渠道SDK回调接口设置  begin ================//
        U2SDKDelegate.get().onActivityCreate(activity);
        // Every onCreate call registers a new callback; the onStart fallback only runs onCreate
        // when it has not run yet.
        U2SDKDelegate.get().registerCallback(new U2Callback() {
            @Override
            public void init(boolean result, String message) {
                debug("U2SDKDelegate.get().registerCallback -> init result="+result+",message="+message);
                if (result) { // 初始化成功
                    mSDKInitState = SDKInitState.INIT_SUCCESS;
                    // This listener was stored by the most recent login, and it turns the init
                    // result into either a login request or a login failure.
                    if (mOnLoginEventChainListener != null) {
                        mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
                    }
                } else { // 初始化失败
                    mSDKInitState = SDKInitState.INIT_FAIL;
                    if (mOnLoginEventChainListener != null) {
                        mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败。");
                    }
                }
            }

            @Override
            public void login(boolean result, String username, String loginTime, String realNameType, String message) {
                //登陆回调
                debug("U2SDKDelegate.get().registerCallback->result:"+result+",username="+username+",loginTime="+loginTime
                        +",realNameType="+realNameType+",message="+message);
                if(result){
                    // A channel success is not yet reported to the game; tokenCheck first asks the
                    // game server to check the username and login time.
                    tokenCheck(username,loginTime);
                }else{
                    notifyLoginFailed(message);
                }

            }

            @Override
            public void logout(String username) {
                //退出帐号回调
                debug("U2SDKDelegate.get().registerCallback->logout");
                isLogin = false;
                // If the game has set a logout listener, it gets an empty Bundle; otherwise the
                // app is restarted from the current activity.
                if (getOnSdkLogoutListener() != null) {
                    debug("OnLogoutListener.logoutSuccess ->通知游戏登出");
                    getOnSdkLogoutListener().onLogout(new Bundle());
                } else {
                    debug("OnLogoutListener.logoutSuccess -> GuestLoginListener.success is null");
                    restartApp(getCurrentActivity());
                }
            }
            @Override
            public void pay(boolean result, String message) {
                // The pay outcome is only logged here; no pay success or failure is passed on from
                // this callback.
                debug("U2SDKDelegate.registerCallback->pay result="+result+",message+"+message);
            }

        });
        //==============渠道SDK回调接口设置  end ================//

    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");
        // onStart falls back to onCreate for hosts that never called it, so the SDK callback still
        // gets registered.
        if (!mOnCreateInvoke) {
            onCreate(activity);
        }

    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
        U2SDKDelegate.get().onActivityRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }
    @Override
    public void onResume(Activity activity) {
        debug("onResume");
        U2SDKDelegate.get().onActivityResume(activity);
    }
    @Override
    public void onStop(Activity activity) {
        debug("onStop");
        U2SDKDelegate.get().onActivityStop();
    }
    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
    }
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
    }

    @Override
    public void login(final Activity activity) {
        debug("login");
        //开始渠道SDK的初始化———> 登录
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean success, String message) {
                if(success){
                    // While a token-checked login lasts, later login calls stop here and raise no
                    // success or failure callback; an SDK sign-out or the game's logout ends it.
                    if(isLogin){
                        return;
                    }
                    U2SDKDelegate.get().requestLogin(activity);
                }else{
                    // A failed init is reported as a login failure, carrying the init message.
                    notifyLoginFailed(message);
                }
            }
        });
    }

    private void initChannelSDK(Activity activity, OnEventChainListener l) {
        // The listener is stored before the state check, so in the INIT_ING case the pending init
        // callback still reaches this caller.
        this.mOnLoginEventChainListener = l;
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (l != null) {
                l.onExecute(true, "渠道SDK已初始化成功");
            }
            return;
        } else if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
            return;
        } else {
            // Both UN_INIT and INIT_FAIL lead to a new init request, so a failed init is retried
            // on the next login.
            mSDKInitState = SDKInitState.INIT_ING;
        }

        //渠道SDK初始化
        initChannelSDK(activity);
        return;
    }

    private void initChannelSDK(Activity activity){
        // Only the init callback sets INIT_SUCCESS, so later login calls wait for it. If the ids
        // below fail to parse, the state stays INIT_FAIL and the next login retries.
        mSDKInitState = SDKInitState.INIT_FAIL;

        // With params {"gameId":"12","appId":"34"} this builds U2InitParams(12, 34). A null or
        // non-numeric id makes parseInt throw NumberFormatException, which reaches the caller of
        // login.
        U2InitParams u2InitParams = new U2InitParams(Integer.parseInt(mGameId),Integer.parseInt(mAppId));
        mSDKInitState = SDKInitState.INIT_ING;
        U2SDKDelegate.get().requestInit(activity,u2InitParams,false);

    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        // Only the local flag is cleared and the channel SDK is not called, so the next login asks
        // the channel for a login again.
        isLogin = false;
        return;
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("pay");

        // Expected to be JSON carrying "money" and "attach"; optString turns either missing key
        // into an empty string.
        final String serverPayData = payInfo.getServerPayData();

        // Null or empty data fails at once, before the channel is asked to pay.
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }
        try{
            JSONObject job = new JSONObject(serverPayData);
            String money = job.optString("money");
            String attach = job.optString("attach");



            String productName;
            // The game's product name is used when present; otherwise a fixed default name is
            // used.
            if (!TextUtils.isEmpty(payInfo.getProductName())) {
                productName = payInfo.getProductName();
            } else {
                productName = "游戏充值";
            }
            String productId;
            if (!TextUtils.isEmpty(payInfo.getProductId())) {
                productId = payInfo.getProductId();
            }
            String roleLevel;
            if (!TextUtils.isEmpty(payInfo.getRoleLevel())) {
                roleLevel = payInfo.getRoleLevel();
            } else {
                roleLevel = "1";
            }

            String payServerId;
            String payServerName;
            String payRoleId;
            String payRoleName;
            // The cache is used only when the pay value is empty and the cache is not. For
            // example, serverId "" with cached "s1" gives "s1", while "" with an empty cache stays
            // "".
            if (TextUtils.isEmpty(payInfo.getServerId()) && !TextUtils.isEmpty(mCacheServerId)) {
                debug("CP支付传的区服id为空，用缓存的区服id代替");
                payServerId = mCacheServerId;
            } else {
                payServerId = payInfo.getServerId();
            }
            if (TextUtils.isEmpty(payInfo.getServerName()) && !TextUtils.isEmpty(mCacheServerName)) {
                debug("CP支付传的区服名为空，用缓存的区服名代替");
                payServerName = mCacheServerName;
            } else {
                payServerName = payInfo.getServerName();
            }
            if (TextUtils.isEmpty(payInfo.getRoleId()) && !TextUtils.isEmpty(mCacheRoleId)) {
                debug("CP支付传的角色id为空，用缓存的角色id代替");
                payRoleId = mCacheRoleId;
            } else {
                payRoleId = payInfo.getRoleId();
            }
            if (TextUtils.isEmpty(payInfo.getRoleName()) && !TextUtils.isEmpty(mCacheRoleName)) {
                debug("CP支付传的角色名为空，用缓存的角色名代替");
                payRoleName = mCacheRoleName;
            } else {
                payRoleName = payInfo.getRoleName();
            }



            // The channel receives role id, money, server id, product name, a fixed description
            // and attach; the other resolved values are not passed.
            U2PayParams u2PayParams = new U2PayParams(payRoleId,money,payServerId,productName,"游戏充值",attach);
            U2SDKDelegate.get().requestPay(activity,u2PayParams);
        }catch (Exception e){
            e.printStackTrace();
            debug("pay->catch->"+e.getMessage());
            // Any parse or request exception becomes a pay failure, using the exception message
            // when it has one.
            notifyPayFailed(TextUtils.isEmpty(e.getMessage())?"支付失败.":e.getMessage());
        }

    }


    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        // All four cache fields are overwritten, even with null, so a later pay sees exactly what
        // this report held.
        if (roleInfo != null) {
            debug("WancmsSDKManager.onReportRoleInfo->"+roleInfo.getType());
            mCacheServerId = roleInfo.getServerId();
            mCacheServerName = roleInfo.getServerName();
            mCacheRoleId = roleInfo.getRoleId();
            mCacheRoleName = roleInfo.getRoleName();
            debug("缓存角色信息->cacheServerId="+mCacheServerId+",cacheServerName="+mCacheServerName+
                    ",cacheRoleId="+mCacheRoleId+",cacheRoleName="+mCacheRoleName);
        }else{
            debug("WancmsSDKManager.onReportRoleInfo->null");

        }
        // Also called with null, in which case reportRoleInfo returns without updating the SDK.
        reportRoleInfo(roleInfo);
    }



    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener l) {
        debug("退出");
        // Exit handling is left to the base class.
        super.exit(activity,roleInfo,l);
    }


    /**
     * Init states read by initChannelSDK and set by it and by the init callback.
     */
    public enum SDKInitState {
        UN_INIT, INIT_ING, INIT_SUCCESS,
        INIT_FAIL
    }

    private void tokenCheck(final String username, final String logintime){

        // A new thread is started for each login callback, so notifyLoginSuccess and
        // notifyLoginFailed run off the thread that delivered the callback.
        new Thread(new Runnable() {
            public void run() {
                try {
                    //调用游戏服务器接口，验证结果
                    Hashtable<String,Object> hp=new Hashtable<String,Object>();
                    hp.put("logintime",logintime);
                    hp.put("username",username);
                    // Hashtable rejects null values, so a null username or login time throws
                    // NullPointerException here; the catch below reports that as a login failure.
                    TokenVerifyResponse tokenVerifyResponse=tokenVerify(getCurrentActivity(),"",hp);
                    if(null != tokenVerifyResponse){
                        if (tokenVerifyResponse.isSuccess()) {
                            //登录成功
                            UserInfo usdkUserInfo = createUsdkUserInfo(tokenVerifyResponse);
                            // The current user is set before the game is notified, so a listener
                            // reading it sees the new user.
                            setCurrentUser(usdkUserInfo);
                            isLogin=true;
                            notifyLoginSuccess(usdkUserInfo);
                        } else {
                            //登录失败
                            isLogin=false;
                            notifyLoginFailed(tokenVerifyResponse.getRespMsg());
                        }
                    }else{
                        isLogin=false;
                        //登录失败
                        notifyLoginFailed("tokenCheck->登录失败.");
                    }
                }
                catch (Exception e){
                    // Any exception during verification also resets the flag and appends the
                    // exception message to the failure.
                    isLogin=false;
                    e.printStackTrace();
                    //登录失败
                    notifyLoginFailed("tokenCheck exception->登录失败."+e.getMessage());
                }

            }
        }).start();

    }

    private  void reportRoleInfo(RoleInfo roleInfo){
        // A null report updates nothing on the SDK side.
        if(roleInfo==null){
            return;
        }

        // 空字段以 "1" 代替
        String serverId;
        // For example, a serverId of "" is sent as "1", so the SDK always gets non-empty values,
        // unlike pay, which may pass empty ones.
        if (!TextUtils.isEmpty(roleInfo.getServerId())) {
            serverId = roleInfo.getServerId();
        } else {
            serverId="1";
        }
        String serverName;
        if (!TextUtils.isEmpty(roleInfo.getServerName())) {
            serverName = roleInfo.getServerName();
        } else {
            serverName ="1";
        }
        String roleId;
        if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
            roleId = roleInfo.getRoleId();
        } else {
            roleId ="1";
        }
        String roleName;
        if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
            roleName = roleInfo.getRoleName();
        } else {
            roleName ="1";
        }
        String roleLevel;
        if (!TextUtils.isEmpty(roleInfo.getRoleLevel())) {
            roleLevel = roleInfo.getRoleLevel();
        } else {
            roleLevel = "1";
        }
        String rolePower;
        if (!TextUtils.isEmpty(roleInfo.getRolePower())) {
            rolePower = roleInfo.getRolePower();
        } else {
            rolePower = "1";
        }
        //更新角色信息
        U2SDKDelegate.get().updateRoleInfo(getCurrentActivity(), roleId, roleName, roleLevel, serverId, serverName, rolePower, null);
    }
}
