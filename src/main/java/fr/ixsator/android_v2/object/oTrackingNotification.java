package fr.ixsator.android_v2.object;

/**
 * Row of TrackingNotification: a message shown while a journey is tracked. The type is
 * "Information", "Warning", "Alert" or "Hidden"; the delay is in minutes. A notification about a
 * trip point (tripPointId and tripPointType set) asks the map to open that point's info window.
 */
public class oTrackingNotification
{
	private int id;
	private int trackingId;
	private String dateTime;
	private String title;
	private String message;
	private long delay;
	private String notificationType;
	private int tripPointId;
	private int tripPointType;

	public oTrackingNotification()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getTrackingId()
	{
		return trackingId;
	}

	public String getDateTime()
	{
		return dateTime;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}

	public long getDelay()
	{
		return delay;
	}

	public String getNotificationType()
	{
		return notificationType;
	}

	public int getTripPointId()
	{
		return tripPointId;
	}

	public int getTripPointType()
	{
		return tripPointType;
	}

	public boolean isShowInfoWindow()
	{
		return tripPointId > 0 && tripPointType > 0;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setTrackingId(int trackingId)
	{
		this.trackingId = trackingId;
	}

	public void setDateTime(String dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setDelay(long delay)
	{
		this.delay = delay;
	}

	public void setNotificationType(String notificationType)
	{
		this.notificationType = notificationType;
	}

	public void setTripPointId(int tripPointId)
	{
		this.tripPointId = tripPointId;
	}

	public void setTripPointType(int tripPointType)
	{
		this.tripPointType = tripPointType;
	}
}
