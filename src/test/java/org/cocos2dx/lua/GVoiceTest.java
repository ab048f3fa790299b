package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppActivityTest.logs;
import static org.cocos2dx.lua.AppActivityTest.scriptCalls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;

import org.cocos2dx.gvoice.GVoiceNotify;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GVoiceTest {
    /**
     * The mic request must ask for exactly these two permissions, in this order, since the arrays
     * are compared element by element.
     */
    static final String[] AUDIO = {"android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO"};
    AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Waits for the poll thread to hand the engine's completions to the scripts. */
    static List<String> scriptCallsAfterPoll() throws InterruptedException {
        // Up to 40 rounds of 50 ms, about two seconds; if nothing arrives the empty list makes the
        // caller's equality check fail.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            List<String> calls = scriptCalls();
            if (!calls.isEmpty()) {
                return calls;
            }
        }
        return List.of();
    }

    @Test
    public void setAppInfoInitsAndPolls() {
        // "0" is the engine's success code; the bg_gvoice log shows the game id and openid passed
        // in, and the SetAppInfo result.
        assertEquals("0", AppInterface.call("gvoice_set_app_info", "openid-1", ""));
        assertTrue(activity.isGVoiceInited);
        assertTrue(activity.m_gVoicePoll.isAlive());
        List<String> log = logs("bg_gvoice");
        assertTrue(log.contains("local-game-id  openid-1"));
        assertTrue(log.contains("SetAppInfo = 0"));
    }

    @Test
    public void joinAndQuitRoomReachTheScriptsAfterPoll() throws Exception {
        AppInterface.call("gvoice_set_app_info", "openid-1", "");
        // Drops whatever set_app_info sent, so the next look sees only room completions.
        scriptCalls();
        assertEquals("0", AppInterface.call("gvoice_join_room", "room-a", ""));
        assertEquals(List.of("call_gvoice_call_back {\"fun\":\"OnJoinRoom\",\"code\":0,\"roomName\":\"room-a\",\"memberID\":0}"),
                scriptCallsAfterPoll());
        assertEquals("0", AppInterface.call("gvoice_quit_room", "room-a", ""));
        assertEquals(List.of("call_gvoice_call_back {\"fun\":\"OnQuitRoom\",\"completeCode\":0,\"roomName\":\"room-a\"}"),
                scriptCallsAfterPoll());
        // The room was already cleared by the first quit, so the engine answers ERR_NOT_IN_ROOM
        // (3), returned as a string.
        assertEquals(String.valueOf(GCloudVoiceEngine.ERR_NOT_IN_ROOM), AppInterface.call("gvoice_quit_room", "room-a", ""));
    }

    @Test
    public void micAndSpeakerNeedAudioPermissions() {
        AppInterface.call("gvoice_set_app_info", "openid-1", "");
        AppInterface.call("gvoice_join_room", "room-m", "");
        // Without permissions the mic returns "-1" and requests with code 8888; the speaker also
        // returns "-1" but uses code 8887.
        assertEquals("-1", AppInterface.call("gvoice_open_mic", "", ""));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8888, request.requestCode);
        assertArrayEquals(AUDIO, request.requestedPermissions);
        assertEquals("-1", AppInterface.call("gvoice_open_speaker", "", ""));
        assertEquals(8887, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // RECORD_AUDIO alone still gives "-1", so both permissions are required.
        assertEquals("-1", AppInterface.call("gvoice_open_mic", "", ""));
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        // With both granted, the engine's calls succeed because the room joined above is still
        // set.
        assertEquals("0", AppInterface.call("gvoice_open_mic", "", ""));
        assertEquals("0", AppInterface.call("gvoice_open_speaker", "", ""));
        assertEquals("0", AppInterface.call("gvoice_close_mic", "", ""));
        assertEquals("0", AppInterface.call("gvoice_close_speaker", "", ""));
    }

    @Test
    public void roomEventsReachTheScripts() {
        // The notify is driven directly, with no engine; the two OnMemberVoice overloads map to
        // different names, the room-and-member form to OnMemberVoice2 and the array form to
        // OnMemberVoice.
        GVoiceNotify notify = new GVoiceNotify(activity.appInterface);
        notify.OnMemberVoice("room-a", 7, 1);
        notify.OnMemberVoice(new int[] {1, 2}, 2);
        notify.OnStatusUpdate(5, "room-a", 9);
        notify.OnRoleChanged(0, "room-a", 7, 2);
        assertEquals(List.of(
                "call_gvoice_call_back {\"fun\":\"OnMemberVoice2\",\"roomName\":\"room-a\",\"memberId\":7,\"status\":1}",
                "call_gvoice_call_back {\"fun\":\"OnMemberVoice\",\"members\":[1,2],\"count\":2}",
                "call_gvoice_call_back {\"fun\":\"OnStatusUpdate\",\"completeCode\":5,\"roomName\":\"room-a\",\"status\":9}",
                "call_gvoice_call_back {\"fun\":\"OnRoleChanged\",\"completeCode\":0,\"roomName\":\"room-a\",\"memberId\":7,\"role\":2}"),
                scriptCalls());
    }
}
