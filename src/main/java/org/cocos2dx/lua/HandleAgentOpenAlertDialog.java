package org.cocos2dx.lua;

public class HandleAgentOpenAlertDialog implements IHandler {
    /**
     * Ignores all three arguments and always returns an empty string.
     */
    @Override
    public String handle(AppInterface appInterface, String arg1, String arg2, String arg3) throws Exception {
        appInterface._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        return "";
    }
}
