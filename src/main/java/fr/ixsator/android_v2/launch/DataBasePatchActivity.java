package fr.ixsator.android_v2.launch;

import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Applies a patch of the network reference data. AppActivity.patchLoaded has written the patch
 * (a UTF-8 text of SQL statements, one per line) to the private file "patch_<db_name>.txt" and
 * gives the new version and format as extras. The statements run in one transaction with the
 * update of the Db row; then the file is deleted and the home screen opens. A failure falls back
 * to the full download.
 */
public class DataBasePatchActivity extends AppActivity
{
	private static final String TAG = "DataBasePatchActivity";

	private boolean patching = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_patch_activity);

		final String networkVersion = getIntent().getStringExtra(NETWORK_VERSION);
		final String networkFormat = getIntent().getStringExtra(NETWORK_FORMAT);
		final String fileName = "patch_" + getString(R.string.db_name) + ".txt";

		patching = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Exception error = null;
				try
				{
					String script = readFile(fileName);
					int count = G.app.getDB().applyPatch(script, networkVersion, networkFormat);
					Logger.getLogger().i("Database patch - " + count + " statements run, version " + networkVersion);
				}
				catch (Exception e)
				{
					error = e;
				}
				deleteFile(fileName);

				final Exception failure = error;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						patching = false;
						if (failure == null)
						{
							openHome();
						}
						else
						{
							Logger.getLogger().e(TAG, "Database patch failed", failure);
							launchDataBaseDownload();
							finish();
						}
					}
				});
			}
		}, TAG).start();
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return 0;
	}

	/**
	 * Back is ignored while the patch runs.
	 */
	@Override
	public void onBackPressed()
	{
		if (!patching)
			super.onBackPressed();
	}

	private String readFile(String fileName) throws IOException
	{
		InputStream in = openFileInput(fileName);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	private void openHome()
	{
		G.app.clearAllActivities();
		G.set("new_intent", null);
		Intent intent = Tools.createIntentByPackage(this, HomeActivity.class);
		startActivity(intent);
		AnimationTool.leftTransitionAnimation(this);
		finish();
	}
}
