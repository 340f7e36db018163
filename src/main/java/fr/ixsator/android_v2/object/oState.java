package fr.ixsator.android_v2.object;

/**
 * Row of State: device state kept by ServiceMain. Each value is a code, 0 meaning off or none
 * (data: 0 none, 1 mobile, 2 wifi; battery: level in percent).
 */
public class oState
{
	private int data;
	private int gps;
	private int gpsStatus;
	private int network;
	private int battery;

	public oState()
	{
	}

	public int getData()
	{
		return data;
	}

	public int getGps()
	{
		return gps;
	}

	public int getGpsStatus()
	{
		return gpsStatus;
	}

	public int getNetwork()
	{
		return network;
	}

	public int getBattery()
	{
		return battery;
	}

	public boolean isGpsEnabled()
	{
		return gps != 0;
	}

	public void setData(int data)
	{
		this.data = data;
	}

	public void setGps(int gps)
	{
		this.gps = gps;
	}

	public void setGpsStatus(int gpsStatus)
	{
		this.gpsStatus = gpsStatus;
	}

	public void setNetwork(int network)
	{
		this.network = network;
	}

	public void setBattery(int battery)
	{
		this.battery = battery;
	}
}
