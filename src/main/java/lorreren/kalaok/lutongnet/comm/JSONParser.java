package lorreren.kalaok.lutongnet.comm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills reply objects from the server's JSON. Each key is spelled exactly as a public field of the
 * reply class (result, m_user_info, m_pageResponse, ...); nested objects and lists follow the same
 * rule.
 */
public class JSONParser
{
	/**
	 * Fills the public fields of rsp in place. A key that is absent or null keeps the field's
	 * default, and a value of the wrong type skips only that field. Returns 0 on success, -1 when
	 * json is null, empty, not JSON or not an object.
	 */
	public static int parse(String json, Object rsp)
	{
		if (json == null || rsp == null)
		{
			return -1;
		}
		try
		{
			fill(new JSONObject(json), rsp);
			return 0;
		}
		catch (JSONException e)
		{
			return -1;
		}
	}

	/**
	 * Returns the int of key "result" of a ring-back order reply (1 = ordered), 0 when the key is
	 * absent, -1 when json is null or not a JSON object.
	 */
	public static int parseOrderMusic(String json)
	{
		if (json == null)
		{
			return -1;
		}
		try
		{
			return new JSONObject(json).optInt("result", 0);
		}
		catch (JSONException e)
		{
			return -1;
		}
	}

	private static void fill(JSONObject obj, Object target)
	{
		for (Field field : target.getClass().getFields())
		{
			int modifiers = field.getModifiers();
			String name = field.getName();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || obj.isNull(name))
			{
				continue;
			}
			try
			{
				Object value = convert(obj.get(name), field.getGenericType());
				if (value != null)
				{
					field.set(target, value);
				}
			}
			catch (Exception e)
			{
				// 类型不符的字段保持原值
			}
		}
	}

	/**
	 * Turns a JSON value into a value of type; null when it does not fit.
	 */
	private static Object convert(Object value, Type type) throws Exception
	{
		if (type == int.class)
		{
			if (value instanceof Number)
			{
				return ((Number) value).intValue();
			}
			if (value instanceof String)
			{
				return Integer.valueOf(((String) value).trim());
			}
			return null;
		}
		if (type == String.class)
		{
			if (value instanceof String)
			{
				return value;
			}
			if (value instanceof Number)
			{
				// 整数不带 ".0"
				double d = ((Number) value).doubleValue();
				if (d == Math.floor(d) && Math.abs(d) < 1e18)
				{
					return Long.toString(((Number) value).longValue());
				}
				return value.toString();
			}
			return null;
		}
		if (type instanceof ParameterizedType)
		{
			ParameterizedType pt = (ParameterizedType) type;
			if (pt.getRawType() != ArrayList.class || !(value instanceof JSONArray))
			{
				return null;
			}
			Type itemType = pt.getActualTypeArguments()[0];
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
			{
				if (array.isNull(i))
				{
					continue;
				}
				Object item = convert(array.get(i), itemType);
				if (item != null)
				{
					list.add(item);
				}
			}
			return list;
		}
		if (type instanceof Class && value instanceof JSONObject)
		{
			// 嵌套的模型对象
			Object model = ((Class<?>) type).getDeclaredConstructor().newInstance();
			fill((JSONObject) value, model);
			return model;
		}
		return null;
	}
}
