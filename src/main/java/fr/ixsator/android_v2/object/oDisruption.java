package fr.ixsator.android_v2.object;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row of Disruption: a public transport disruption. Validity dates are kept both as text (in the
 * R.string.datetimeall_format format) and as milliseconds; maxSeverity is the highest service
 * level of its lines (0 until computed).
 */
public class oDisruption
{
	private int id;
	private int ref;
	private int cause;
	private String name;
	private String description;
	private int type;
	private String beginValidityDate;
	private String endValidityDate;
	private long beginValidityDateMs;
	private long endValidityDateMs;
	private int maxSeverity;

	public oDisruption()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getRef()
	{
		return ref;
	}

	public int getCause()
	{
		return cause;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public int getType()
	{
		return type;
	}

	public String getBeginValidityDate()
	{
		return beginValidityDate;
	}

	public String getEndValidityDate()
	{
		return endValidityDate;
	}

	public long getBeginValidityDateMs()
	{
		return beginValidityDateMs;
	}

	public long getEndValidityDateMs()
	{
		return endValidityDateMs;
	}

	public int getMaxSeverity()
	{
		return maxSeverity;
	}

	public Date getBeginValidityDateAsDate()
	{
		return toDate(beginValidityDateMs, beginValidityDate);
	}

	public Date getEndValidityDateAsDate()
	{
		return toDate(endValidityDateMs, endValidityDate);
	}

	/**
	 * The milliseconds when set, else the text parsed; null when neither gives a date.
	 */
	private Date toDate(long ms, String text)
	{
		if (ms > 0)
			return new Date(ms);
		if (text == null || text.length() == 0)
			return null;
		try
		{
			return new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format)).parse(text);
		} catch (ParseException e)
		{
			Logger.getLogger().e("oDisruption", "Unparsable validity date " + text, e);
			return null;
		}
	}

	/**
	 * Label of the disruption category: the string resource "disruptionType_<type>_label" (the
	 * same naming as the category pictures of Picture.getPictureByDisruption), the generic
	 * disruption label when the category has none.
	 */
	public String getTypeVerbose(Context context)
	{
		int res = context.getResources().getIdentifier("disruptionType_" + type + "_label", "string", context.getPackageName());
		if (res <= 0)
			res = R.string.disruption__disruption;
		return context.getString(res);
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setRef(int ref)
	{
		this.ref = ref;
	}

	public void setCause(int cause)
	{
		this.cause = cause;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setBeginValidityDate(String beginValidityDate)
	{
		this.beginValidityDate = beginValidityDate;
	}

	public void setEndValidityDate(String endValidityDate)
	{
		this.endValidityDate = endValidityDate;
	}

	public void setBeginValidityDateMs(long beginValidityDateMs)
	{
		this.beginValidityDateMs = beginValidityDateMs;
	}

	public void setEndValidityDateMs(long endValidityDateMs)
	{
		this.endValidityDateMs = endValidityDateMs;
	}

	public void setMaxSeverity(int maxSeverity)
	{
		this.maxSeverity = maxSeverity;
	}
}
