package yl.util.countly;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Sends queued rows, then crash files, on the queue's single worker thread. Any exception ends the
 * run and is printed, and unsent data stays in the store for the next push.
 */
public class CountlyProcessor implements Runnable
{
    private static final int RETRY_TIME                  = 3;
    private static final int CONNECT_TIMEOUT_IN_MILLISECONDS = 30000;
    private static final int READ_TIMEOUT_IN_MILLISECONDS    = 30000;
    private final String reportUrl_;
    private final String uploadUrl_;
    private final CountlyStore store_;

    CountlyProcessor(CountlyStore store, String reportUrl, String uploadUrl)
    {
        reportUrl_ = reportUrl;
        uploadUrl_ = uploadUrl;
        store_ = store;
        // Turns off HTTP connection reuse on platform versions before Froyo, where pooled
        // keep-alive connections were unreliable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private void push_file()
            throws IOException
    {
        // Each fetched batch is a newline-separated list of paths. Paths whose file no longer
        // exists are dropped. Failed uploads are queued as pending again before the batch is
        // cleared, and they end this run, so they go out on the next push.
        while (uploadUrl_ != null && !uploadUrl_.equals("") && store_.fileSize() > 0)
        {
            String fileStr = store_.fetchFile();

            if (fileStr == null || fileStr.length() == 0)
                break;

            String[] fileList = fileStr.split(String.valueOf(Countly.ROW_DELIMITER));
            boolean failed = false;
            for(String fileName:fileList)
            {
                File file = new File(fileName);
                if(file.exists())
                {
                    HttpRequest httpRequest = new HttpRequest();
                    httpRequest.setConnectionTimeOut(CONNECT_TIMEOUT_IN_MILLISECONDS);
                    httpRequest.setSocketTimeOut(READ_TIMEOUT_IN_MILLISECONDS);
                    httpRequest.setMaxNrRetries(RETRY_TIME);
                    StringBuffer url = new StringBuffer();
                    // The target is uploadUrl + "/" + file name, e.g. ".../upload/abc.dmp".
                    url.append(uploadUrl_).append("/").append(file.getName());
                    Log.e(Countly.TAG, "upload-crash url " + url);
                    if (!httpRequest.upload(url.toString(), fileName)) {
                        store_.appendFile(fileName);
                        failed = true;
                    }

                }
            }

            Log.e(Countly.TAG, "push file " + fileList.length);

            store_.clearFile();
            if (failed)
                break;
        }
    }

    private void push_info()
            throws IOException
    {
        while (reportUrl_ != null && !reportUrl_.equals("") && store_.infoSize() > 0)
        {
            String infoStr = store_.fetchInfo();

            if(infoStr == null || infoStr.length() == 0)
                break;

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setConnectionTimeOut(CONNECT_TIMEOUT_IN_MILLISECONDS);
            httpRequest.setSocketTimeOut(READ_TIMEOUT_IN_MILLISECONDS);
            httpRequest.setMaxNrRetries(RETRY_TIME);
            // The batch stays in INFO_PUSH until a post succeeds. A failed post ends this run, and
            // the next push resends the same rows rather than losing them.
            if (httpRequest.post(reportUrl_, infoStr)) {
                store_.clearInfo();
            } else {
                break;
            }
        }
    }

    public void run()
    {
        try {
            push_info();
            push_file();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
