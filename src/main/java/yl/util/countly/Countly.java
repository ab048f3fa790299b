/*
 * Entry point for event and crash logging: a process-wide singleton holds static configuration
 * (URLs, limits, network state, logging switch) and forwards each call to one CountlyQueue that it
 * creates in init. init must run first; until it has built the queue, every recording method finds
 * countlyQueue_ null and does nothing. A single-thread scheduled executor calls onTimer every
 * PUSH_DELAY milliseconds, so queued rows are sent even when no new events arrive. Public methods
 * are synchronized on the instance and wrap their work in a catch of Exception that prints the
 * stack trace, so such failures do not propagate to the caller.
 */
package yl.util.countly;

import android.content.Context;
import android.view.KeyEvent;

import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Countly
{
    /**
     * Read by CountlyQueue.push when it starts a send, and a null or empty report URL there means
     * nothing is sent. init only fills these while they are still null, so a value set earlier
     * through the setters wins.
     */
    public static String REPORT_URL     = null;
    public static String UPLOAD_URL     = null;

    /**
     * 是否启用日志记录与上报
     */
    public static boolean ENABLE_LOGGING = true;

    /**
     * 启动后自动发送日志延时（100ms及以下将不设置）
     */
    public static int PUSH_DELAY = 5000;

    /**
     * 上报数据本地堆积大小（4M以下有效）
     */
    public static int SIZE_LIMIT = 256*1024;

    /**
     * 崩溃文件列表堆积限制（4M以下有效）
     */
    public static int FILE_LIMIT = 1024;

    /**
     * 连续按键――屏蔽阈值
     */
    public static int KEYDOWN_LIMIT = 3;

    /**
     * 网络状态变量
     */
    public static int NET_STATE = 0;

    public static final String TAG = "countly";
    /**
     * Rows in the store are separated by newline (0x0A) and fields within a row by tab (0x09); the
     * stored file list uses the same row separator.
     */
    public static final char ROW_DELIMITER = 0x0A;
    public static final char COL_DELIMITER = 0x09;

    /**
     * Created once, by the first init that passes the argument checks; its presence is what every
     * forwarding method tests.
     */
    private CountlyQueue countlyQueue_;
    /**
     * Drives onTimer; setPushDelay replaces it rather than reusing it.
     */
    private ScheduledExecutorService timerService_;
    private ExceptionHandler exceptionHandler_;

    /**
     * Holder idiom: the JVM initializes the nested class, and so the instance, lazily and
     * thread-safely on the first sharedInstance call.
     */
    private static class SingletonHolder
    {
        static final Countly instance = new Countly();
    }
    public static Countly sharedInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * Unix time in whole seconds, truncated to int; used for row timestamps and step deltas.
     */
    public static int currentTimestamp()
    {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Repeated calls are cheap: URLs, the exception handler, the queue and the timer are each
     * created only once, but the queue's init(context) runs on every call, rebuilding its store
     * and fixed row header from the latest context.
     */
    public synchronized void init(Context context, String appKey, int pkgVer, String reportUrl, String uploadUrl)
    {
        try
        {
            // A null context or an empty app key returns before anything is configured, leaving
            // every later call a no-op.
            if(context == null || appKey == null || appKey.length() == 0)
                return;

            if (REPORT_URL == null) {
                REPORT_URL = reportUrl;
            }
            if (UPLOAD_URL == null) {
                if (uploadUrl != null && !uploadUrl.equals("")) {
                    UPLOAD_URL = uploadUrl;
                } else if (reportUrl != null && !reportUrl.equals("")) {
                    UPLOAD_URL = new URL(new URL(reportUrl), "/upload").toString();
                }
            }

            if (exceptionHandler_ == null) {
                exceptionHandler_ = new ExceptionHandler();
            }

            if (countlyQueue_ == null)
            {
                countlyQueue_ = new CountlyQueue(appKey, pkgVer);
                timerService_ = Executors.newSingleThreadScheduledExecutor();
                // Fixed delay, not fixed rate: each tick is counted from the end of the previous
                // onTimer, so ticks never overlap. The delay is read once here; later changes need
                // setPushDelay.
                timerService_.scheduleWithFixedDelay(new Runnable()
                {
                    public void run()
                    {
                        onTimer();
                    }
                }, PUSH_DELAY, PUSH_DELAY, TimeUnit.MILLISECONDS);
            }

            // install store
            if(countlyQueue_ != null)
                countlyQueue_.init(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////// control item ////////////////////////////////////

    public void setNetState(int state) {
        // Only updates the value stamped into later rows; unlike onNetStateChange it neither
        // writes a row nor triggers a push.
        NET_STATE = state;
    }
    public synchronized void setEnable(boolean v)
    {
        ENABLE_LOGGING = v;
    }
    public synchronized void setReportUrl(String url)
    {
        REPORT_URL = url;
    }

    public synchronized void setUploadUrl(String url)
    {
        UPLOAD_URL = url;
    }

    public synchronized void setPushDelay(int delay)
    {
        // Delays of 100 ms or less are ignored and the current schedule is kept. Called before
        // init, timerService_ is null, the exception is caught after PUSH_DELAY was already set,
        // and init later schedules with the new value.
        if(delay > 100) {
            try {
                PUSH_DELAY = delay;
                // shutdownNow interrupts a tick in progress; the new executor runs its first tick
                // a full delay from now.
                timerService_.shutdownNow();
                // a shut down executor rejects new tasks, so reschedule on a fresh one
                timerService_ = Executors.newSingleThreadScheduledExecutor();
                timerService_.scheduleWithFixedDelay(new Runnable() {
                    public void run() {
                        onTimer();
                    }
                }, PUSH_DELAY, PUSH_DELAY, TimeUnit.MILLISECONDS);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public synchronized void setSizeLimit(int size)
    {
        // Values of 4 MiB (4194304) and above are ignored, e.g. setSizeLimit(4*1024*1024) leaves
        // the limit unchanged.
        if(size < 4*1024*1024)
            SIZE_LIMIT = size;
    }

    public synchronized void setFileLimit(int size)
    {
        if(size < 4*1024*1024)
            FILE_LIMIT = size;
    }

    public synchronized void clearData()
    {
        if (countlyQueue_ != null)
            countlyQueue_.clearData();
    }

    public synchronized void step(String inf)
    {
        try {
            // step records the seconds since the previous step in the row; info always writes zero
            // there.
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.step(inf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////// custom item ////////////////////////////////////

    public synchronized void info(String inf)
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.info(inf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same row as info, but follows it with an immediate push instead of waiting for
     * the timer or another pushing event.
     */
    public synchronized void warn(String inf)
    {
        try
        {
            if (ENABLE_LOGGING && countlyQueue_ != null)
            {
                countlyQueue_.info(inf);
                countlyQueue_.push();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void scriptError(String script, String error)
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.scriptError(script, error);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////// crash item ////////////////////////////////////

    public synchronized void nativeCrash(String minidump, String luastack)
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.nativeCrash(minidump, luastack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void javaCrash(String threadInfo, String message)
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.javaCrash(threadInfo, message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////// internal notify ////////////////////////////////////

    public synchronized void onCreate()
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onCreate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onStart()
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onStart();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onPause()
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onPause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onResume()
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onResume();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onStop()
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onStop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onDestroy()
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onDestroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onKeyDown(keyCode, event);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onNetStateChange(int stat)
    {
        try {
            // Set before the logging check, so rows written later carry the new state even while
            // logging is off.
            NET_STATE = stat;
            if (ENABLE_LOGGING && countlyQueue_ != null)
                countlyQueue_.onNetStateChange(stat);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////// internal notify ////////////////////////////////////

    private synchronized void onTimer()
    {
        // Runs on the timer thread; being synchronized with the public methods keeps the queue's
        // key counters and push state from being touched by two threads at once. With logging off
        // nothing is pushed, so stored rows wait until logging is enabled again.
        try {
            if (ENABLE_LOGGING && countlyQueue_ != null)
            {
                countlyQueue_.onTimer();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
