package fr.ixsator.android_v2.hour.pages;

import android.content.Context;
import android.os.Bundle;

import fr.ixsator.android_v2.api.APageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * A page of a stop timetable for one line direction.
 */
public abstract class AbstractHourStopPageView extends APageView
{
	public AbstractHourStopPageView(Context context, Bundle bundle)
	{
		super(context, bundle);
	}

	/**
	 * Date and time the shown passing times were asked for.
	 */
	public abstract Date getLastCallDate();

	/**
	 * Ids of the trips shown on the page.
	 */
	public abstract ArrayList<Integer> getJourneyIds();

	/**
	 * Changes the direction of the line shown.
	 */
	public abstract void setSens(int sensId);

	/**
	 * Changes the stop shown.
	 */
	public abstract void setPhysicalStop(int stopId);
}
