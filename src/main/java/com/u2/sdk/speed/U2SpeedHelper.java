package com.u2.sdk.speed;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.speed.bean.U2Speed;
import com.u2.sdk.util.Logger;

/**
 * The speed-up state behind the speed menus. The game reads the rate from
 * U2SDKService.speedRate.
 */
public class U2SpeedHelper {
    public static boolean mIsPlaying;
    public static int mSpeed = 1;

    /** Applies the current state: the chosen speed while playing, 1 otherwise. */
    public static void init(U2Speed speed) {
        Logger.msg("speed init engine=" + speed.engine + ",time=" + speed.time + ",clock=" + speed.clock);
        // The speed argument is only logged; the rate is 1 unless playing.
        applySpeedChange(mIsPlaying ? mSpeed : 1);
    }

    /** A setting chosen on a debug machine takes the place of the server's. */
    public static void debugInit(U2Speed bean) {
        // Stored before init so that later reads of the service see this setting.
        U2SDKService.speed = bean;
        init(bean);
    }

    public static void applySpeedChange(int speed) {
        U2SDKService.speedRate = speed;
    }
}
