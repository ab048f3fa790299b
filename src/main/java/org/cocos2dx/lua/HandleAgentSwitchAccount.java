/*
 * On the UI thread, asks JuHeSdk to log out; on success it calls LogoutSdk on the current
 * AppActivity, and a failed logout is ignored. handle returns an empty string at once, before the
 * logout result arrives.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.juhesdk.JuHeSdk;

/** 
 * 切换账号
 */
class HandleAgentSwitchAccount implements IHandler {

    @Override
    public String handle(final AppInterface appInterface, String p1, String p2, String p3) throws Exception {
        appInterface._activity.runOnUiThread(new Runnable() {           
            @Override
            public void run() {
                // Kept in a final local so the logout callback, which runs later, can call
                // LogoutSdk on it.
                final AppActivity appAct = (AppActivity)AppInterface.getActivity();
                JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack(){
                    @Override
                    public void onLogoutSuccess(String msg) {
                        Log.d("kxd", "Demo logout success , msg = " + msg);
                        appAct.LogoutSdk();
                    }

                    @Override
                    public void onLogoutFailed(String errorMsg) {

                    }
                });
            }
        });
        return "";
    }
}
