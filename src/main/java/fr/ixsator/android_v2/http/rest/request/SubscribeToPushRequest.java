/*
 * Gson bean of four values sent under the JSON keys DeviceId, PushToken, Platform and UserId; the
 * Java field names play no part in the wire format.
 */
package fr.ixsator.android_v2.http.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Subscription of this device to push notifications. Sent as JSON.
 */
public class SubscribeToPushRequest
{
	@SerializedName("DeviceId")
	private String deviceId;

	@SerializedName("PushToken")
	private String pushToken;

	@SerializedName("Platform")
	private String platform;

	/**
	 * A primitive int, so an unset user id goes out as 0 rather than being left out of the JSON.
	 */
	@SerializedName("UserId")
	private int userId;

	public SubscribeToPushRequest()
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

	public String getPushToken()
	{
		return pushToken;
	}

	public void setPushToken(String pushToken)
	{
		this.pushToken = pushToken;
	}

	public String getPlatform()
	{
		return platform;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}
}
