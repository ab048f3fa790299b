package com.sjjh.juhesdk;

import android.util.Log;

import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.utils.JuHeGameData;

import java.util.UUID;

/**
 * Plain stand-in for the channel sign-in SDK (sign-in services are not rebuilt). A login signs a
 * player in with a user id and token of its own making; role data is only logged.
 */
public class JuHeSdk {
    public static final String TAG = "JuHeSdk";

    private static final JuHeSdk instance = new JuHeSdk();

    private String userId;

    public static JuHeSdk getInstance() {
        return instance;
    }

    public synchronized void doJuHeLogin(OnLoginCallBack callBack) {
        userId = UUID.randomUUID().toString();
        callBack.onLoginSuccess(userId, UUID.randomUUID().toString());
    }

    public synchronized void doJuHeLogout(OnLogoutCallBack callBack) {
        if (userId == null) {
            callBack.onLogoutFailed("no player is signed in");
            return;
        }
        String msg = "signed out " + userId;
        userId = null;
        callBack.onLogoutSuccess(msg);
    }

    public void doJuHeSubmitGameData(JuHeGameData gameData, int type) {
        Log.d(TAG, "submit type=" + type + " " + gameData);
    }
}
