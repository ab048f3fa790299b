package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the cocos2d-x engine's activity; the engine is not rebuilt. There is no GL
 * thread here, so work meant for it runs on the main thread.
 */
public class Cocos2dxActivity extends Activity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
