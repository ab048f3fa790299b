/*
 * Returns the device brand and model from android.os.Build, joined by a single space.
 */
package org.cocos2dx.lua;

import android.os.Build;

/** 
 * 获取当前手机品牌
 */
class HandleAgentGetPhoneBrand implements IHandler {

    @Override
    public String handle(AppInterface appInterface, String func, String args, String p3)
            throws Exception {
        return Build.BRAND + " " + Build.MODEL;
    }
}
