// Stand-in for the union SDK host's API (the host program that loads this plug-in): only what the
// plug-in calls.
package com.elbeto.sdk.union.bridge;

/**
 * The logged-in user the host hands to the game.
 */
public class UserInfo {
    public final String username;
    public final String loginTime;

    public UserInfo(String username, String loginTime) {
        this.username = username;
        this.loginTime = loginTime;
    }
}
