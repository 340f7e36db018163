package fr.ixsator.android_v2.launch;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.member.MemberActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Gzip;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tool.TypeTools;
import fr.ixsator.android_v2.xml.SimpleParsing;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Full download of the network reference data (first start, or a database without cities or
 * without its Db row). Reads the network version from R.string.url_xml_db, downloads
 * R.string.url_full_db (gzip or zip of a UTF-8 text of SQL statements, one per line), runs it in
 * one transaction, stores the Db row, then opens the member or the home screen as the splash does.
 */
public class DataBaseDownloadActivity extends AppActivity
{
	private static final String TAG = "DataBaseDownloadActivity";

	private ProgressBar progressBar;
	private TextView tvStatus;
	private boolean loading = false;

	private String networkId;
	private String networkFormat;
	private String networkVersion;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_download_activity);

		progressBar = (ProgressBar) findViewById(R.id.database_download_activity_progress);
		tvStatus = (TextView) findViewById(R.id.database_download_activity_tv_status);
		// After a failure, a touch on the message starts the download again.
		tvStatus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!loading)
					startDownload();
			}
		});

		openDatabase();
		startDownload();
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return 0;
	}

	/**
	 * Back is ignored while the data is loading.
	 */
	@Override
	public void onBackPressed()
	{
		if (!loading)
			super.onBackPressed();
	}

	/**
	 * The database file and its schema are created when the application has none yet.
	 */
	private void openDatabase()
	{
		if (G.app.getDB() == null)
		{
			SmartmovesDB db = new SmartmovesDB(G.app.context, getString(R.string.db_name));
			db.create();
			db.openToCreateOrUpdate();
			G.app.setDB(db);
		}
	}

	private void startDownload()
	{
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		tvStatus.setText(R.string.database_download_activity_loading);

		HttpAsync httpXml = new HttpAsync()
		{
			@Override
			public void onSuccess()
			{
				versionLoaded(response);
			}

			@Override
			public void onError()
			{
				downloadFailed(exception);
			}
		};
		Logger.getLogger().i("Database download - network version");
		httpXml.request(getString(R.string.url_xml_db));
	}

	/**
	 * Reads NetworkID, NetworkFormat and NetworkVersion from the version document (key / value
	 * pairs of array/dict under the first dict, as AppActivity.checkDatabaseUpdate reads them),
	 * then downloads the data.
	 */
	private void versionLoaded(byte[] response)
	{
		networkId = null;
		networkFormat = null;
		networkVersion = null;
		try
		{
			Document doc = new SimpleParsing().getDomElement(TypeTools.byteArrayToString(response));
			Node dictRoot = doc.getDocumentElement().getElementsByTagName("dict").item(0);
			XPath xpath = XPathFactory.newInstance().newXPath();
			Node dict = (Node) xpath.evaluate("array/dict", dictRoot, XPathConstants.NODE);
			for (Node node = dict.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (!"key".equals(node.getNodeName()))
					continue;
				Node value = node.getNextSibling();
				while (value != null && value.getNodeType() != Node.ELEMENT_NODE)
					value = value.getNextSibling();
				if (value == null)
					break;
				String key = node.getTextContent().trim();
				if ("NetworkID".equals(key))
					networkId = value.getTextContent().trim();
				else if ("NetworkFormat".equals(key))
					networkFormat = value.getTextContent().trim();
				else if ("NetworkVersion".equals(key))
					networkVersion = value.getTextContent().trim();
			}
		}
		catch (Exception e)
		{
			downloadFailed(e);
			return;
		}

		if (networkFormat == null || networkVersion == null)
		{
			downloadFailed(new Exception("No network format or version in " + getString(R.string.url_xml_db)));
			return;
		}

		HttpAsync httpData = new HttpAsync()
		{
			@Override
			public void onSuccess()
			{
				dataLoaded(response);
			}

			@Override
			public void onError()
			{
				downloadFailed(exception);
			}
		};
		Logger.getLogger().i("Database download - data of network " + networkId + " version " + networkVersion);
		httpData.request(getString(R.string.url_full_db));
	}

	/**
	 * Unpacks and runs the statements away from the main thread.
	 */
	private void dataLoaded(final byte[] response)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Exception error = null;
				try
				{
					String script = TypeTools.byteArrayToString(Gzip.scanZIP(response));

					oDb info = new oDb();
					info.setName(networkId);
					info.setVersion(networkVersion);
					info.setFormat(networkFormat);
					info.setUpdateDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(new Date()));
					info.setAppVersion(getAppVersion());

					int count = G.app.getDB().loadReferenceData(script, info);
					Logger.getLogger().i("Database download - " + count + " statements run");
				}
				catch (Exception e)
				{
					error = e;
				}

				final Exception failure = error;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (failure == null)
							openNextScreen();
						else
							downloadFailed(failure);
					}
				});
			}
		}, TAG).start();
	}

	private String getAppVersion()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "0";
		}
	}

	private void downloadFailed(Exception e)
	{
		Logger.getLogger().e(TAG, "Database download failed", e);
		loading = false;
		progressBar.setVisibility(View.GONE);
		tvStatus.setText(R.string.database_download_activity_error);
	}

	/**
	 * Same routing as the splash: the member screen when the project asks for a login and the
	 * stored account is missing or incomplete, else the home screen.
	 */
	private void openNextScreen()
	{
		loading = false;
		Intent intent;
		oUser user = G.app.getUser_2();

		G.set("new_intent", null);

		if ((user == null || !(user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0))
				&& getResources().getBoolean(R.bool.specific_project_login_actived))
		{
			intent = Tools.createIntentByPackage(this, MemberActivity.class);
		}
		else
		{
			intent = Tools.createIntentByPackage(this, HomeActivity.class);
		}

		startActivity(intent);
		AnimationTool.leftTransitionAnimation(this);
		finish();
	}
}
