/*
 * Launcher activity that creates the AppInterface the scripts call into and the voice poll, starts
 * Countly with the "countly.ReportUrl" manifest meta-data, and reports each lifecycle step and key
 * press to Countly. On the way up (create, start, resume) Countly hears after super; on the way
 * down (pause, stop, destroy) it hears before super. Sign-in and sign-out results go to the
 * scripts as JSON with a "fun" field through agentCallBack, which moves the Lua call onto the GL
 * thread.
 */
package org.cocos2dx.lua;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.juhesdk.JuHeSdk;

import org.cocos2dx.gvoice.GVoicePoll;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import yl.util.countly.Countly;

/**
 * The launcher activity: builds the scripts' AppInterface and the voice poll, and reports its
 * lifecycle to Countly.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    public boolean isGVoiceInited;
    public GVoicePoll m_gVoicePoll;
    AppInterface appInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AppInterface constructor stores this activity and makes itself the instance that
        // AppInterface.call and getActivity use, so it has to run before any script call reaches
        // Java.
        appInterface = new AppInterface(this);
        // The poll is only constructed here; nothing in this method starts its thread.
        m_gVoicePoll = new GVoicePoll();

        // If the package lookup fails, reportUrl stays null and Countly is still initialised, with
        // a null report URL.
        String reportUrl = null;
        try {
            reportUrl = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("countly.ReportUrl");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The application id and version code given here show up in Countly's device-info row, as
        // package name and "1" in the tests.
        Countly.sharedInstance().init(this, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE, reportUrl, null);
        Countly.sharedInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Countly.sharedInstance().onResume();
    }

    @Override
    protected void onPause() {
        Countly.sharedInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Countly.sharedInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is reported before default handling, and only super's result is
        // returned, so Countly cannot consume a key.
        Countly.sharedInstance().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty ABI array, as on a 32-bit-only device, gives false.
     */
    public boolean Is64Device() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * Only the file's presence in the app's native library folder is checked, for example
     * "lib32check.so" resolved against nativeLibraryDir.
     */
    public boolean IsHadSo(String name) {
        return new File(getApplicationInfo().nativeLibraryDir, name).exists();
    }

    /**
     * Signs the player in through the channel SDK; the scripts get the user id and token.
     */
    public void onEnterGame() {
        // Only the success callback is implemented; the scripts get
        // {"fun":"onLoginSuccess","userId":...,"token":...}.
        JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {
            @Override
            public void onLoginSuccess(String userId, String token) {
                JSONObject json = new JSONObject();
                try {
                    json.put("fun", "onLoginSuccess");
                    json.put("userId", userId);
                    json.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                agentCallBack(json);
            }
        });
    }

    /**
     * Tells the scripts that the account was signed out, so they can offer sign-in again.
     */
    public void LogoutSdk() {
        // The scripts receive exactly {"fun":"onLogout"}.
        JSONObject json = new JSONObject();
        try {
            json.put("fun", "onLogout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        agentCallBack(json);
    }

    private void agentCallBack(final JSONObject json) {
        // The SDK callback may arrive on any thread, so the Lua call is queued to run on the
        // thread that runs the Lua engine, and the JSON is serialised there.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The empty second argument is ignored by jsonCallback; "call_agent_call_back" is
                // the global Lua function that receives the JSON text.
                AppInterface.jsonCallback("call_agent_call_back", "", json.toString());
                Log.d(TAG, json.toString());
            }
        });
    }
}
