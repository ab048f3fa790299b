/*
 * Joins the team voice room named by p2, passing 5000 as the second argument, and returns the
 * engine's result code as a decimal string.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

//加入房间//p2为房间名//
class HandleGVoiceJoinRoom implements IHandler {
    @Override
    public String handle(AppInterface appInterface, String p1, String p2, String p3) throws Exception {
        int ret=GCloudVoiceEngine.getInstance().JoinTeamRoom(p2,5000);
		Log.d("bg_gvoice","JoinTeamRoom  " + p2 + " :" + ret);
        return String.valueOf(ret);
    }
}
