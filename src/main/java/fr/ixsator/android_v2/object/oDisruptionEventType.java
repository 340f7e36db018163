/*
 * Plain holder of a road event category, filled through setters; the pre-trip and level flags are
 * stored as given and never checked against each other. getPictoResId turns the id into a map
 * picture through a table in Define. oDisruptionEvent.getType builds instances with only the id
 * set, so for those only getId and getPictoResId carry data.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.app.Define;

/**
 * Row of DisruptionEventType: a road event category, found from the situation id, qualification
 * and attribute type of a road event.
 */
public class oDisruptionEventType
{
	private int id;
	private String idSituation;
	private String attributType;
	private String qualification;
	private boolean isPreTrip;
	private boolean isLevel1;
	private boolean isLevel2;

	public oDisruptionEventType()
	{
	}

	public int getId()
	{
		return id;
	}

	public String getIdSituation()
	{
		return idSituation;
	}

	public String getAttributType()
	{
		return attributType;
	}

	public String getQualification()
	{
		return qualification;
	}

	public boolean isPreTrip()
	{
		return isPreTrip;
	}

	public boolean isLevel1()
	{
		return isLevel1;
	}

	public boolean isLevel2()
	{
		return isLevel2;
	}

	/**
	 * Map picture of this category.
	 */
	public int getPictoResId()
	{
		// The table result is unboxed to int, so the id must be a key of the Define table for this
		// call to return.
		return Define.DISRUPTION_EVENT_TYPE_ID_TO_DISRUPTION_DRAWABLE_MAP.get(id);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setIdSituation(String idSituation)
	{
		this.idSituation = idSituation;
	}

	public void setAttributType(String attributType)
	{
		this.attributType = attributType;
	}

	public void setQualification(String qualification)
	{
		this.qualification = qualification;
	}

	public void setIsPreTrip(boolean isPreTrip)
	{
		this.isPreTrip = isPreTrip;
	}

	public void setIsLevel1(boolean isLevel1)
	{
		this.isLevel1 = isLevel1;
	}

	public void setIsLevel2(boolean isLevel2)
	{
		this.isLevel2 = isLevel2;
	}
}
