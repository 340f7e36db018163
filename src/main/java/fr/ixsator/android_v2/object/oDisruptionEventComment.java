/*
 * Plain holder of one comment row, filled through setters; eventId links it to its road event and
 * lang marks the language of the text. oDisruptionEvent keeps a list of these in its comments
 * field.
 */
package fr.ixsator.android_v2.object;

import java.io.Serializable;

/**
 * Row of DisruptionEventComment: one text of a road event in one language.
 */
public class oDisruptionEventComment implements Serializable
{
	private static final long serialVersionUID = 5470358329930124052L;

	private int id;
	/**
	 * Id of the oDisruptionEvent row this text belongs to.
	 */
	private int eventId;
	private String comment;
	private String lang;

	public oDisruptionEventComment()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getEventId()
	{
		return eventId;
	}

	public String getComment()
	{
		return comment;
	}

	public String getLang()
	{
		return lang;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}
}
