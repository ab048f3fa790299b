package org.cocos2dx.lua;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fgcb.aligames";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "微变复古传奇_39";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.1";
}
