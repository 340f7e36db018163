package fr.ixsator.android_v2.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixsator.android_v2.log.Logger;

/**
 * A staging database beside the main one. Data is first written into the staging database in
 * one transaction (runInTx), then copied into the main database while the staging file is
 * attached to it (runInAttachedMode), so a failed download never leaves half-written main tables.
 * Each runInTx starts from an empty staging database, so the copy only takes the rows of the last
 * run.
 */
public class AttachedDB
{
	private static final String TAG = "AttachedDB";

	/**
	 * Schema name under which the staging database is attached to the main connection.
	 */
	public static final String ATTACHED_ALIAS = "secondarydb";

	private static final long SEQUENCE_OFFSET = 1000000L;

	/**
	 * Outcome of a run: success, the value returned by the runner, or the exception it threw.
	 */
	public static class RunStatus
	{
		public boolean success = false;
		public Object result = null;
		public Exception exception = null;
	}

	/**
	 * Work done inside a transaction of the staging database.
	 */
	public interface TxRunner
	{
		Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB) throws Exception;

		void onError(Exception e);
	}

	/**
	 * Work done on the main database while the staging database is attached as secondaryDBid.
	 */
	public interface AttachedModeRunner
	{
		Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB, String secondaryDBid) throws Exception;

		void onError(Exception e);
	}

	private final Context context;
	private final SmartmovesDB mainDB;
	private final String secondaryDbName;
	private SmartmovesDB secondaryDB;

	public AttachedDB(Context context, SmartmovesDB mainDB, String secondaryDbName)
	{
		this.context = context;
		this.mainDB = mainDB;
		this.secondaryDbName = secondaryDbName;
	}

	/**
	 * Recreates the staging database empty, then runs the runner in one of its transactions.
	 */
	public RunStatus runInTx(TxRunner runner)
	{
		RunStatus status = new RunStatus();
		SQLiteDatabase db = null;
		try
		{
			if (secondaryDB != null)
				secondaryDB.close();
			context.deleteDatabase(SmartmovesDB.getFileName(secondaryDbName));
			secondaryDB = new SmartmovesDB(context, secondaryDbName);
			secondaryDB.openToCreateOrUpdate();

			db = secondaryDB.getWritableDatabase();
			startSequencesAboveMain(db);
			db.beginTransaction();
			status.result = runner.run(mainDB, secondaryDB);
			db.setTransactionSuccessful();
			status.success = true;
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG, "Failure in staging database " + secondaryDbName, e);
			status.success = false;
			status.exception = e;
			runner.onError(e);
		}
		finally
		{
			if (db != null && db.inTransaction())
				db.endTransaction();
		}
		return status;
	}

	/**
	 * The AUTOINCREMENT ids of the staging database start far above those of the main database,
	 * so the ids given to the rows copied into the main database are never ids of staging rows
	 * still to be renumbered (json.Journey moves the steps section by section).
	 */
	private void startSequencesAboveMain(SQLiteDatabase db)
	{
		Cursor c = mainDB.getWritableDatabase().rawQuery("SELECT name, seq FROM sqlite_sequence", null);
		try
		{
			while (c.moveToNext())
			{
				db.execSQL("DELETE FROM sqlite_sequence WHERE name = ?", new Object[] { c.getString(0) });
				db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (?, ?)", new Object[] { c.getString(0), c.getLong(1) + SEQUENCE_OFFSET });
			}
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Attaches the staging database to the main connection, runs the runner, then detaches it.
	 * No transaction is opened around the runner, so the runner may still write to the staging
	 * database through its own connection.
	 */
	public RunStatus runInAttachedMode(AttachedModeRunner runner)
	{
		RunStatus status = new RunStatus();
		SQLiteDatabase mainDb = null;
		boolean attached = false;
		try
		{
			if (secondaryDB == null)
			{
				secondaryDB = new SmartmovesDB(context, secondaryDbName);
				secondaryDB.openToCreateOrUpdate();
			}

			mainDb = mainDB.getWritableDatabase();
			mainDb.execSQL("ATTACH DATABASE ? AS " + ATTACHED_ALIAS,
					new Object[] { context.getDatabasePath(SmartmovesDB.getFileName(secondaryDbName)).getAbsolutePath() });
			attached = true;

			status.result = runner.run(mainDB, secondaryDB, ATTACHED_ALIAS);
			status.success = true;
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG, "Failure in attached mode with " + secondaryDbName, e);
			status.success = false;
			status.exception = e;
			runner.onError(e);
		}
		finally
		{
			if (attached)
			{
				try
				{
					mainDb.execSQL("DETACH DATABASE " + ATTACHED_ALIAS);
				}
				catch (Exception e)
				{
					Logger.getLogger().e(TAG, "Failure detaching " + secondaryDbName, e);
				}
			}
		}
		return status;
	}
}
