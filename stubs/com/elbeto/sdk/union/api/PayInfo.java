// Stand-in for the union SDK host's API (the host program that loads this plug-in): only what the
// plug-in calls.
package com.elbeto.sdk.union.api;

/**
 * A pay request from the game; serverPayData is the game server's JSON order (money, attach).
 */
public class PayInfo {
    public String serverPayData;
    public String productId;
    public String productName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;

    public String getServerPayData() {
        return serverPayData;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
