// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): the music catalogue
// commands (songs, MVs, singers, topics, ring-back tones), each written from the app's calls and
// answered from catalog.json and what the Store counts.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue area (music/..., imusic/...). A song is "mp3" (accompaniment, original, lyrics) or
 * "mv" (a video); each of its files is served under a name of its own (FILES) that stands for the
 * stored file catalog.json names, so that songs may share one tone. A song's popularity is the
 * works recorded on it plus the whole-file GETs of its accompaniment or video (seeded by its
 * "fetches"); its age is its "hours_ago" (date added). Matching a key: a name that contains it or
 * pinyin initials ("spell") that start with it; "" matches everything.
 */
public class MusicCommands
{
	/** Song field of catalog.json and the path the file is served under, by media code. */
	protected static final String[][] FILES = { { "accompaniment", "song/%s_acc.mp3" },
		{ "original", "song/%s_ori.mp3" }, { "lyrics", "song/%s.ksc" }, { "video", "mv/%s.mp4" } };
	/** HotBoardActivity's charts (codes "mp3_..."): the ten newest and the ten most popular. */
	protected static final int CHART_SIZE = 10;
	protected static final List<String> SINGER_TYPES = Arrays.asList("male", "female", "group");

	protected Store m_store;
	protected ArrayList<JSONObject> m_songs = new ArrayList<JSONObject>();
	protected ArrayList<JSONObject> m_singers = new ArrayList<JSONObject>();
	protected HashMap<String, JSONObject> m_singerById = new HashMap<String, JSONObject>();

	/**
	 * Reads the catalogue of the Store, gives each song's files their served names and seeds the
	 * fetch counts.
	 */
	public MusicCommands(Store store) throws IOException
	{
		m_store = store;
		try
		{
			JSONArray singers = store.m_catalog.getJSONArray("singers");
			for (int i = 0; i < singers.length(); i++)
			{
				m_singers.add(singers.getJSONObject(i));
				m_singerById.put(singers.getJSONObject(i).getString("id"), singers.getJSONObject(i));
			}
			JSONArray songs = store.m_catalog.getJSONArray("songs");
			for (int i = 0; i < songs.length(); i++)
			{
				JSONObject song = songs.getJSONObject(i);
				m_songs.add(song);
				for (String[] file : FILES)
				{
					if (path(song, file[0]) != null)
					{
						store.m_aliases.put(path(song, file[0]), song.getString(file[0]));
					}
				}
				store.m_fetches.put(countedPath(song), song.optInt("fetches", 0));
			}
		}
		catch (JSONException e)
		{
			throw new IOException("bad catalog", e);
		}
	}

	/** The path a song's file (a FILES field) is served under; null when the song has none. */
	protected static String path(JSONObject song, String field)
	{
		for (String[] file : FILES)
		{
			if (file[0].equals(field) && song.optString(field).length() > 0)
			{
				return String.format(file[1], song.optString("code"));
			}
		}
		return null;
	}

	/** The file whose whole-file GETs count for the song: its video, else its accompaniment. */
	protected static String countedPath(JSONObject song)
	{
		String video = path(song, "video");
		return video != null ? video : path(song, "accompaniment");
	}

	protected int popularity(JSONObject song)
	{
		int works = 0;
		for (Store.Work w : m_store.m_works.values())
		{
			if (w.m_media_code.equals(song.optString("code")))
			{
				works++;
			}
		}
		return works + m_store.m_fetches.getOrDefault(countedPath(song), 0);
	}

	protected static boolean matches(JSONObject item, String key)
	{
		return item.optString("name").contains(key) || item.optString("spell").startsWith(key.toLowerCase());
	}

	protected JSONObject singer(JSONObject song)
	{
		return m_singerById.get(song.optString("singer_id"));
	}

	/** Songs in the format ("" = any) by the singer (null = any), in catalogue order. */
	protected List<JSONObject> songs(String format, String singerId)
	{
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject song : m_songs)
		{
			if ((format.length() == 0 || format.equals(song.optString("format")))
				&& (singerId == null || singerId.equals(song.optString("singer_id"))))
			{
				list.add(song);
			}
		}
		return list;
	}

	/** Singers matching key that have songs in the format, in catalogue order. */
	protected List<JSONObject> singers(String format, String key)
	{
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject singer : m_singers)
		{
			if (matches(singer, key) && !songs(format, singer.optString("id")).isEmpty())
			{
				list.add(singer);
			}
		}
		return list;
	}

	/** Keeps the songs whose own name (byName) or whose singer (bySinger) matches key. */
	protected void keepMatching(List<JSONObject> songs, String key, boolean byName, boolean bySinger)
	{
		songs.removeIf(song -> !(byName && matches(song, key) || bySinger && matches(singer(song), key)));
	}

	/** The topic of any topic class with that code, or null. */
	protected JSONObject topic(String code) throws JSONException
	{
		JSONArray classes = m_store.m_catalog.getJSONArray("topic_classes");
		for (int i = 0; i < classes.length(); i++)
		{
			JSONArray topics = classes.getJSONObject(i).getJSONArray("topics");
			for (int k = 0; k < topics.length(); k++)
			{
				if (topics.getJSONObject(k).getString("code").equals(code))
				{
					return topics.getJSONObject(k);
				}
			}
		}
		return null;
	}

	/** SongMediaInfo; m_status left out (client-side download state). */
	protected JSONObject songMediaInfo(JSONObject song, Request req) throws JSONException
	{
		String stereo = path(song, "original");
		return new JSONObject()
			.put("m_media_code", song.getString("code"))
			.put("m_media_name", song.getString("name"))
			.put("m_singer_name", singer(song).getString("name"))
			.put("m_percent", 0)
			.put("m_single_media_url", req.url(path(song, "accompaniment")))
			.put("m_stero_media_url", req.url(stereo != null ? stereo : path(song, "video")))
			.put("m_song_word_url", req.url(path(song, "lyrics")))
			.put("m_song_thumb_url", req.url(song.optString("thumb")))
			.put("m_fee_value", song.optInt("fee", 0));
	}

	/** A reply with the page of songs asked for under m_song_list, its page as m_page_response. */
	protected JSONObject songPage(Request req, List<JSONObject> songs) throws JSONException
	{
		JSONObject reply = Replies.result(0);
		JSONArray list = new JSONArray();
		for (JSONObject song : new Replies(m_store, req).page(songs, 20, reply, "m_page_response"))
		{
			list.put(songMediaInfo(song, req));
		}
		return reply.put("m_song_list", list);
	}

	/**
	 * QuerySongListResponsePackage, songs in the format. topic_code "mp3_new_song" / "new_song":
	 * newest first; "mp3_hot_song" / "hot_song": most popular first, then newest; the "mp3_" charts
	 * hold the first CHART_SIZE only. A topic code: that topic's songs. Any other code (a name the
	 * spell search found): songs whose name or singer matches it.
	 */
	@Command("music/query_list")
	public JSONObject queryList(Request req) throws JSONException
	{
		String code = req.str("topic_code");
		List<JSONObject> songs = songs(req.str("format"), null);
		Comparator<JSONObject> newest = Comparator.comparingDouble(song -> song.optDouble("hours_ago", 0));
		JSONObject topic = topic(code);
		if ("mp3_new_song".equals(code) || "new_song".equals(code))
		{
			songs.sort(newest);
		}
		else if ("mp3_hot_song".equals(code) || "hot_song".equals(code))
		{
			songs.sort(Comparator.comparingInt((JSONObject song) -> -popularity(song)).thenComparing(newest));
		}
		else if (topic != null)
		{
			HashSet<String> codes = new HashSet<String>();
			for (int i = 0; i < topic.getJSONArray("songs").length(); i++)
			{
				codes.add(topic.getJSONArray("songs").getString(i));
			}
			songs.removeIf(song -> !codes.contains(song.optString("code")));
		}
		else
		{
			keepMatching(songs, code, true, true);
		}
		if (code.startsWith("mp3_"))
		{
			songs = songs.subList(0, Math.min(CHART_SIZE, songs.size()));
		}
		return songPage(req, songs);
	}

	/** QuerySongInfoResponsePackage for media_code (mp3 or mv); 1 when unknown. */
	@Command("music/query_list_from_id")
	public JSONObject queryListFromId(Request req) throws JSONException
	{
		JSONObject song = m_store.m_songs.get(req.str("media_code"));
		if (song == null)
		{
			return Replies.result(1);
		}
		return Replies.result(0).put("m_song_info", songMediaInfo(song, req));
	}

	/**
	 * SpellSearhGeneralResponsePackage: the singers with songs in the format that match spell_key,
	 * then the songs in the format that match it.
	 */
	@Command("music/search_general")
	public JSONObject searchGeneral(Request req) throws JSONException
	{
		String key = req.str("spell_key").trim();
		String format = req.str("format");
		ArrayList<JSONObject> results = new ArrayList<JSONObject>();
		for (JSONObject singer : singers(format, key))
		{
			results.add(new JSONObject().put("m_id", singer.getString("id")).put("m_name", singer.getString("name"))
				.put("m_type", "singer"));
		}
		List<JSONObject> songs = songs(format, null);
		keepMatching(songs, key, true, false);
		for (JSONObject song : songs)
		{
			results.add(new JSONObject().put("m_id", song.getString("code")).put("m_name", song.getString("name"))
				.put("m_type", "song"));
		}
		JSONObject reply = Replies.result(0);
		return reply.put("m_spell_value_list", new JSONArray(new Replies(m_store, req).page(results, 10, reply,
			"m_page_response")));
	}

	/**
	 * QuerySingerListResponsePackage: singers of the type (male, female, group; any other = all)
	 * that have songs in the format and match spell_key (a letter of the soft keyboard is an
	 * initial).
	 */
	@Command("music/search_singer")
	public JSONObject searchSinger(Request req) throws JSONException
	{
		String type = req.str("type");
		List<JSONObject> singers = singers(req.str("format"), req.str("spell_key").trim());
		if (SINGER_TYPES.contains(type))
		{
			singers.removeIf(singer -> !type.equals(singer.optString("type")));
		}
		JSONObject reply = Replies.result(0);
		JSONArray list = new JSONArray();
		for (JSONObject singer : new Replies(m_store, req).page(singers, 24, reply, "m_page_response"))
		{
			list.put(new JSONObject()
				.put("m_singer_id", singer.getString("id"))
				.put("m_singer_name", singer.getString("name"))
				.put("m_singer_picture", req.url(singer.optString("picture")))
				.put("m_singer_desc", singer.optString("desc")));
		}
		return reply.put("m_singer_info_list", list);
	}

	/**
	 * Songs in the format matching spell_key by their name (type "1"), their singer (type "2") or
	 * either (any other type); under m_song_list, which SongListActivity reads.
	 */
	@Command("music/search_song")
	public JSONObject searchSong(Request req) throws JSONException
	{
		String type = req.str("type");
		List<JSONObject> songs = songs(req.str("format"), null);
		keepMatching(songs, req.str("spell_key").trim(), !"2".equals(type), !"1".equals(type));
		return songPage(req, songs);
	}

	/** QuerySingerSongListResponsePackage: the singer's songs in the format. */
	@Command("music/get_song_from_singer")
	public JSONObject getSongFromSinger(Request req) throws JSONException
	{
		return songPage(req, songs(req.str("format"), req.str("singer_id")));
	}

	/** QueryAllTopicListResponsePackage: every topic class of the format with all its topics. */
	@Command("music/query_all_topic")
	public JSONObject queryAllTopic(Request req) throws JSONException
	{
		JSONArray classes = m_store.m_catalog.getJSONArray("topic_classes");
		JSONArray nodes = new JSONArray();
		for (int i = 0; i < classes.length(); i++)
		{
			JSONObject topicClass = classes.getJSONObject(i);
			if (!topicClass.getString("format").equals(req.str("format")))
			{
				continue;
			}
			JSONArray topics = new JSONArray();
			for (int k = 0; k < topicClass.getJSONArray("topics").length(); k++)
			{
				JSONObject topic = topicClass.getJSONArray("topics").getJSONObject(k);
				topics.put(new JSONObject()
					.put("m_topic_code", topic.getString("code"))
					.put("m_topic_name", topic.getString("name"))
					.put("m_topic_picture", req.url(topic.optString("picture")))
					.put("m_topic_desc", topic.optString("desc"))
					.put("m_topic_detail", topic.optString("detail")));
			}
			nodes.put(new JSONObject()
				.put("m_topic_class_title", topicClass.getString("title"))
				.put("m_topic_class", topicClass.getString("class"))
				.put("m_topic_info_list", topics));
		}
		return Replies.result(0).put("m_topic_class_node_list", nodes);
	}

	/**
	 * QueryRingIDResponsePackage: the ring id of the song (mp3 or mv) named song_name by the singer
	 * named singer_name; 1 when there is no such song or it has no ring-back tone.
	 */
	@Command("imusic/find_ring_by_music_name")
	public JSONObject findRingByMusicName(Request req) throws JSONException
	{
		for (JSONObject song : m_songs)
		{
			if (song.getString("name").equals(req.str("song_name"))
				&& singer(song).getString("name").equals(req.str("singer_name"))
				&& song.optString("ring_id").length() > 0)
			{
				return Replies.result(0).put("m_ringID", song.getString("ring_id"));
			}
		}
		return Replies.result(1);
	}

	/**
	 * The carrier's ring-back tone order (CommonTools.getOrderByImsi: a GET with ring_id, type, imsi,
	 * count). It is billing, so the stand-in never orders: result 0, which JSONParser.parseOrderMusic
	 * hands on and MvShowPlayMvActivity shows as not set (1 would be ordered).
	 */
	@Command("imusic/order_ring")
	public JSONObject orderRing(Request req) throws JSONException
	{
		return Replies.result(0);
	}
}
