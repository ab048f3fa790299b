/*
 * Checks the record-audio permission. When it is missing, requests it with request code 1 and
 * returns "false"; when granted, fires "call_realstart_media_record" through AppInterface.jsonCall
 * and returns an empty string. The request does not wait for the user's answer.
 */
package org.cocos2dx.lua;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/** 
 * 主动检查录音权限
 */
class HandleCheckMediaRecord implements IHandler {
    @Override
    public String handle(AppInterface appInterface, final String func, final String args, String p3) throws Exception {
        if (ActivityCompat.checkSelfPermission(appInterface._activity,
                "android.permission.RECORD_AUDIO")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(appInterface._activity, new String[]{"android.permission.RECORD_AUDIO"}, 1);
            return "false";
        }
        
        AppInterface.jsonCall("call_realstart_media_record", "", "");
        
        return "";
    }
}
