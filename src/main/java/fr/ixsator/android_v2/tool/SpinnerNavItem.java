package fr.ixsator.android_v2.tool;

/**
 * One entry of the action bar navigation spinner.
 */
public class SpinnerNavItem
{
	private final String title;

	public SpinnerNavItem(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public String toString()
	{
		return title;
	}
}
