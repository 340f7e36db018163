package fr.ixsator.android_v2.map.selection.action;

/**
 * An action that runs a given task and leaves the panel open.
 */
public class SimpleAction extends BaseAction
{
	private Runnable task;

	public BaseAction setTask(Runnable task)
	{
		this.task = task;
		return this;
	}

	@Override
	public int run()
	{
		if (task != null)
		{
			task.run();
		}
		return ACTION_NONE;
	}
}
