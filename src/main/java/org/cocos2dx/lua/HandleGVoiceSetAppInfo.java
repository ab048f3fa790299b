/*
 * Sets up the voice engine for the player whose OpenID arrives as openid. It reads
 * GCloud.GCloud.GameId and GCloud.GCloud.GameKey from the app's manifest meta-data, then calls
 * init, SetAppInfo, Init, SetMode(0) and SetNotify in that order. On the way it sets the
 * activity's isGVoiceInited flag, and it returns SetNotify's code as a string.
 */
package org.cocos2dx.lua;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

import org.cocos2dx.gvoice.GVoiceNotify;

// 开始Gvoice//p2为OpenID//
class HandleGVoiceSetAppInfo implements IHandler {

    @Override
    public String handle(AppInterface appInterface, String arg1, String openid, String arg3) throws Exception {

        String ret = "";
        String gameId = "";
        String gameKey = "";

        GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();
        final PackageManager pm = appInterface._activity.getPackageManager();

        String pkname = appInterface._activity.getPackageName();
        // A NameNotFoundException is only printed, so gameId and gameKey keep their initial values
        // and setup goes on.
        try {
            pm.getPackageInfo(pkname, 0);

            ApplicationInfo ai = pm.getApplicationInfo(pkname, PackageManager.GET_META_DATA);
            gameId = ai.metaData.getString("GCloud.GCloud.GameId");
            gameKey = ai.metaData.getString("GCloud.GCloud.GameKey");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        engine.init(appInterface._activity, appInterface._activity);

        int ret_app = engine.SetAppInfo(gameId, gameKey, openid);
        Log.d("bg_gvoice", gameId + "  " + openid);
        Log.d("bg_gvoice", "SetAppInfo = " + ret_app);
        appInterface._activity.isGVoiceInited = true;
        Log.d("bg_gvoice", "Init = " + engine.Init());

        engine.SetMode(0);

        int ret2 = engine.SetNotify(new GVoiceNotify(appInterface));
        // The poll thread starts only when SetNotify returns 0, so events are pumped only once a
        // listener is registered; Start ignores repeat calls if this handler runs again.
        if (ret2 == 0) {
            appInterface._activity.m_gVoicePoll.Start();
        }

        ret = String.valueOf(ret2);
        Log.d("bg_gvoice", ret);

        return ret;
    }
}
