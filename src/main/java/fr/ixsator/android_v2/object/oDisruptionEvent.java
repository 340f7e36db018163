package fr.ixsator.android_v2.object;

import android.content.Context;

import fr.ixsator.android_v2.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Row of DisruptionEvent: a road event met along a tracked car journey. idRecord is the record id
 * of the road events service; the event category is given by its DisruptionEventType id.
 */
public class oDisruptionEvent implements Serializable
{
	private static final long serialVersionUID = -6712404375207734493L;

	private int id;
	private String idRecord;
	private String valueSituationAttribut;
	private String latitude;
	private String longitude;
	private Date startDate;
	private Date endDate;
	private int disruptionEventTypeId;
	private List<oDisruptionEventComment> comments = new ArrayList<oDisruptionEventComment>();

	public oDisruptionEvent()
	{
	}

	public int getId()
	{
		return id;
	}

	public String getIdRecord()
	{
		return idRecord;
	}

	public String getValueSituationAttribut()
	{
		return valueSituationAttribut;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public int getEventTypeId()
	{
		return disruptionEventTypeId;
	}

	public List<oDisruptionEventComment> getComments()
	{
		return comments;
	}

	/**
	 * The category of this event, or null when it has none.
	 */
	public oDisruptionEventType getType()
	{
		if (disruptionEventTypeId <= 0)
			return null;
		oDisruptionEventType type = new oDisruptionEventType();
		type.setId(disruptionEventTypeId);
		return type;
	}

	/**
	 * Validity span in the R.string.datetime_display_format format ("start - end" through
	 * R.string.disruptions_alerts_activity_validity_span), a single date when only one is known,
	 * an empty string when none is.
	 */
	public String getFormattedFullDate(Context context)
	{
		SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.datetime_display_format), Locale.getDefault());
		if (startDate != null && endDate != null)
			return context.getString(R.string.disruptions_alerts_activity_validity_span, format.format(startDate), format.format(endDate));
		if (startDate != null)
			return format.format(startDate);
		if (endDate != null)
			return format.format(endDate);
		return "";
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setIdRecord(String idRecord)
	{
		this.idRecord = idRecord;
	}

	public void setValueSituationAttribut(String valueSituationAttribut)
	{
		this.valueSituationAttribut = valueSituationAttribut;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public void setDisruptionEventTypeId(int disruptionEventTypeId)
	{
		this.disruptionEventTypeId = disruptionEventTypeId;
	}

	public void setComments(List<oDisruptionEventComment> comments)
	{
		this.comments = comments;
	}

	@Override
	public String toString()
	{
		return "oDisruptionEvent[id=" + id + ", idRecord=" + idRecord + ", type=" + disruptionEventTypeId + "]";
	}
}
