package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the alerts registered for this device. Sent as JSON.
 */
public class GetAlertBodyRequest
{
	@SerializedName("DeviceId")
	private String deviceId;

	public GetAlertBodyRequest()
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
}
