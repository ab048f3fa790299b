package com.sjjh.utils;

/**
 * Plain stand-in for the channel sign-in SDK's constants (sign-in services are not rebuilt): the
 * kinds of role data that a game submits. The values are this stand-in's own.
 */
public class JuHeConstants {
    public static final int JUHE_DATA_CREATE_ROLE = 1;
    public static final int JUHE_DATA_ROLE_LOGIN = 2;
    public static final int JUHE_DATA_ROLE_LEVELUP = 3;
}
