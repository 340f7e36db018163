package fr.ixsator.android_v2.svc;

import android.app.Service;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the polling services. Each poll reports the bytes it downloaded, and they are kept in
 * the ServiceLog table under the service's name.
 */
public abstract class AService extends Service
{
	private static final String TAG = AService.class.getSimpleName();

	/**
	 * Adds one ServiceLog row (service name, date, bytes). Nothing is written without a usable
	 * database. Called from the services' worker threads.
	 */
	protected void logDataConsumption(long bytes)
	{
		String serviceName = getClass().getSimpleName();
		Logger.getLogger().d(TAG, serviceName + " downloaded " + bytes + " bytes");

		SmartmovesDB DB = G.app.getDB();
		if (DB != null && DB.isExist())
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
			DB.insertServiceLog(serviceName, dateFormat.format(new Date()), bytes);
		}
	}
}
