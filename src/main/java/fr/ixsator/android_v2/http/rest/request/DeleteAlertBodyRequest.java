/*
 * Same shape as the add request: DeviceId, LineId and Direction are the JSON keys, taken from
 * @SerializedName rather than from the field names.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Stops the alerts on one line and direction for this device. Sent as JSON.
 */
public class DeleteAlertBodyRequest
{
	@SerializedName("DeviceId")
	private String deviceId;

	@SerializedName("LineId")
	private int lineId;

	@SerializedName("Direction")
	private int direction;

	/**
	 * Builds an empty request; the primitive ints are sent as 0 when their setters are never
	 * called.
	 */
	public DeleteAlertBodyRequest()
	{
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public int getLineId()
	{
		return lineId;
	}

	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}
}
