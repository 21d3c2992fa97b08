package com.u2.sdk.core;

/**
 * Set by a cloud-gaming host: the region and the account the cloud session logs in with.
 */
public class U2CloudTool {
    /**
     * Defaults to true. The two credentials stay null until a cloud host sets them.
     */
    public static boolean isChina = true;
    public static String cloudUsername;
    public static String cloudAuthToken;
}
