/*
 * Each setter stores its value under a fixed key, replacing any earlier value, and toString prints
 * the map, so submitted role data can be read in logs.
 */
package com.sjjh.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain stand-in for the channel sign-in SDK's role data (sign-in services are not rebuilt): it
 * keeps each value that the game sets, in the order set.
 */
public class JuHeGameData {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setRoleCreateTime(String value) {
        fields.put("roleCreateTime", value);
    }

    public void setRoleId(String value) {
        fields.put("roleId", value);
    }

    public void setRoleLevel(String value) {
        fields.put("roleLevel", value);
    }

    public void setRoleName(String value) {
        fields.put("roleName", value);
    }

    public void setServerId(String value) {
        fields.put("serverId", value);
    }

    public void setServerName(String value) {
        fields.put("serverName", value);
    }

    public void setRoleVip(String value) {
        fields.put("roleVip", value);
    }

    public void setRolePower(String value) {
        fields.put("rolePower", value);
    }

    public void setRoleParty(String value) {
        fields.put("roleParty", value);
    }

    public void setRoleBalance(String value) {
        fields.put("roleBalance", value);
    }

    public void setRoleReincarnation(String value) {
        fields.put("roleReincarnation", value);
    }

    public void setExtendInfo(String value) {
        fields.put("extendInfo", value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
