/*
 * An immutable snapshot made by U2SDKDelegate.updateRoleInfo, kept as U2SDKService.roleData and
 * sent field by field to the server's role action; every value stays the string the game passed.
 */
package com.u2.sdk.domain;

/**
 * The game role last reported by the game.
 */
public class RoleData {
    public final String roleId;
    public final String roleName;
    public final String level;
    public final String serverId;
    public final String serverName;
    public final String power;

    public RoleData(String roleId, String roleName, String level, String serverId, String serverName, String power) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.level = level;
        this.serverId = serverId;
        this.serverName = serverName;
        this.power = power;
    }
}
