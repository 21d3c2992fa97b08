// Stand-in for the union SDK host's API (the host program that loads this plug-in): only what the
// plug-in calls.
package com.elbeto.sdk.union.api;

/**
 * A role report from the game; type says when it was made (create, enter, level up).
 */
public class RoleInfo {
    public String type;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String rolePower;

    public String getType() {
        return type;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRolePower() {
        return rolePower;
    }
}
