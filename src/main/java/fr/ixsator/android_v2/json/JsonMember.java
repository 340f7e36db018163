package fr.ixsator.android_v2.json;

import com.google.gson.annotations.SerializedName;

/**
 * Member account sent to the member web services: {"Id": member id, "Login": mail}.
 */
public class JsonMember
{
	@SerializedName("Id")
	private int id;

	@SerializedName("Login")
	private String login;

	public JsonMember()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}
}
