package fr.ixsator.android_v2.object;

/**
 * Row of LineHistory: how many times a line was chosen and when last (milliseconds).
 */
public class oLineHistoryEntry
{
	private int id;
	private int lineId;
	private int count;
	private long timestamp;

	public oLineHistoryEntry()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getLineId()
	{
		return lineId;
	}

	public int getCount()
	{
		return count;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
