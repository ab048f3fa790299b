package org.cocos2dx.lua;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The scripts' way into Java: call() hands each request to the handler registered under its
 * name. Java answers the scripts through jsonCallback and jsonCall.
 */
public class AppInterface {
    private static final String TAG = "AppInterface";
    private static final Map<String, IHandler> handlers = new HashMap<>();
    private static AppInterface theInstance;

    static {
        handlers.put("agent_enter_game", new HandleAgentEnterGame());
        handlers.put("agent_get_phone_brand", new HandleAgentGetPhoneBrand());
        handlers.put("agent_open_alert_dialog", new HandleAgentOpenAlertDialog());
        handlers.put("agent_switch_account", new HandleAgentSwitchAccount());
        handlers.put("check_media_record", new HandleCheckMediaRecord());
        handlers.put("device_cpu_bit", new HandleDeviceCpuBit());
        handlers.put("gvoice_close_mic", new HandleGVoiceCloseMic());
        handlers.put("gvoice_close_speaker", new HandleGVoiceCloseSpeaker());
        handlers.put("gvoice_join_room", new HandleGVoiceJoinRoom());
        handlers.put("gvoice_open_mic", new HandleGVoiceOpenMic());
        handlers.put("gvoice_open_speaker", new HandleGVoiceOpenSpeaker());
        handlers.put("gvoice_quit_room", new HandleGVoiceQuitRoom());
        handlers.put("gvoice_set_app_info", new HandleGVoiceSetAppInfo());
        handlers.put("send_user_info", new SendUserInfo());
    }

    public final AppActivity _activity;

    public AppInterface(AppActivity activity) {
        _activity = activity;
        theInstance = this;
    }

    public static Cocos2dxActivity getActivity() {
        return theInstance._activity;
    }

    /**
     * Called by the scripts through the engine's Lua-Java bridge. An unknown func, or a handler
     * that throws, is logged and gives "".
     */
    public static String call(String func, String args, String p3) {
        IHandler handler = handlers.get(func);
        if (handler == null) {
            Log.e(TAG, "no handler for " + func);
            return "";
        }
        try {
            return handler.handle(theInstance, func, args, p3);
        } catch (Exception e) {
            Log.e(TAG, func + " failed", e);
            return "";
        }
    }

    /**
     * Hands value to the scripts' global Lua function of that name.
     */
    public static void jsonCallback(String name, String p2, String value) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, value);
    }

    public static void jsonCall(String name, String p2, String value) {
        jsonCallback(name, p2, value);
    }
}
