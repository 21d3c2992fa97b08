/*
 * Reads ANDROID_ID through U2SDKService.context, so onApplicationCreate must have run first, and
 * builds deviceinfo as manufacturer, model and Android release joined by spaces.
 */
package com.u2.sdk.domain;

import android.os.Build;
import android.provider.Settings;

import com.u2.sdk.core.U2SDKService;

/**
 * The device's id and model, sent with every login.
 */
public class DeviceMsg {
    public String imeil;
    public String deviceinfo;

    public DeviceMsg() {
        imeil = Settings.Secure.getString(U2SDKService.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
