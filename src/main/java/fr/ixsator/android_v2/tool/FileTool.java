package fr.ixsator.android_v2.tool;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import fr.ixsator.android_v2.log.Logger;

/**
 * Files in the application's private storage.
 */
public class FileTool
{
	private static final String TAG = FileTool.class.getSimpleName();

	/**
	 * Writes the text (UTF-8) to the private file of that name, replacing any earlier content.
	 * Read it back with context.openFileInput(name).
	 *
	 * @return true when the whole text was written
	 */
	public static boolean writeToFile(Context context, String fileName, String data)
	{
		OutputStreamWriter writer = null;
		try
		{
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(out, "UTF-8");
			writer.write(data);
			writer.flush();
			return true;
		}
		catch (IOException e)
		{
			Logger.getLogger().e(TAG, "Cannot write file " + fileName, e);
			return false;
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					Logger.getLogger().e(TAG, "Cannot close file " + fileName, e);
				}
			}
		}
	}
}
