/*
 * A shared engine needs SetAppInfo with three non-empty strings, then Init, plus SetNotify, before
 * a join; join and quit only queue their callbacks, which Poll runs outside the lock on the
 * caller's thread.
 */
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the voice SDK's engine (voice chat needs a device and a server, which are
 * not rebuilt). It keeps the setup and the room that a real engine would, and hands room
 * completions to the notify on the next Poll(). The codes are this stand-in's own.
 */
public class GCloudVoiceEngine {
    public static final int SUCC = 0;
    public static final int ERR_PARAM = 1;
    public static final int ERR_NOT_INIT = 2;
    public static final int ERR_NOT_IN_ROOM = 3;

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    private boolean hasAppInfo;
    private boolean inited;
    private IGCloudVoiceNotify notify;
    private String room;
    private final List<Runnable> completions = new ArrayList<>();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public void init(Context context, Activity activity) {
    }

    public synchronized int SetAppInfo(String gameId, String gameKey, String openId) {
        hasAppInfo = !isEmpty(gameId) && !isEmpty(gameKey) && !isEmpty(openId);
        return hasAppInfo ? SUCC : ERR_PARAM;
    }

    public synchronized int Init() {
        inited = hasAppInfo;
        return inited ? SUCC : ERR_NOT_INIT;
    }

    public synchronized int SetMode(int mode) {
        return inited ? SUCC : ERR_NOT_INIT;
    }

    public synchronized int SetNotify(IGCloudVoiceNotify notify) {
        if (notify == null) {
            return ERR_PARAM;
        }
        this.notify = notify;
        return SUCC;
    }

    /**
     * msTimeout is ignored and the join always succeeds with member id 0, where the real engine
     * can time out.
     */
    public synchronized int JoinTeamRoom(final String roomName, int msTimeout) {
        if (!inited || notify == null) {
            return ERR_NOT_INIT;
        }
        if (isEmpty(roomName)) {
            return ERR_PARAM;
        }
        room = roomName;
        final IGCloudVoiceNotify target = notify;
        completions.add(() -> target.OnJoinRoom(SUCC, roomName, 0));
        return SUCC;
    }

    public synchronized int QuitRoom(final String roomName, int msTimeout) {
        if (!inited || notify == null) {
            return ERR_NOT_INIT;
        }
        if (room == null || !room.equals(roomName)) {
            return ERR_NOT_IN_ROOM;
        }
        room = null;
        final IGCloudVoiceNotify target = notify;
        completions.add(() -> target.OnQuitRoom(SUCC, roomName));
        return SUCC;
    }

    public int Poll() {
        List<Runnable> due;
        synchronized (this) {
            due = new ArrayList<>(completions);
            completions.clear();
        }
        for (Runnable completion : due) {
            completion.run();
        }
        return SUCC;
    }

    public int OpenMic() {
        return inRoom();
    }

    public int CloseMic() {
        return inRoom();
    }

    public int OpenSpeaker() {
        return inRoom();
    }

    public int CloseSpeaker() {
        return inRoom();
    }

    private synchronized int inRoom() {
        return room != null ? SUCC : ERR_NOT_IN_ROOM;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
