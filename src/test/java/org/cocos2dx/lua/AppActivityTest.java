/*
 * Robolectric tests that drive AppInterface.call with the names the scripts use, on a freshly
 * set-up AppActivity for each test, and check the returned strings, permission requests, SDK log
 * lines and what reached the Lua bridge. Bridge and SDK calls are read back from ShadowLog under
 * Cocos2dxLuaJavaBridge.TAG and JuHeSdk.TAG. logs() idles the main looper first, so queued work
 * such as agentCallBack's has run, then clears the log so each look sees only new entries. Each
 * bridge message is the Lua function name, a space, then the value.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.utils.JuHeConstants;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    AppActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so onCreate has already built AppInterface and
        // made this activity the one that getActivity returns.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** What the scripts got through the Lua bridge since the last look, once the main thread has run its work. */
    static List<String> scriptCalls() {
        return logs(Cocos2dxLuaJavaBridge.TAG);
    }

    static List<String> logs(String tag) {
        // The checks rely on work posted by the handlers (agentCallBack's GL-thread runnable among
        // them) having run once this returns.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        // This clears every tag, not only the one read, so the next look starts empty.
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void startBuildsInterfaceAndPoll() {
        assertNotNull(activity.appInterface);
        assertNotNull(activity.m_gVoicePoll);
        assertEquals(activity, AppInterface.getActivity());
    }

    @Test
    public void deviceCpuBit() throws Exception {
        // Traced cases: with a 64-bit ABI and no lib32check.so the answer is "64"; adding that
        // file gives "32" even on a 64-bit device; with no 64-bit ABI and no file it is still
        // "32".
        ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        File libs = new File(activity.getCacheDir(), "lib");
        libs.mkdirs();
        // Points the native library folder at an empty temp folder, so IsHadSo sees only files
        // this test creates.
        activity.getApplicationInfo().nativeLibraryDir = libs.getPath();
        assertEquals("64", AppInterface.call("device_cpu_bit", "", ""));

        new File(libs, "lib32check.so").createNewFile();
        assertEquals("32", AppInterface.call("device_cpu_bit", "", ""));
        ShadowBuild.setSupported64BitAbis(new String[0]);
        new File(libs, "lib32check.so").delete();
        assertEquals("32", AppInterface.call("device_cpu_bit", "", ""));
    }

    @Test
    public void phoneBrand() {
        assertEquals(Build.BRAND + " " + Build.MODEL, AppInterface.call("agent_get_phone_brand", "", ""));
    }

    @Test
    public void checkMediaRecord() {
        // Without RECORD_AUDIO the call returns "false", requests that permission with code 1, and
        // sends nothing to the scripts.
        assertEquals("false", AppInterface.call("check_media_record", "", ""));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals("android.permission.RECORD_AUDIO", request.requestedPermissions[0]);
        assertTrue(scriptCalls().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // Once the permission is granted the call returns "", and the scripts get
        // call_realstart_media_record with an empty value, hence the trailing space.
        assertEquals("", AppInterface.call("check_media_record", "", ""));
        assertEquals(List.of("call_realstart_media_record "), scriptCalls());
    }

    @Test
    public void unknownFuncGivesEmpty() {
        assertEquals("", AppInterface.call("no_such_func", "", ""));
    }

    @Test
    public void enterGameSignsIn() throws Exception {
        AppInterface.call("agent_enter_game", "", "");
        List<String> calls = scriptCalls();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("call_agent_call_back "));
        // The prefix is stripped so that only the JSON value is parsed.
        JSONObject json = new JSONObject(calls.get(0).substring("call_agent_call_back ".length()));
        assertEquals("onLoginSuccess", json.getString("fun"));
        assertFalse(json.getString("userId").isEmpty());
        assertFalse(json.getString("token").isEmpty());
    }

    @Test
    public void switchAccountSignsOut() {
        AppInterface.call("agent_switch_account", "", ""); // whoever an earlier test signed in
        scriptCalls();
        // A second switch while already signed out sends nothing; only after agent_enter_game does
        // a switch produce onLogout.
        AppInterface.call("agent_switch_account", "", "");
        assertTrue(scriptCalls().isEmpty());

        AppInterface.call("agent_enter_game", "", "");
        scriptCalls();
        AppInterface.call("agent_switch_account", "", "");
        assertEquals(List.of("call_agent_call_back {\"fun\":\"onLogout\"}"), scriptCalls());
    }

    @Test
    public void sendUserInfoSubmitsByDataType() throws Exception {
        JSONObject info = new JSONObject();
        for (String key : new String[] {"role_createtime", "role_id", "role_level", "role_name", "zone_id",
                "server_name", "vip_level", "battle_power", "party_name", "money_yb", "role_circle"}) {
            info.put(key, key + "-value");
        }
        // role_level is replaced by the number 35 to check that it reaches the submit as
        // "roleLevel=35,".
        info.put("role_level", 35);
        // data_type "0", "1" and "2" map to these three SDK types in order, so types[i] is the
        // expected type for the i-th round.
        int[] types = {JuHeConstants.JUHE_DATA_CREATE_ROLE, JuHeConstants.JUHE_DATA_ROLE_LOGIN,
                JuHeConstants.JUHE_DATA_ROLE_LEVELUP};
        for (int i = 0; i < 3; i++) {
            info.put("data_type", String.valueOf(i));
            assertEquals("", AppInterface.call("send_user_info", info.toString(), ""));
            List<String> submits = logs(JuHeSdk.TAG);
            assertEquals(1, submits.size());
            assertTrue(submits.get(0).startsWith("submit type=" + types[i] + " {roleCreateTime=role_createtime-value"));
            assertTrue(submits.get(0).contains("roleLevel=35,"));
        }
        // A data_type of "3" submits nothing, and so does a valid type when role_circle is
        // missing.
        info.put("data_type", "3");
        AppInterface.call("send_user_info", info.toString(), "");
        assertTrue(logs(JuHeSdk.TAG).isEmpty());
        info.put("data_type", "1");
        info.remove("role_circle");
        AppInterface.call("send_user_info", info.toString(), "");
        assertTrue(logs(JuHeSdk.TAG).isEmpty());
    }
}
