package fr.ixsator.android_v2.object;

/**
 * Row of LineStop: a stop point served by a line in one direction, with its rank. first is 1 for
 * the first stop of the direction.
 */
public class oLineStop
{
	private int lineId;
	private int stopId;
	private int order;
	private int direction;
	private int first;

	public oLineStop()
	{
	}

	public int getLineId()
	{
		return lineId;
	}

	public int getStopId()
	{
		return stopId;
	}

	public int getOrder()
	{
		return order;
	}

	public int getDirection()
	{
		return direction;
	}

	public int getFirst()
	{
		return first;
	}

	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}

	public void setStopId(int stopId)
	{
		this.stopId = stopId;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public void setFirst(int first)
	{
		this.first = first;
	}
}
