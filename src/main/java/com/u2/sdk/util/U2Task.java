package com.u2.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a {@link U2TaskCore} on the SDK's thread pool and hands its result to the main thread. A
 * failing doInBackground hands on null.
 */
public class U2Task<T> {
    /**
     * Bound to the main looper, so a task can be started from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final U2TaskCore<T> core;

    public U2Task(U2TaskCore<T> core) {
        this.core = core;
    }

    public void execute() {
        ThreadPoolManager.getInstance().addTask(() -> {
            T result = null;
            try {
                result = core.doInBackground();
            } catch (Exception e) {
                Logger.msg("U2Task failed: " + e);
            }
            T finalResult = result;
            // onPostExecute runs on the main thread on every path, so it has to accept null.
            MAIN.post(() -> core.onPostExecute(finalResult));
        });
    }
}
