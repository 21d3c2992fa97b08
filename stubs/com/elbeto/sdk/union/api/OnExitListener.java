// Stand-in for the union SDK host's API (the host program that loads this plug-in): only what the
// plug-in calls.
package com.elbeto.sdk.union.api;

/**
 * The game's exit listener.
 */
public interface OnExitListener {
    void onExit();
}
