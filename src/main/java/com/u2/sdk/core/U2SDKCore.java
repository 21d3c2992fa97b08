package com.u2.sdk.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.u2.sdk.speed.view.U2SpeedDebugFloat;
import com.u2.sdk.speed.view.U2SpeedDebugMenu;
import com.u2.sdk.speed.view.U2SpeedFloat;
import com.u2.sdk.speed.view.U2SpeedFloatMenu;

import third.device.DeviceHelper;

/**
 * Keeps the game's activity and lays the speed floats over it.
 */
public class U2SDKCore {
    /**
     * One shared instance. The activity it holds is the last non-null one passed to getInstance.
     */
    private static final U2SDKCore INSTANCE = new U2SDKCore();
    private Activity activity;
    private View speedFloat;
    private View debugFloat;

    /** A non-null activity becomes the game activity the floats go over. */
    public static U2SDKCore getInstance(Activity activity) {
        if (activity != null) {
            INSTANCE.activity = activity;
        }
        return INSTANCE;
    }

    /** Shown once per game activity, when the init config enabled speed. */
    public void showSpeedFloat() {
        // A float already on this same activity is skipped, so repeated calls do not stack floats.
        // A new activity gets its own float.
        if (U2SDKService.speed == null || activity == null || (speedFloat != null && speedFloat.getContext() == activity)) {
            return;
        }
        speedFloat = new U2SpeedFloat(activity, null);
        // Captured so the menu opens on the activity the float was added to, even if a later
        // getInstance switches the held one.
        Activity game = activity;
        speedFloat.setOnClickListener(v -> new U2SpeedFloatMenu(game, null));
        addOverGame(speedFloat);
    }

    /** Shown once per game activity, on debug machines only. */
    public void showDebugFloat() {
        if (!DeviceHelper.isDebugMachine() || activity == null || (debugFloat != null && debugFloat.getContext() == activity)) {
            return;
        }
        debugFloat = new U2SpeedDebugFloat(activity, null);
        Activity game = activity;
        debugFloat.setOnClickListener(v -> new U2SpeedDebugMenu(game, null));
        addOverGame(debugFloat);
    }

    /**
     * Added full-size to the decor view so it sits over the game's content. Both callers check
     * that activity is non-null.
     */
    private void addOverGame(View view) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
