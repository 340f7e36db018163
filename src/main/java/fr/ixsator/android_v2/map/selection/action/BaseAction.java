package fr.ixsator.android_v2.map.selection.action;

import android.app.Activity;
import android.os.Bundle;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;

/**
 * One entry of the actions list of a point info panel. The panel calls init() before showing
 * it, run() when it is tapped, and onFinishing() when the panel closes with a result.
 */
public abstract class BaseAction
{
	/** Codes returned by run(). A positive code closes the panel and is sent back as "action". */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_START_FROM = 1;
	public static final int ACTION_GO_TO = 2;

	/** Extra keys of the panel intent that the actions read. */
	public static final String EXTRA_JOURNEY_ID = "journey_id";
	public static final String EXTRA_BACKING_CLASS = "backing_class";
	public static final String EXTRA_POI_ID = "poi_id";
	public static final String EXTRA_POI_POSITION = "poi_position";

	/** What the panel gives its actions. */
	public interface Delegate
	{
		/** The point the panel is about, or null when it shows something else (a line). */
		ITripPoint getPoint();

		/** The action's title changed and should be shown again. */
		void onActionTitleUpdate(BaseAction action);
	}

	protected Activity activity;
	protected Delegate delegate;
	/** The extras of the panel intent; may be null. */
	protected Bundle extras;
	private int title;

	public void init(Activity activity, Delegate delegate, Bundle extras)
	{
		this.activity = activity;
		this.delegate = delegate;
		this.extras = extras;
	}

	/**
	 * Does the action and returns ACTION_NONE to keep the panel open, or a positive code that
	 * closes it.
	 */
	public abstract int run();

	/** String resource of the label. */
	public int getTitle()
	{
		return title;
	}

	public BaseAction setTitle(int title)
	{
		this.title = title;
		if (delegate != null)
		{
			delegate.onActionTitleUpdate(this);
		}
		return this;
	}

	/**
	 * Adds this action's extras to the result of the panel. By default the class of the point
	 * shown is passed back, so the map can read the point again.
	 */
	public void onFinishing(Bundle result)
	{
		if (extras != null && extras.containsKey(EXTRA_BACKING_CLASS))
		{
			result.putString(EXTRA_BACKING_CLASS, extras.getString(EXTRA_BACKING_CLASS));
		}
	}

	/**
	 * Whether the action is offered when the panel shows only one category of actions. With
	 * category NONE every action is shown whatever this returns.
	 */
	public boolean belongsToCategory(MapSelectionActionCategory category)
	{
		return false;
	}

	/** The journey being edited, or 0 when the panel was not opened for a journey. */
	protected int getJourneyId()
	{
		return extras != null ? extras.getInt(EXTRA_JOURNEY_ID) : 0;
	}
}
