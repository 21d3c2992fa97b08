/*
 * Finds the running process whose pid is this one's and answers whether its name equals the
 * package name.
 */
package com.elbeto.sdk.union.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Tells the app's main process, named after its package, from its other processes.
 */
public class MainProcessUtil {
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        // A null process list, or one without this pid, counts as not the main process.
        return false;
    }
}
