package com.elbeto.sdk.union.plugin;

/**
 * The next step of a chain of SDK calls, told whether the step before it succeeded.
 */
public interface OnEventChainListener {
    /**
     * success is false when the step before failed; message carries that step's report.
     */
    void onExecute(boolean success, String message);
}
