package fr.ixsator.android_v2.member;

import android.app.Activity;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;

/**
 * Carries, from the member screen to the home screen, how the user got there (skipped sign-in,
 * just registered, signed in) and, right after a registration or a sign-in, sends the local
 * favourites (stops, lines, journeys) to the member account once.
 */
public class MemberSyncHelper
{
	private static final String TAG = MemberSyncHelper.class.getSimpleName();
	private static final String STATE_KEY = "fr.ixsator.android_v2.member.MemberSyncHelper.STATE";

	public enum ConnectionState
	{
		LOGGED_OUT, JUST_REGISTERED, LOGGED_IN
	}

	private final Activity activity;
	private final ConnectionState state;
	private boolean synchronizationDone;

	public MemberSyncHelper(Activity activity, ConnectionState state)
	{
		this.activity = activity;
		this.state = state;
	}

	/**
	 * The helper for the state found in the bundle; without one, the state stays unknown to this
	 * screen and nothing is sent (LOGGED_OUT).
	 */
	public static MemberSyncHelper helperFromBundle(Activity activity, Bundle bundle)
	{
		ConnectionState state = ConnectionState.LOGGED_OUT;
		if (bundle != null && bundle.getString(STATE_KEY) != null)
			state = ConnectionState.valueOf(bundle.getString(STATE_KEY));
		return new MemberSyncHelper(activity, state);
	}

	/**
	 * Puts the state in the bundle (a new one when null) and returns it.
	 */
	public Bundle saveStateInBundle(Bundle bundle)
	{
		if (bundle == null)
			bundle = new Bundle();
		bundle.putString(STATE_KEY, state.name());
		return bundle;
	}

	public boolean userHasJustRegistered()
	{
		return state == ConnectionState.JUST_REGISTERED;
	}

	/**
	 * After a registration or a sign-in, sends the local favourites to the account (once, and
	 * only when favourites are synchronised and an account is stored).
	 */
	public void synchronize()
	{
		if (synchronizationDone || state == ConnectionState.LOGGED_OUT)
			return;
		synchronizationDone = true;
		if (!activity.getResources().getBoolean(R.bool.specific_project_favorites_sync))
			return;
		oUser user = G.app.getUser_2();
		if (user == null || user.getAbnId() <= 0)
			return;

		int count = 0;
		for (oFavoriteStop favorite : G.app.getDB().getAllFavoritesStopsAsList())
		{
			JsonStop stop = new JsonStop();
			stop.setStopId(favorite.getId());
			stop.setStopServerId(favorite.getServerId());
			stop.setAdd(1);
			send(user, 1, stop);
			count++;
		}
		for (oFavoriteLine favorite : G.app.getDB().getAllFavoritesLinesAsList())
		{
			JsonLine line = new JsonLine();
			line.setLineId(favorite.getId());
			line.setLineServerId(favorite.getServerId());
			line.setAdd(1);
			send(user, 3, line);
			count++;
		}
		for (oFavoriteJourney favorite : G.app.getDB().getAllFavoritesJourneysAsList())
		{
			JsonJourney journey = new JsonJourney();
			journey.setJourneyId(favorite.getId());
			journey.setJourneyServerId(favorite.getServerId());
			journey.setAdd(1);
			send(user, 14, journey);
			count++;
		}
		Logger.getLogger().d(TAG, count + " favourite(s) sent to member " + user.getAbnId());
	}

	private void send(oUser user, int callType, Object payload)
	{
		MemberSynchronize memberSynchronize = new MemberSynchronize(activity, user.getAbnId(), callType, payload);
		memberSynchronize.save();
		memberSynchronize.synchronizeToServer();
	}
}
