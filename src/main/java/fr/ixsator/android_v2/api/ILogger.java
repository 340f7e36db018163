package fr.ixsator.android_v2.api;

/**
 * Something that writes to the application log under its own name.
 */
public interface ILogger
{
	void log(String message);
}
