package com.u2.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so they resolve under whatever package the host app merges
 * them into.
 */
public class MResource {
    public static int getIdByName(Context context, String className, String name) {
        // Returns 0 when no resource has that name in the app's package.
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
