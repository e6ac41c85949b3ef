// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): one command's request
// as the app sends it.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * One command's request: the JSON body (absent keys read as "" or the default; numbers and
 * numeric strings are interchangeable), or for a GET the query parameters as its keys, and the
 * base URL the server was reached on.
 */
public class Request
{
	protected JSONObject m_body;
	protected String m_base;

	public Request(HttpExchange ex, byte[] body) throws JSONException
	{
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.length() == 0)
		{
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		m_base = "http://" + host + "/mobile-api";
		m_body = parse(new String(body, StandardCharsets.UTF_8).trim());
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			m_body.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
				keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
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
}
