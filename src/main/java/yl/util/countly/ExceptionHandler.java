package yl.util.countly;

import android.os.SystemClock;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private boolean enabled_ = true;
	private final Thread.UncaughtExceptionHandler oldExceptionHandler_;
	
	/**
	 * Installs itself as the process-wide default handler. It keeps the previous one, which gets
	 * each exception after it is reported, or at once when reporting is disabled or throws.
	 */
	ExceptionHandler()
	{
		oldExceptionHandler_ = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	public void setEnable(boolean enable)
	{
		enabled_ = enable;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		try
		{
			// does nothing while reporting is disabled
			handleException(t, e);
		}catch (Throwable oops) 
		{
		}
		// reported or not, the previous handler gets the exception once, and ends the app
		if(oldExceptionHandler_ != null)
		{
			oldExceptionHandler_.uncaughtException(t, e);
		}
	}
	
	private String getStackTrace(Thread t, Throwable e)
	{
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		
		// The trace already ends with each cause's "Caused by:" part.
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		
		return stacktrace;
	}
	
	/**
	 * A null throwable is reported as a placeholder exception. After javaCrash the crashing thread
	 * is held for 5 seconds.
	 */
	private void handleException(Thread t, Throwable e)
	{
		if (!enabled_)
		{
			return;
		}

		Throwable actualException = e != null ? e : new Exception("Report requested by developer" ) ;


		Countly.sharedInstance().javaCrash(DeviceInfo.getThreadInfo(t), getStackTrace(t, actualException));
		
		SystemClock.sleep(5000);
	}
}
