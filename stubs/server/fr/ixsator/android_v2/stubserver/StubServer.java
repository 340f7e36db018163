// Stand-in for the app's web services: a small working HTTP server on 127.0.0.1 that answers every
// endpoint the app calls (the url_* string resources point at it), computed from its own made-up
// data set (DataSet). Plain JDK, no framework.
package fr.ixsator.android_v2.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Start in-process with {@code StubServer.start(port)} (tests), stop with {@link #stop()}; or run
 * {@link #main} to serve on port 8917 until killed. The network version the server publishes is
 * settable ({@link #setNetworkVersion}) so a test can make the app patch its database.
 * <p>
 * Routes are looked up by path (case-insensitive); an unknown path answers 404.
 * <p>
 * The HTTP layer is a small HTTP/1.1 reader on a ServerSocket (one request per connection) rather
 * than com.sun.net.httpserver, whose request-line check refuses the raw '|' the app puts in its
 * query strings (stop id and mode lists) and the JVM's HttpURLConnection sends unencoded.
 */
public class StubServer
{
	public static final int DEFAULT_PORT = 8917;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

	/** One request: method, path, query/form parameters (names case-insensitive), body. */
	public static final class Request
	{
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Request(String method, String path, Map<String, String> params, String body)
		{
			this.method = method;
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public String param(String name)
		{
			return params.get(name);
		}

		public String param(String name, String defaultValue)
		{
			String value = params.get(name);
			return value == null || value.length() == 0 ? defaultValue : value;
		}

		public int intParam(String name, int defaultValue)
		{
			try
			{
				return Integer.parseInt(param(name, "").trim());
			}
			catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}

		public double doubleParam(String name, double defaultValue)
		{
			try
			{
				return Double.parseDouble(param(name, "").trim().replace(',', '.'));
			}
			catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}
	}

	/** One answer: status, content type and bytes. */
	public static final class Response
	{
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body)
		{
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String json)
		{
			return new Response(200, "application/json; charset=utf-8", json.getBytes(UTF8));
		}

		public static Response xml(String xml)
		{
			return new Response(200, "text/xml; charset=utf-8", xml.getBytes(UTF8));
		}

		public static Response bytes(String contentType, byte[] bytes)
		{
			return new Response(200, contentType, bytes);
		}

		public static Response notFound(String what)
		{
			return new Response(404, "text/plain; charset=utf-8", ("Not found: " + what).getBytes(UTF8));
		}
	}

	/** A handler of one endpoint family. */
	public interface Endpoint
	{
		Response handle(Request request) throws Exception;
	}

	private final ServerSocket socket;
	private final ExecutorService workers = Executors.newFixedThreadPool(8, new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "StubServer-worker");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
	private volatile String networkVersion = DataSet.VERSIONS[0];
	private volatile DataSet data = DataSet.forVersion(networkVersion);
	private final Members members = new Members();

	private StubServer(int port) throws IOException
	{
		socket = new ServerSocket();
		// A test may stop and start the server on the same port right away.
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		registerRoutes();
	}

	/**
	 * Starts a server on 127.0.0.1 and the given port (0 picks a free port).
	 */
	public static StubServer start(int port)
	{
		final StubServer stub;
		try
		{
			stub = new StubServer(port);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Stub server cannot listen on port " + port, e);
		}
		Thread acceptor = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				stub.acceptLoop();
			}
		}, "StubServer-" + stub.socket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return stub;
	}

	/** Stops listening; the port is free again when this returns. */
	public void stop()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// already closed
		}
		workers.shutdownNow();
	}

	/** "http://127.0.0.1:<port>" */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public String getNetworkVersion()
	{
		return networkVersion;
	}

	/**
	 * Publishes another network version (one of DataSet.VERSIONS): the version document, the
	 * full download and every answer then use the data of that version.
	 */
	public void setNetworkVersion(String version)
	{
		DataSet newData = DataSet.forVersion(version);
		if (newData == null)
			throw new IllegalArgumentException("Unknown network version " + version);
		data = newData;
		networkVersion = version;
	}

	/** The data of the published version. */
	public DataSet getData()
	{
		return data;
	}

	/** The members the member services know (sign-in stand-in). */
	public Members getMembers()
	{
		return members;
	}

	public static void main(String[] args)
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StubServer stub = start(port);
		if (args.length > 1)
			stub.setNetworkVersion(args[1]);
		System.out.println("Stub web services on " + stub.getBaseUrl() + " (network version " + stub.getNetworkVersion() + ")");
		// The server threads are daemons: keep the JVM alive until killed.
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
			stub.stop();
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Routes                                                                                     */
	/* ---------------------------------------------------------------------------------------- */

	private void registerRoutes()
	{
		// Reference database
		route("/db/version.xml", new Endpoint()
		{
			public Response handle(Request r)
			{
				return versionDocument();
			}
		});
		route("/db/full", new Endpoint()
		{
			public Response handle(Request r) throws IOException
			{
				return fullDatabase();
			}
		});
		route("/db/patch", new Endpoint()
		{
			public Response handle(Request r) throws IOException
			{
				return patchDatabase(r);
			}
		});
		// Member
		route("/member/association", new Endpoint()
		{
			public Response handle(Request r)
			{
				return members.checkUserAssociation(r);
			}
		});
		route("/member/login", new Endpoint()
		{
			public Response handle(Request r)
			{
				return members.login(r);
			}
		});
		route("/member/favorite/synchronize", new Endpoint()
		{
			public Response handle(Request r)
			{
				return members.synchronizeFavorite(r);
			}
		});
		route("/member/register", new Endpoint()
		{
			public Response handle(Request r)
			{
				return members.register(r);
			}
		});

		Timetables timetables = new Timetables(this);
		timetables.register();
		Services services = new Services(this);
		services.register();
		JourneyPlanner planner = new JourneyPlanner(this);
		planner.register();
	}

	/** Adds an endpoint at a path (case-insensitive). */
	void route(String path, Endpoint endpoint)
	{
		routes.put(path.toLowerCase(Locale.ROOT), endpoint);
	}

	private void acceptLoop()
	{
		while (!socket.isClosed())
		{
			try
			{
				final Socket connection = socket.accept();
				workers.execute(new Runnable()
				{
					@Override
					public void run()
					{
						serve(connection);
					}
				});
			}
			catch (SocketException e)
			{
				return; // closed by stop()
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Reads one request from the connection, answers it and closes the connection. */
	private void serve(Socket connection)
	{
		try
		{
			InputStream in = connection.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0)
				return;
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String target = parts.length > 1 ? parts[1] : "/";
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in))
			{
				int colon = line.indexOf(':');
				if (colon > 0)
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
			byte[] body = readBody(in, headers);
			Response response = dispatch(method, target, headers.get("Content-Type"), new String(body, UTF8));
			String reason = response.status == 200 ? "OK" : response.status == 404 ? "Not Found" : "Error";
			String head = "HTTP/1.1 " + response.status + " " + reason + "\r\nContent-Type: " + response.contentType
					+ "\r\nContent-Length: " + response.body.length + "\r\nConnection: close\r\n\r\n";
			OutputStream out = connection.getOutputStream();
			out.write(head.getBytes(ISO_8859_1));
			if (!"HEAD".equals(method))
				out.write(response.body);
			out.flush();
		}
		catch (IOException e)
		{
			// client gone
		}
		finally
		{
			try
			{
				connection.close();
			}
			catch (IOException e)
			{
				// nothing more to do
			}
		}
	}

	/**
	 * The answer to one request; target is the path and query as sent (raw characters such as '|'
	 * accepted).
	 */
	Response dispatch(String method, String target, String contentType, String body)
	{
		try
		{
			int question = target.indexOf('?');
			String path = decode(question < 0 ? target : target.substring(0, question));
			if (path.startsWith("http://") || path.startsWith("https://"))
				path = path.substring(path.indexOf('/', path.indexOf("//") + 2));
			Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			parseQuery(question < 0 ? null : target.substring(question + 1), params);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
				parseQuery(body, params);
			Request request = new Request(method, path, params, body);
			Endpoint endpoint = routes.get(path.toLowerCase(Locale.ROOT));
			if (endpoint == null && path.endsWith("/"))
				endpoint = routes.get(path.substring(0, path.length() - 1).toLowerCase(Locale.ROOT));
			return endpoint == null ? Response.notFound(path) : endpoint.handle(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new Response(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
		}
	}

	/** One line of the request head (ISO-8859-1, without CR LF); null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
		{
			if (c != '\r')
				line.write(c);
		}
		if (c == -1 && line.size() == 0)
			return null;
		return new String(line.toByteArray(), ISO_8859_1);
	}

	/** The body: Content-Length bytes, or the chunks of a chunked body, or nothing. */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding")))
		{
			while (true)
			{
				String sizeLine = readLine(in);
				int size = sizeLine == null ? 0 : Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
				if (size == 0)
				{
					String trailer = readLine(in);
					while (trailer != null && trailer.length() > 0)
						trailer = readLine(in);
					break;
				}
				copy(in, out, size);
				readLine(in);
			}
		}
		else if (headers.containsKey("Content-Length"))
		{
			copy(in, out, Integer.parseInt(headers.get("Content-Length")));
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException
	{
		byte[] buffer = new byte[8192];
		while (size > 0)
		{
			int n = in.read(buffer, 0, Math.min(buffer.length, size));
			if (n == -1)
				break;
			out.write(buffer, 0, n);
			size -= n;
		}
	}

	private static void parseQuery(String query, Map<String, String> params)
	{
		if (query == null || query.length() == 0)
			return;
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (name.length() > 0)
				params.put(name, value);
		}
	}

	private static String decode(String text)
	{
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			return text;
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Reference database                                                                         */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The plist-like version document AppActivity.checkDatabaseUpdate and the download screen
	 * read: key / value pairs in array/dict under the first dict.
	 */
	private Response versionDocument()
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<plist version=\"1.0\">\n"
				+ "<dict>\n"
				+ "\t<key>Networks</key>\n"
				+ "\t<array>\n"
				+ "\t\t<dict>\n"
				+ "\t\t\t<key>NetworkID</key>\n"
				+ "\t\t\t<string>" + DataSet.NETWORK_ID + "</string>\n"
				+ "\t\t\t<key>NetworkFormat</key>\n"
				+ "\t\t\t<string>" + DataSet.NETWORK_FORMAT + "</string>\n"
				+ "\t\t\t<key>NetworkVersion</key>\n"
				+ "\t\t\t<string>" + networkVersion + "</string>\n"
				+ "\t\t\t<key>UpdateDate</key>\n"
				+ "\t\t\t<string>" + String.format(Locale.US, "%tF", new Date()) + "</string>\n"
				+ "\t\t</dict>\n"
				+ "\t</array>\n"
				+ "</dict>\n"
				+ "</plist>\n";
		return Response.xml(xml);
	}

	/** Gzip of the statements filling the reference tables with the published version. */
	private Response fullDatabase() throws IOException
	{
		return Response.bytes("application/gzip", ReferenceSql.gzip(ReferenceSql.fullScript(data)));
	}

	/**
	 * Gzip of the statements from one version to another; parameter version = "1_0-1_1". An
	 * unknown version answers 404 (the app then downloads the whole database).
	 */
	private Response patchDatabase(Request request) throws IOException
	{
		String versions = request.param("version", "");
		int dash = versions.indexOf('-');
		if (dash < 0)
			return Response.notFound("patch " + versions);
		DataSet from = DataSet.forVersion(versions.substring(0, dash).replace('_', '.'));
		DataSet to = DataSet.forVersion(versions.substring(dash + 1).replace('_', '.'));
		if (from == null || to == null)
			return Response.notFound("patch " + versions);
		return Response.bytes("application/gzip", ReferenceSql.gzip(ReferenceSql.patchScript(from, to)));
	}
}
