/*
 * Closes the voice engine's microphone and returns the engine's result code as a decimal string,
 * logging it under the bg_gvoice tag.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

//关闭麦克风//
class HandleGVoiceCloseMic implements IHandler {
    @Override
    public String handle(AppInterface appInterface, String p1, String p2, String p3) throws Exception {
        int ret=GCloudVoiceEngine.getInstance().CloseMic();
		Log.d("bg_gvoice","CloseMic   :" + ret);
        return String.valueOf(ret);
    }
}
