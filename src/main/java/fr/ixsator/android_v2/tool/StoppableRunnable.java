package fr.ixsator.android_v2.tool;

/**
 * A Runnable whose work can be asked to stop. The work in stoppableRun() checks isStopped() at
 * its own pace; stop() and an interrupt of the running thread (Future.cancel(true)) both make it
 * true. Each new run starts with the flag cleared, so one instance can be submitted again.
 */
public abstract class StoppableRunnable implements Runnable
{
	private volatile boolean stopped = false;

	public abstract void stoppableRun();

	@Override
	public final void run()
	{
		stopped = false;
		stoppableRun();
	}

	public void stop()
	{
		stopped = true;
	}

	public boolean isStopped()
	{
		return stopped || Thread.currentThread().isInterrupted();
	}
}
