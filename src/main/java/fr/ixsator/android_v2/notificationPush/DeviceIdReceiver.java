package fr.ixsator.android_v2.notificationPush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.request.SubscribeToPushRequest;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.SubscribeToPushResponse;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oUser;

import java.util.UUID;

/**
 * Registers this device with the push-notification service (SubscribeToPush) and keeps the
 * device id in the user row. The id is the Android id of the device (a random one when it has
 * none), also given as the push token. The listener hears the outcome on the main thread.
 */
public class DeviceIdReceiver
{
	private static final String TAG = DeviceIdReceiver.class.getSimpleName();

	public interface OnDeviceIdListener
	{
		void onDeviceIdRegistred();

		void onDeviceIdRegistrationError();
	}

	private final Context context;
	private OnDeviceIdListener listener;

	public DeviceIdReceiver(Context context)
	{
		this.context = context;
	}

	/**
	 * True while the stored user has no device id yet.
	 */
	public boolean needToGetDeviceId(Activity activity)
	{
		oUser user = G.app.getUser_2();
		return user != null && (user.getDeviceId() == null || user.getDeviceId().length() == 0);
	}

	public void register(OnDeviceIdListener listener)
	{
		this.listener = listener;
	}

	public void unRegister()
	{
		listener = null;
	}

	/**
	 * Subscribes the device in the background, then stores its id.
	 */
	public void getDeviceId()
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String deviceId = androidId != null && androidId.length() > 0 ? androidId : UUID.randomUUID().toString();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean success = false;
				try
				{
					oUser user = G.app.getUser_2();
					SubscribeToPushRequest request = new SubscribeToPushRequest();
					request.setDeviceId(deviceId);
					request.setPushToken(deviceId);
					request.setPlatform("android");
					request.setUserId(user != null ? user.getAbnId() : 0);
					SubscribeToPushResponse response = G.getNotificationPushRestApiXML().subscribeToPush(request);
					success = response != null && response.isSuccess();
					// The user row is read again: it may have changed (sign-in) during the request.
					user = G.app.getUser_2();
					if (success && user != null)
					{
						user.setDeviceId(deviceId);
						G.app.updateUser(user);
					}
				}
				catch (Exception e)
				{
					Logger.getLogger().e(TAG, "Push subscription failed", e);
				}
				final boolean registered = success;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (listener == null)
							return;
						if (registered)
							listener.onDeviceIdRegistred();
						else
							listener.onDeviceIdRegistrationError();
					}
				});
			}
		}, TAG).start();
	}
}
