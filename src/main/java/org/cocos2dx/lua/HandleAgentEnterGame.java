/*
 * Posts onEnterGame to the UI thread, on the AppActivity returned by AppInterface.getActivity, and
 * returns an empty string before that call runs.
 */
package org.cocos2dx.lua;

/** 
 * 进入游戏
 */
public class HandleAgentEnterGame implements IHandler {
    @Override
    public String handle(AppInterface appInterface, String func, String args, String p3) throws Exception {
        appInterface._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity ins = (AppActivity) AppInterface.getActivity();
                ins.onEnterGame();
            }
        });
        return "";
    }
}
