/*
 * Persists outgoing data in private SharedPreferences as two newline-separated queues, one of
 * report rows and one of file paths, each split into a pending and an in-flight key. Appends go to
 * pending; fetch moves pending into in-flight only when in-flight is empty, and clear empties
 * in-flight after a send. Because in-flight is written back before fetch returns, an unfinished
 * batch survives a restart and is fetched again. All methods are synchronized and use commit, so
 * the caller thread and the send thread see each other's writes in order.
 */
package yl.util.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class CountlyStore
{
    private final SharedPreferences preferences_;

    private static final String PREFERENCES = "COUNTLY_STORE";
    private static final String INFO_PEND   = "INFO_PEND";
    private static final String INFO_PUSH   = "INFO_PUSH";
    private static final String FILE_PEND   = "FILE_PEND";
    private static final String FILE_PUSH   = "FILE_PUSH";

    CountlyStore(Context context)
    {
        preferences_ = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public synchronized void appendInfo(String data)
    {
        if(data != null && data.length() > 0) {
            String tmp = preferences_.getString(INFO_PEND, "");
            // The limit is checked before appending, so the total may exceed SIZE_LIMIT by one
            // row: with limit 262144 and 262000 stored, a 500-character row is accepted (262501)
            // and the next one is dropped.
            if(tmp.length() < Countly.SIZE_LIMIT)
            {
                tmp += data + Countly.ROW_DELIMITER;
                preferences_.edit().putString(INFO_PEND, tmp).commit();
            }
            else
            {
                Log.e(Countly.TAG, "pend size limited " + tmp.length());
            }
        }
    }

    /**
     * Counts characters, not rows, over both keys; callers only test it for being above zero.
     */
    public synchronized int infoSize()
    {
        return preferences_.getString(INFO_PUSH, "").length()
                + preferences_.getString(INFO_PEND, "").length();
    }

    public synchronized String fetchInfo()
    {
        String data = preferences_.getString(INFO_PUSH, "");
        // A non-empty in-flight batch is returned again unchanged, which is how a failed send is
        // retried; new pending rows wait until it is cleared.
        if (data.length() == 0) {
            String tmp = preferences_.getString(INFO_PEND, "");
            if(tmp.length() > 0) {
                data += tmp;
                preferences_.edit().putString(INFO_PEND, "").commit();
            }
        }
        preferences_.edit().putString(INFO_PUSH, data).commit();
        return data;
    }

    public synchronized void clearInfo()
    {
        preferences_.edit().putString(INFO_PUSH, "").commit();
    }

    public synchronized void appendFile(String data)
    {
        if(data != null && data.length() > 0) {
            Log.e(Countly.TAG, "pend file " + data);
            String tmp = preferences_.getString(FILE_PEND, "");
            // FILE_LIMIT bounds the characters of the path list, not the number of files.
            if(tmp.length() < Countly.FILE_LIMIT)
            {
                tmp += data + Countly.ROW_DELIMITER;
                preferences_.edit().putString(FILE_PEND, tmp).commit();
            }
            else
            {
                Log.e(Countly.TAG, "pend file limited " + tmp.length());
            }
        }
    }

    public synchronized int fileSize()
    {
        return preferences_.getString(FILE_PUSH, "").length()
                + preferences_.getString(FILE_PEND, "").length();
    }

    public synchronized String fetchFile()
    {
        String data = preferences_.getString(FILE_PUSH, "");
        if (data.length() == 0)
        {
            String tmp = preferences_.getString(FILE_PEND, "");
            if (tmp.length() > 0)
            {
                data += tmp;
                preferences_.edit().putString(FILE_PEND, "").commit();
            }
        }
        preferences_.edit().putString(FILE_PUSH, data).commit();
        return data;
    }

    public synchronized void clearFile()
    {
        preferences_.edit().putString(FILE_PUSH, "").commit();
    }

    public synchronized void clearAll()
    {
        preferences_.edit().putString(INFO_PEND, "").commit();
        preferences_.edit().putString(INFO_PUSH, "").commit();
        // Files named in either list are deleted from disk before the lists are emptied, so
        // cleared crash dumps are not left behind.
        String files = preferences_.getString(FILE_PUSH, "");
        for(String file_name:files.split(String.valueOf(Countly.ROW_DELIMITER)))
        {
            File file = new File(file_name);
            if(file.exists())
            {
                file.delete();
            }
        }
        files = preferences_.getString(FILE_PEND, "");
        for(String file_name:files.split(String.valueOf(Countly.ROW_DELIMITER)))
        {
            File file = new File(file_name);
            if(file.exists())
            {
                file.delete();
            }
        }
        preferences_.edit().putString(FILE_PEND, "").commit();
        preferences_.edit().putString(FILE_PUSH, "").commit();
    }
}
