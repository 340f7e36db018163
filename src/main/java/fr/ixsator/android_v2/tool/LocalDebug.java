/*
 * Appends timestamped debug lines to per-name log files in a debug folder of the private files
 * directory, and echoes each message to the logger first.
 */
package fr.ixsator.android_v2.tool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

/**
 * Debug traces kept on the device: each call appends a timestamped line to
 * files/debug/&lt;name&gt;.log in the application's private storage, and logs it too.
 */
public class LocalDebug
{
	private static final String TAG = LocalDebug.class.getSimpleName();
	private static final String DIRECTORY = "debug";

	/**
	 * Synchronized on the class, so concurrent calls never interleave their lines in a file.
	 */
	public static synchronized void logToFile(String name, String message)
	{
		Logger.getLogger().d(TAG, name + ": " + message);
		File dir = new File(G.app.context.getFilesDir(), DIRECTORY);
		// If the folder cannot be created, the message is only logged and nothing is written.
		if (!dir.exists() && !dir.mkdirs())
		{
			return;
		}
		FileWriter writer = null;
		try
		{
			// Opened in append mode; the file is created on its first call.
			writer = new FileWriter(new File(dir, name + ".log"), true);
			// Locale.US keeps the timestamp digits ASCII whatever the device locale.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			writer.write(time + " " + message + "\n");
		}
		catch (IOException e)
		{
			Logger.getLogger().e(TAG, "Cannot write debug file " + name, e);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					// Closing in finally releases the file even when the write failed.
					writer.close();
				}
				catch (IOException e)
				{
					Logger.getLogger().e(TAG, "Cannot close debug file " + name, e);
				}
			}
		}
	}
}
