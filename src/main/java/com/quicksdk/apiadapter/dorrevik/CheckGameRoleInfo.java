package com.quicksdk.apiadapter.dorrevik;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Holds the game role that the game last reported, for the adapters' later calls.
 */
public final class CheckGameRoleInfo {
    private static GameRoleInfo roleInfo;

    public static void setGameRoleInfo(GameRoleInfo info) {
        roleInfo = info;
    }

    public static String getServerID() {
        return roleInfo == null ? "" : roleInfo.getServerID();
    }

    public static String getServerName() {
        return roleInfo == null ? "" : roleInfo.getServerName();
    }

    public static String getGameRoleID() {
        return roleInfo == null ? "" : roleInfo.getGameRoleID();
    }

    public static String getGameRoleName() {
        return roleInfo == null ? "" : roleInfo.getGameRoleName();
    }

    public static String getGameRoleLevel() {
        return roleInfo == null ? "" : roleInfo.getGameRoleLevel();
    }
}
