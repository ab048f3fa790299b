package org.cocos2dx.lib;

import android.util.Log;

/**
 * Plain stand-in for the cocos2d-x engine's Lua bridge; there is no Lua engine here, so a call to
 * a global Lua function is only logged.
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, luaFunctionName + " " + value);
        return 0;
    }
}
