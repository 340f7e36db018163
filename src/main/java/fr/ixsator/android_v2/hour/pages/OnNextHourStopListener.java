/*
 * Abstract callback whose receive method is handed an hour value and a stop value.
 */
package fr.ixsator.android_v2.hour.pages;

public abstract class OnNextHourStopListener {
	public abstract void receive(Integer hour, Integer stop);
}
