/*
 * Reads string settings from the private "u2_user_info" preferences.
 */
package com.u2.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved user settings; a missing key reads as "".
 */
public class SaveUserInfoManager {
    private final SharedPreferences preferences;

    private SaveUserInfoManager(Context context) {
        preferences = context.getSharedPreferences("u2_user_info", Context.MODE_PRIVATE);
    }

    public static SaveUserInfoManager getInstance(Context context) {
        // Each call builds a new wrapper and caches no instance; Android hands back the same
        // preferences object for the same name.
        return new SaveUserInfoManager(context);
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }
}
