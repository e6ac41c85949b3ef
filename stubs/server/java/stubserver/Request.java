// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): one command's request
// as the app sends it.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * One command's request: the JSON body (absent keys read as "" or the default; numbers and
 * numeric strings are interchangeable), or for a GET the query parameters as its keys, and the
 * base URL the server was reached on. A multipart upload (protocol.md 1.3) gives its JSON in the
 * part "data" and its one file in the part "file0".
 */
public class Request
{
	protected JSONObject m_body;
	protected String m_base;
	/** Bytes of the uploaded file; null when the request carries none. */
	protected byte[] m_file;

	public Request(HttpExchange ex, byte[] body) throws JSONException
	{
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.length() == 0)
		{
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		m_base = "http://" + host + "/mobile-api";
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("multipart/form-data;\\s*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		m_body = parse(m.find() ? multipart(body, m.group(1)) : new String(body, StandardCharsets.UTF_8).trim());
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			m_body.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
				keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
	}

	/**
	 * Keeps the part "file0" in m_file and gives the text of the part "data" ("" when none).
	 */
	protected String multipart(byte[] body, String boundary)
	{
		// ISO-8859-1 maps every byte to one char, so the parts can be cut as text and turned back.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "\r\n--" + boundary;
		String data = "";
		int start = all.indexOf("--" + boundary);
		while (start >= 0)
		{
			int headers = start + delimiter.length() - 2;
			int content = all.indexOf("\r\n\r\n", headers);
			int end = all.indexOf(delimiter, headers);
			if (content < 0 || end < 0 || content > end)
			{
				break;
			}
			String head = all.substring(headers, content);
			byte[] part = all.substring(content + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("name=\"data\""))
			{
				data = new String(part, StandardCharsets.UTF_8).trim();
			}
			else if (head.contains("name=\"file0\""))
			{
				m_file = part;
			}
			start = end + 2;
		}
		return data;
	}

	/** The uploaded file's bytes; null when none was sent. */
	public byte[] file()
	{
		return m_file;
	}

	protected static JSONObject parse(String text)
	{
		if (text.length() > 0)
		{
			try
			{
				return new JSONObject(text);
			}
			catch (JSONException e)
			{
				System.err.println("karaoke-server: body is not a JSON object: " + text);
			}
		}
		return new JSONObject();
	}

	public boolean has(String key)
	{
		return !m_body.isNull(key);
	}

	/**
	 * The value as text; "" when absent or null. Whole numbers lose any ".0".
	 */
	public String str(String key)
	{
		Object value = m_body.opt(key);
		if (value == null || value == JSONObject.NULL)
		{
			return "";
		}
		if (value instanceof Number)
		{
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d))
			{
				return Long.toString(((Number) value).longValue());
			}
		}
		return value.toString();
	}

	/**
	 * The value as an int (JSON number or numeric text); def when absent or not a number.
	 */
	public int num(String key, int def)
	{
		try
		{
			return (int) Double.parseDouble(str(key).trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * Absolute URL of a stored file ("pic/u1.png"); "" for none, an absolute URL stays as it is.
	 */
	public String url(String rel)
	{
		if (rel == null || rel.length() == 0 || rel.startsWith("http://"))
		{
			return rel == null ? "" : rel;
		}
		return m_base + "/" + KaraokeServer.FILES + rel;
	}

	/**
	 * The files/ path of a URL this server gave out (on whatever host), so that it is stored
	 * independent of the host; any other text stays as it is.
	 */
	public static String rel(String url)
	{
		String mark = KaraokeServer.PREFIX + KaraokeServer.FILES;
		int at = url.indexOf(mark);
		return url.startsWith("http://") && at >= 0 ? url.substring(at + mark.length()) : url;
	}
}
