package com.u2.sdk.core;

/**
 * Holds the callback registered through {@link U2SDKDelegate#registerCallback}; the SDK's screens
 * report through it.
 */
public class U2BridgeDelegate {
    /**
     * Null until registerCallback runs. Init and pay results call it directly, so register before
     * either request.
     */
    public static U2Callback bridge;
}
