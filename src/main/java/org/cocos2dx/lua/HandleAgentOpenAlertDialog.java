package org.cocos2dx.lua;

public class HandleAgentOpenAlertDialog implements IHandler {
    /**
     * Shows arg2, the message, in a CustomDialog on the UI thread and returns an empty string at
     * once.
     */
    @Override
    public String handle(AppInterface appInterface, String arg1, String arg2, String arg3) throws Exception {
        appInterface._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CustomDialog(appInterface._activity, arg2).showDialog();
            }
        });
        return "";
    }
}
