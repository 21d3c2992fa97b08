/*
 * Screen width in pixels, taken from SizeUtils.
 */
package com.u2.sdk.util;

import android.content.Context;

public class DimensionUtil {
    public static int getWidth(Context context) {
        return SizeUtils.getScreenWidth(context);
    }
}
