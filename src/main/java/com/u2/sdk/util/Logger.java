/*
 * Debug logging for the SDK under the single tag "u2sdk".
 */
package com.u2.sdk.util;

import android.util.Log;

public class Logger {
    public static void msg(String msg) {
        Log.d("u2sdk", msg);
    }
}
