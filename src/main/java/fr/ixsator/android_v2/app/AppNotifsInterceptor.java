package fr.ixsator.android_v2.app;

/**
 * A screen that can hold back the application's own notifications (dialogs shown over the
 * current screen) while it is on top.
 */
public interface AppNotifsInterceptor
{
	/**
	 * @return false to keep the next application notification from being shown on this screen
	 */
	boolean mayShowAppNotifs();
}
