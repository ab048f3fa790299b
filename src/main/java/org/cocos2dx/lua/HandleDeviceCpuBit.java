/*
 * Returns "64" only when Is64Device() is true and IsHadSo("lib32check.so") is false; every other
 * combination returns "32".
 */
package org.cocos2dx.lua;

/** 
 * 获取手机CPU字长
 */
class HandleDeviceCpuBit implements IHandler {
    @Override
    public String handle(AppInterface appInterface, String p1, String p2, String p3) throws Exception {
        if (appInterface._activity.Is64Device() && !appInterface._activity.IsHadSo("lib32check.so"))
            return "64";
        else
            return "32";
    }
}
