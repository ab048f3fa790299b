/*
 * Turns lifecycle, key, script and crash events into tab-separated text rows, appends them to a
 * CountlyStore and starts background sends. Each row holds the current time, a step delta and the
 * network state, then the fixed header built in init (app key, package version, device id, init
 * time), and finally the event's own fields. push hands the store to a CountlyProcessor on a
 * single worker thread and starts a new one only when no earlier send is still running, so at most
 * one processor from this queue works on the store at a time. init must run before events; until
 * then store_ is null and info and step write nothing.
 */
package yl.util.countly;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class CountlyQueue
{
    private String appKey_;
    private int    pkgVer_ = 0;

    private int    startCount_ = 0;

    private int    lastStepTime_ = 0;
    private int    lastKeyCode_ = 0;
    private int    keyRepeat_ = 0;
    private int    keyLimit_ = 0;

    private Context context_;
    private CountlyStore store_;
    private String fixedHead_;

    private ExecutorService executor_;
    private Future<?> executorFuture_;

    CountlyQueue(String appKey, int pkgVer)
    {
        appKey_ = appKey;
        pkgVer_ = pkgVer;
    }

    //////////////////////////////////////////// control item ////////////////////////////////////

    public void onCreate()
    {
        // first start will push device info
        Log.i(Countly.TAG, "start size " + store_.infoSize());
        // startCount_ lives only in memory, so the device-info row is written on the first
        // onCreate of each queue instance.
        if(startCount_ == 0) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("20").append(Countly.COL_DELIMITER).append(DeviceInfo.getDeviceInfo(context_));
            // Uses step rather than info, so this row starts the step-delta clock and triggers its
            // own push.
            step(tmp.toString());
        }
        startCount_++;
        info("10001");
        push();
    }

    public void onStart()
    {
        info("10002");
    }

    public void onPause()
    {
        info("10003");
        push();
    }

    public void onResume()
    {
        info("10004");
    }

    public void onStop()
    {
        info("10005");
    }

    public void onDestroy()
    {
        Log.i(Countly.TAG, "destroy size "+ store_.infoSize());
        info("10006");
    }

    /**
     * Collapses repeated presses: with KEYDOWN_LIMIT 3, pressing A five times writes rows (A,1),
     * (A,2), (A,3) and drops presses 4 and 5; the next different key or timer tick then writes one
     * summary row (A,5).
     */
    public void onKeyDown(int keyCode, KeyEvent event)
    {
        if(lastKeyCode_ == keyCode)
        {
            keyRepeat_ ++;
            keyLimit_ ++;
            if(keyLimit_ > Countly.KEYDOWN_LIMIT)
                return;
        }
        else
        {
            // Summary row for the run just ended, written only if the run went past the limit;
            // shorter runs were already logged press by press.
            if(lastKeyCode_ != 0 && keyLimit_ > Countly.KEYDOWN_LIMIT)
                info(new StringBuffer("10007").append(Countly.COL_DELIMITER).append(lastKeyCode_).append(Countly.COL_DELIMITER).append(keyRepeat_).toString());
            lastKeyCode_ = keyCode;
            keyRepeat_ = 1;
            keyLimit_ = 1;
        }
        info(new StringBuffer("10007").append(Countly.COL_DELIMITER).append(keyCode).append(Countly.COL_DELIMITER).append(keyRepeat_).toString());
        push();
    }

    public void onNetStateChange(int stat)
    {
        info(new StringBuffer("10008").append(Countly.COL_DELIMITER).append(stat).toString());
        push();
    }

    public void onTimer()
    {
        // Flushes a suppressed run during idle time and resets lastKeyCode_ to 0, so the next
        // press of the same key starts a new run instead of counting on.
        if(lastKeyCode_ != 0 && keyLimit_ > Countly.KEYDOWN_LIMIT) {
            info(new StringBuffer("10007").append(Countly.COL_DELIMITER).append(lastKeyCode_).append(Countly.COL_DELIMITER).append(keyRepeat_).toString());
            lastKeyCode_ = 0;
            keyRepeat_ = 0;
            keyLimit_ = 0;
        }

        push();
    }

    //////////////////////////////////////////// custom item ////////////////////////////////////

    public void init(Context context) {
        if(appKey_ == null)
            return;

        context_ = context;
        store_ = new CountlyStore(context);
        // Starts and ends with a tab so step and info can place it directly between the network
        // state and the payload; its timestamp is fixed at init time, unlike the per-row time.
        fixedHead_ = new StringBuffer().append(Countly.COL_DELIMITER).append(appKey_).append(Countly.COL_DELIMITER).append(pkgVer_).append(Countly.COL_DELIMITER).append(DeviceInfo.getDeviceId(context)).append(Countly.COL_DELIMITER).append(Countly.currentTimestamp()).append(Countly.COL_DELIMITER).toString();
    }

    void step(String inf)
    {
        if(store_ != null) {
            int curTime = Countly.currentTimestamp();

            // The first step writes delta 0, later ones the seconds since the previous step, e.g.
            // steps at 1000 and 1060 give 60.
            int delta = 0;
            if(lastStepTime_ != 0)
                delta = curTime - lastStepTime_;
            lastStepTime_ = curTime;

            StringBuffer tmp = new StringBuffer();
            tmp.append(curTime).append(Countly.COL_DELIMITER).append(delta).append(Countly.COL_DELIMITER).append(Countly.NET_STATE).append(fixedHead_).append(inf);

            store_.appendInfo(tmp.toString());

            push();
        }
    }

    void info(String inf)
    {
        if(store_ != null) {
            int curTime = Countly.currentTimestamp();
            StringBuffer tmp = new StringBuffer();
            // info writes 0 in the delta column and leaves lastStepTime_ alone, so steps are only
            // measured against each other.
            tmp.append(curTime).append(Countly.COL_DELIMITER).append(0).append(Countly.COL_DELIMITER).append(Countly.NET_STATE).append(fixedHead_).append(inf);

            store_.appendInfo(tmp.toString());
        }
    }

    void scriptError(String script, String error)
            throws JSONException
    {
        StringBuffer tmp = new StringBuffer();
        tmp.append("10010").append(Countly.COL_DELIMITER).append(UUID.randomUUID().toString()).append(Countly.COL_DELIMITER).append(script).append(Countly.COL_DELIMITER).append(DeviceInfo.delimiterReplace(error));
        info(tmp.toString());
        push();
    }

    //////////////////////////////////////////// crash item ////////////////////////////////////

    void nativeCrash(String minidump, String luastack)
            throws JSONException
    {
        // Paths shorter than 41 characters are replaced by a fixed fallback so the substring below
        // always has a valid range.
        if(minidump.length() < 41)
            minidump = "/000000000000000000000000000000000000.dmp";

        // Takes the 36 characters before the last four, e.g. the base name of a dump file named by
        // a 36-character id with a .dmp extension.
        String minidumpid = minidump.substring(minidump.length() - 40, minidump.length() - 4);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("mem", DeviceInfo.getMemInfo());
        jsonObj.put("logcat", DeviceInfo.getLogCatInfo(true, new String[]{"-t","100"}));
        jsonObj.put("dump_file", minidump);

        jsonObj.put("lua_stack", luastack);

        StringBuffer tmp = new StringBuffer();
        tmp.append("10011").append(Countly.COL_DELIMITER).append(minidumpid).append(Countly.COL_DELIMITER).append(DeviceInfo.delimiterReplace(jsonObj.toString()));

        info(tmp.toString());

        // Besides the row, queues the dump path so the processor uploads the file itself.
        store_.appendFile(minidump);
        push();
    }

    void javaCrash(String threadInfo, String error)
            throws JSONException
    {
        String crashId = UUID.randomUUID().toString();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("mem", DeviceInfo.getMemInfo());
        jsonObj.put("logcat", DeviceInfo.getLogCatInfo(true, new String[]{"-t","100"}));
        jsonObj.put("stack", error);

        StringBuffer tmp = new StringBuffer();
        tmp.append("10012").append(Countly.COL_DELIMITER).append(crashId).append(Countly.COL_DELIMITER).append(DeviceInfo.delimiterReplace(jsonObj.toString()));

        info(tmp.toString());

        push();
    }

    void clearData()
    {
        if(store_ != null)
            store_.clearAll();
    }

    void push()
    {
        if(Countly.REPORT_URL != null && Countly.REPORT_URL.length() > 0
                && store_ != null && (store_.infoSize() > 0 || store_.fileSize() > 0) )
        {
            // A send in progress is never doubled; rows added meanwhile are picked up by a later
            // push, at the latest on the next timer tick.
            if (executorFuture_ == null || executorFuture_.isDone())
            {
                if(executor_ == null)
                    executor_ = Executors.newSingleThreadExecutor();

                // URLs are read at submit time, so setReportUrl and setUploadUrl take effect from
                // the next send.
                executorFuture_ = executor_.submit(new CountlyProcessor(store_, Countly.REPORT_URL, Countly.UPLOAD_URL));
            }
        }
    }
}
