// Stand-in for the app's backend, which can't be had: a small working replacement written from the
// app's calls (see the project's inventory/protocol.md). It keeps its state in memory, loaded from the
// seed files in stubs/server/data at start, and listens on 127.0.0.1 only.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP side: every command is a POST to /mobile-api/&lt;uri&gt; (or a GET with a query string,
 * as the ring-back tone order) answered with HTTP 200 and a JSON reply (errors go in "result"), and
 * the files the replies point to are served by GET from /mobile-api/files/&lt;path&gt;. Commands are
 * the methods marked with @Command of the command classes listed in start(), one class an area of
 * the protocol.
 */
public class KaraokeServer
{
	public static final String PREFIX = "/mobile-api/";
	public static final String FILES = "files/";

	protected File m_dataDir;
	protected HttpServer m_http;
	protected ExecutorService m_executor;
	protected Store m_store;
	/** Command URI to the method that answers it and the object that holds the method. */
	protected HashMap<String, Method> m_table;
	protected HashMap<String, Object> m_handlers;

	public KaraokeServer(File dataDir)
	{
		m_dataDir = dataDir;
	}

	/**
	 * Loads the seed data afresh and listens on 127.0.0.1:port (0 = any free port).
	 */
	public void start(int port) throws IOException
	{
		m_store = new Store(m_dataDir);
		m_table = new HashMap<String, Method>();
		m_handlers = new HashMap<String, Object>();
		for (Object handler : new Object[] { new Commands(m_store), new UserCommands(m_store), new WorksCommands(m_store),
			new ChallengeCommands(m_store), new MusicCommands(m_store) })
		{
			for (Method method : handler.getClass().getMethods())
			{
				Command command = method.getAnnotation(Command.class);
				if (command != null)
				{
					m_table.put(command.value(), method);
					m_handlers.put(command.value(), handler);
				}
			}
		}
		m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_http.createContext(PREFIX, this::handle);
		m_executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "karaoke-server");
			thread.setDaemon(true);
			return thread;
		});
		m_http.setExecutor(m_executor);
		m_http.start();
	}

	public int getPort()
	{
		return m_http.getAddress().getPort();
	}

	/**
	 * What the server keeps, for a look at what the app has stored.
	 */
	public Store getStore()
	{
		return m_store;
	}

	public void stop()
	{
		if (m_http != null)
		{
			m_http.stop(0);
			m_executor.shutdownNow();
			m_store.deleteUploads();
			m_http = null;
		}
	}

	/**
	 * Runs the command named uri on req: its JSON reply, or the text for a command that answers
	 * text; null when no such command exists.
	 */
	public Object call(String uri, Request req) throws Exception
	{
		Method method = m_table.get(uri);
		if (method == null)
		{
			return null;
		}
		try
		{
			return method.invoke(m_handlers.get(uri), req);
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
	}

	protected void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			if (path.startsWith(FILES))
			{
				serveFile(ex, path.substring(FILES.length()));
				return;
			}
			Request req = new Request(ex, readAll(ex.getRequestBody()));
			Object reply;
			try
			{
				synchronized (m_store)
				{
					reply = call(path, req);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				reply = new JSONObject().put("result", 0xFF);
			}
			if (reply == null)
			{
				send(ex, 404, "text/plain", ("no command " + path).getBytes(StandardCharsets.US_ASCII));
				return;
			}
			if (reply instanceof String)
			{
				send(ex, 200, "text/xml; charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=UTF-8", ascii(reply.toString()).getBytes(StandardCharsets.US_ASCII));
		}
		catch (Exception e)
		{
			// e.g. the client hung up half-way
			System.err.println("karaoke-server: " + e);
		}
		finally
		{
			ex.close();
		}
	}

	/**
	 * Compact JSON with every non-ASCII character written as a backslash-u escape, so the app's
	 * default-charset reader decodes it right.
	 */
	public static String ascii(String json)
	{
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++)
		{
			char c = json.charAt(i);
			if (c < 0x80)
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * GET or HEAD of a stored file, with "Range: bytes=a-b" answered by 206. A GET of the whole
	 * file counts as one fetch of its path.
	 */
	protected void serveFile(HttpExchange ex, String rel) throws IOException
	{
		File file = m_store.file(rel);
		if (file == null || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())))
		{
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		long size = file.length();
		long from = 0;
		long to = size - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0))
		{
			if (m.group(1).length() == 0)
			{
				from = Math.max(0, size - Long.parseLong(m.group(2)));
			}
			else
			{
				from = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0)
				{
					to = Math.min(to, Long.parseLong(m.group(2)));
				}
			}
			if (from > to)
			{
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		if ("GET".equals(ex.getRequestMethod()) && from == 0 && to == size - 1)
		{
			synchronized (m_store)
			{
				m_store.m_fetches.merge(rel, 1, Integer::sum);
			}
		}
		long length = to - from + 1;
		ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(ex.getRequestMethod()))
		{
			ex.getResponseHeaders().set("Content-Length", Long.toString(length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody())
		{
			in.seek(from);
			byte[] buffer = new byte[8192];
			while (length > 0)
			{
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
				if (n < 0)
				{
					break;
				}
				out.write(buffer, 0, n);
				length -= n;
			}
		}
	}

	protected static String contentType(String name)
	{
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext)
		{
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "wav":
			return "audio/wav";
		case "mp3":
			return "audio/mpeg";
		case "mp4":
			return "video/mp4";
		case "ksc":
		case "txt":
			return "text/plain; charset=UTF-8";
		case "zip":
			return "application/zip";
		default:
			return "application/octet-stream";
		}
	}

	protected static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
		{
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	protected static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			bos.write(buffer, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * Standalone run: args = port, data dir (defaults 5678 and stubs/server/data).
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5678;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		KaraokeServer server = new KaraokeServer(dataDir);
		server.start(port);
		System.out.println("karaoke-server on http://127.0.0.1:" + server.getPort() + "/mobile-api");
	}
}
