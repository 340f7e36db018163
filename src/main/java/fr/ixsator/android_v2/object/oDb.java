package fr.ixsator.android_v2.object;

/**
 * Row of Db: name, version and format of the network reference data, date of the last update and
 * version of the application that wrote it.
 */
public class oDb
{
	private String name;
	private String version;
	private String format;
	private String updateDate;
	private String appVersion;

	public oDb()
	{
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}

	public String getFormat()
	{
		return format;
	}

	public String getUpdateDate()
	{
		return updateDate;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setUpdateDate(String updateDate)
	{
		this.updateDate = updateDate;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
}
