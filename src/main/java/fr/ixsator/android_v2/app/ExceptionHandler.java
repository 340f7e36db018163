package fr.ixsator.android_v2.app;

import android.app.Activity;

import fr.ixsator.android_v2.log.Logger;

/**
 * Uncaught exception handler: writes the crash, with the screen it happened on, to the log file
 * (Logger.getFileLogger()) and then hands it to the handler that was installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
	public static final String TAG = "ExceptionHandler";

	private static String lastActivityName = null;

	private final Thread.UncaughtExceptionHandler previousHandler;

	private ExceptionHandler(Thread.UncaughtExceptionHandler previousHandler)
	{
		this.previousHandler = previousHandler;
	}

	/**
	 * Installs the handler once for the process; later calls only record the activity being
	 * created.
	 */
	public static void registerAsHandler(Activity activity)
	{
		lastActivityName = activity.getClass().getName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ExceptionHandler))
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		Logger.getFileLogger().e(TAG, "Uncaught exception in thread " + thread.getName()
				+ " (last screen: " + lastActivityName + ")", throwable);
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, throwable);
	}
}
