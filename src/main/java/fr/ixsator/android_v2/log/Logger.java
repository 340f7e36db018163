package fr.ixsator.android_v2.log;

import android.util.Log;

import fr.ixsator.android_v2.app.G;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application logger. getLogger() writes to logcat; getFileLogger() writes to logcat and also
 * appends each line to the file FILE_NAME in the application's files directory (web service URLs
 * and crashes go there).
 */
public class Logger
{
	public static final String FILE_NAME = "app_log.txt";
	private static final String DEFAULT_TAG = "fr.ixsator.android_v2";

	private static final Logger logger = new Logger(false);
	private static final Logger fileLogger = new Logger(true);

	private final boolean toFile;

	private Logger(boolean toFile)
	{
		this.toFile = toFile;
	}

	public static Logger getLogger()
	{
		return logger;
	}

	public static Logger getFileLogger()
	{
		return fileLogger;
	}

	public void d(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
		write("D", tag, msg, null);
	}

	/**
	 * Logs under the application name (or the package name before the application is created).
	 */
	public void i(String msg)
	{
		i(defaultTag(), msg);
	}

	public void i(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
		write("I", tag, msg, null);
	}

	/**
	 * The throwable may be null.
	 */
	public void e(String tag, String msg, Throwable tr)
	{
		Log.e(tag, String.valueOf(msg), tr);
		write("E", tag, msg, tr);
	}

	private static String defaultTag()
	{
		return (G.app != null && G.app.name != null) ? G.app.name : DEFAULT_TAG;
	}

	/**
	 * Appends one line (and the stack trace, if any) to the log file. Nothing is written before
	 * the application exists, since the files directory is not known yet.
	 */
	private void write(String level, String tag, String msg, Throwable tr)
	{
		if (!toFile || G.app == null || G.app.context == null)
			return;
		synchronized (Logger.class)
		{
			PrintWriter out = null;
			try
			{
				out = new PrintWriter(new FileWriter(new File(G.app.context.getFilesDir(), FILE_NAME), true));
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				out.println(date + " " + level + "/" + tag + ": " + msg);
				if (tr != null)
					tr.printStackTrace(out);
			}
			catch (IOException e)
			{
				Log.e(DEFAULT_TAG, "Cannot write " + FILE_NAME, e);
			}
			finally
			{
				if (out != null)
					out.close();
			}
		}
	}
}
