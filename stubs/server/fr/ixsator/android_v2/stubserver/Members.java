// Stand-in for the app's web services (part of the stub server): the member accounts, with a
// plain sign-in (no real authentication).
package fr.ixsator.android_v2.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Members kept in memory: id, login (mail), password, and their favourites as the app
 * synchronises them. One member exists from the start: 1001 "membre@itinisere.test" / "isere".
 */
public class Members
{
	public static final class Member
	{
		public final int id;
		public final String login;
		public final String password;
		/** Favourite payloads received from the app (JSON objects, in arrival order). */
		public final List<Object> favorites = new ArrayList<Object>();

		Member(int id, String login, String password)
		{
			this.id = id;
			this.login = login;
			this.password = password;
		}
	}

	private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	/** The member signed in on each installation, by the UserRequestRef its requests carry. */
	private final Map<String, Integer> installations = new LinkedHashMap<String, Integer>();
	private int nextId = 1001;

	Members()
	{
		add("membre@itinisere.test", "isere");
	}

	/** Creates a member; returns it (its id is the next free one). */
	public synchronized Member add(String login, String password)
	{
		Member member = new Member(nextId++, login, password);
		members.put(member.id, member);
		return member;
	}

	public synchronized Member get(int id)
	{
		return members.get(id);
	}

	public synchronized Member findByLogin(String login)
	{
		for (Member member : members.values())
			if (member.login.equalsIgnoreCase(login))
				return member;
		return null;
	}

	public synchronized void remove(int id)
	{
		members.remove(id);
	}

	/**
	 * The favourite lines of the member signed in on the installation, as the favourite changes
	 * it sent left them (call type 3 adds a line, 8 removes it); empty when no member is known.
	 */
	public synchronized Set<Integer> favoriteLines(String userRequestRef)
	{
		Set<Integer> lines = new LinkedHashSet<Integer>();
		Member member = userRequestRef == null || !installations.containsKey(userRequestRef) ? null : get(installations.get(userRequestRef));
		if (member == null)
			return lines;
		for (Object change : member.favorites)
		{
			Object line = ((Map<?, ?>) change).get("Favorite");
			if (Json.integer(change, "CallType", 0) == 3)
				lines.add(Json.integer(line, "lineId", 0));
			else if (Json.integer(change, "CallType", 0) == 8)
				lines.remove(Json.integer(line, "lineId", 0));
		}
		return lines;
	}

	private synchronized void signedIn(StubServer.Request request, Member member)
	{
		if (request.param("UserRequestRef") != null)
			installations.put(request.param("UserRequestRef"), member.id);
	}

	/**
	 * POST {"Id", "Login"}: XML Response/StatusCode 200 and Data/Result true when a member has that
	 * id and login, false otherwise.
	 */
	StubServer.Response checkUserAssociation(StubServer.Request request)
	{
		boolean result = false;
		try
		{
			Object body = Json.parse(request.body);
			Member member = get(Json.integer(body, "Id", -1));
			result = member != null && member.login.equalsIgnoreCase(String.valueOf(Json.str(body, "Login")));
		}
		catch (IllegalArgumentException e)
		{
			// unreadable body: no such member
		}
		return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response><StatusCode>200</StatusCode><Data><Result>"
				+ result + "</Result></Data></Response>");
	}

	/**
	 * Sign-in: POST JSON {"Login", "Password"} (or the same as parameters). JSON answer with the
	 * member (Id, Login) and status 200, or status 401 and no data.
	 */
	StubServer.Response login(StubServer.Request request)
	{
		String login = value(request, "Login");
		String password = value(request, "Password");
		Member member = login == null ? null : findByLogin(login);
		if (member == null || !member.password.equals(password))
			return StubServer.Response.json(Json.answer(401, null));
		signedIn(request, member);
		return StubServer.Response.json(Json.answer(200, Json.obj("Id", member.id, "Login", member.login)));
	}

	/**
	 * Registration: POST JSON {"Login", "Password"}; status 409 when the login is taken.
	 */
	StubServer.Response register(StubServer.Request request)
	{
		String login = value(request, "Login");
		String password = value(request, "Password");
		if (login == null || login.length() == 0 || findByLogin(login) != null)
			return StubServer.Response.json(Json.answer(409, null));
		Member member = add(login, password == null ? "" : password);
		signedIn(request, member);
		return StubServer.Response.json(Json.answer(200, Json.obj("Id", member.id, "Login", member.login)));
	}

	/**
	 * Favourite change of a member: POST {"MemberId", "CallType", "Favorite"}; kept with the
	 * member (status 200), status 404 for an unknown member.
	 */
	StubServer.Response synchronizeFavorite(StubServer.Request request)
	{
		try
		{
			Object body = Json.parse(request.body);
			Member member = get(Json.integer(body, "MemberId", -1));
			if (member == null)
				return StubServer.Response.json(Json.answer(404, null));
			synchronized (this)
			{
				member.favorites.add(body);
			}
			signedIn(request, member);
			return StubServer.Response.json(Json.answer(200, Json.obj("Result", true)));
		}
		catch (IllegalArgumentException e)
		{
			return StubServer.Response.json(Json.answer(400, null));
		}
	}

	private static String value(StubServer.Request request, String name)
	{
		if (request.param(name) != null)
			return request.param(name);
		try
		{
			return request.body.trim().startsWith("{") ? Json.str(Json.parse(request.body), name) : null;
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
