/*
 * Opens the voice engine's microphone only when MODIFY_AUDIO_SETTINGS and RECORD_AUDIO are both
 * granted, and returns OpenMic's code as a string. Otherwise, or when the check or OpenMic throws,
 * it requests both permissions and returns "-1" without waiting for the user's answer.
 */
package org.cocos2dx.lua;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

//打开麦克风//
class HandleGVoiceOpenMic implements IHandler {
    @Override
    public String handle(AppInterface appInterface, String p1, String p2, String p3) throws Exception {
		GCloudVoiceEngine ins =  GCloudVoiceEngine.getInstance();
        int ret=-1;
		try {
			if(ActivityCompat.checkSelfPermission(appInterface._activity,
							"android.permission.MODIFY_AUDIO_SETTINGS")
					== PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(appInterface._activity,
							"android.permission.RECORD_AUDIO")
					== PackageManager.PERMISSION_GRANTED){
					ret = ins.OpenMic();
			}
			else {
				// 8888 is the request code handed back to the activity's permission-result
				// callback, which tells this request apart from the 8887 the speaker handler uses.
				ActivityCompat.requestPermissions(appInterface._activity, new String[]{
						"android.permission.MODIFY_AUDIO_SETTINGS",
						"android.permission.RECORD_AUDIO"}, 8888);
			}
		} catch (Exception e) {
			ActivityCompat.requestPermissions(appInterface._activity, new String[]{
					"android.permission.MODIFY_AUDIO_SETTINGS",
					"android.permission.RECORD_AUDIO"}, 8888);
			
		}
		Log.d("bg_gvoice","OpenMic   :" + ret);
        return String.valueOf(ret);
    }
}
