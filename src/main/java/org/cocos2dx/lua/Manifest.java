/*
 * Holds the app's custom receive-permission name as a string constant.
 */
package org.cocos2dx.lua;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE="com.fgcb.aligames.permission.xenv.RECEIVE";
  }
}
