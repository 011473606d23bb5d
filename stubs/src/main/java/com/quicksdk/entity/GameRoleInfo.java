/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call.
 */
package com.quicksdk.entity;

public class GameRoleInfo {
    private final String serverID;
    private final String serverName;
    private final String gameRoleID;
    private final String gameRoleName;
    private final String gameRoleLevel;
    private final String roleCreateTime;

    public GameRoleInfo(String serverID, String serverName, String gameRoleID, String gameRoleName,
            String gameRoleLevel, String roleCreateTime) {
        this.serverID = serverID;
        this.serverName = serverName;
        this.gameRoleID = gameRoleID;
        this.gameRoleName = gameRoleName;
        this.gameRoleLevel = gameRoleLevel;
        this.roleCreateTime = roleCreateTime;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }
}
