// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): what the server keeps,
// in memory, loaded from the seed files in stubs/server/data.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's state, in memory: users, bindings, follows, pictures, works with their listens and
 * encouragements, comments with replies, shares, challenges with their votes, suggestions; and the
 * read-only catalog, version, rules and IMSI table. Seed times are ages ("hours_ago") taken back
 * from the moment of loading. Uploaded files go to a temporary folder made here and served beside
 * the seed files. Callers hold the lock on the Store (KaraokeServer does, around every command).
 * The collections are public: a test may add rows before the app starts.
 */
public class Store
{
	public static final long HOUR = 3600000L;
	public static final long WEEK = 7 * 24 * HOUR;

	public static class User
	{
		public String m_id, m_name, m_pwd, m_nick, m_sex, m_logo, m_birth, m_city, m_sign, m_private_dir;
	}

	public static class Binding
	{
		public String m_type, m_uu_id, m_user_id, m_token;
	}

	public static class Follow
	{
		public String m_user_id, m_follow_user_id;
		public long m_time;
	}

	public static class Encourage
	{
		public String m_user_id;
		public int m_type;
		public long m_time;
	}

	public static class Work
	{
		public String m_id, m_user_id, m_name, m_media_code, m_file, m_local_id;
		public long m_time;
		public int m_is_open;
		/** Times of the listens, one entry each. */
		public ArrayList<Long> m_listens = new ArrayList<Long>();
		public ArrayList<Encourage> m_encourages = new ArrayList<Encourage>();
	}

	public static class Reply
	{
		public String m_id, m_user_id, m_text;
		public long m_time;
	}

	public static class Comment
	{
		public String m_id, m_works_id, m_user_id, m_text;
		public long m_time;
		public ArrayList<Reply> m_replies = new ArrayList<Reply>();
	}

	/** A user's picture; m_type "head" or "background", m_file a files/ path. */
	public static class Picture
	{
		public String m_id, m_user_id, m_type, m_file;
	}

	/** A share link code (md5) one user made for a work. */
	public static class Share
	{
		public String m_md5, m_user_id, m_works_id;
	}

	public static class Vote
	{
		public String m_user_id, m_works_id;
	}

	/** A one-to-one challenge: the launcher's work against the opponent's, open until m_end. */
	public static class Challenge
	{
		public String m_id, m_name, m_user_id, m_works_id, m_opponent_user_id, m_opponent_works_id;
		public long m_start, m_end;
		public ArrayList<Vote> m_votes = new ArrayList<Vote>();
	}

	public static class Suggestion
	{
		public String m_id, m_user_id, m_version_code, m_content, m_platform, m_answer;
		public long m_time;
		public boolean m_delivered;
	}

	public long m_loaded = System.currentTimeMillis();
	protected File m_filesDir;
	/** Uploaded files (works, pictures), under the same files/ paths as the seed files. */
	protected File m_uploadDir;
	protected int m_nextId = 100;

	public LinkedHashMap<String, User> m_users = new LinkedHashMap<String, User>();
	public ArrayList<Binding> m_bindings = new ArrayList<Binding>();
	public ArrayList<Follow> m_follows = new ArrayList<Follow>();
	public LinkedHashMap<String, Work> m_works = new LinkedHashMap<String, Work>();
	public ArrayList<Comment> m_comments = new ArrayList<Comment>();
	public ArrayList<Suggestion> m_suggestions = new ArrayList<Suggestion>();
	public ArrayList<Picture> m_pictures = new ArrayList<Picture>();
	public ArrayList<Share> m_shares = new ArrayList<Share>();
	public ArrayList<Challenge> m_challenges = new ArrayList<Challenge>();
	/** IMSI to phone number (without country code), the carrier lookup's table. */
	public HashMap<String, String> m_phone_numbers = new HashMap<String, String>();

	/**
	 * Whole-file GETs of each files/ path, counted by KaraokeServer (and seeded by MusicCommands);
	 * served paths that stand for another stored file (a song's own name for a shared tone).
	 */
	public HashMap<String, Integer> m_fetches = new HashMap<String, Integer>();
	public HashMap<String, String> m_aliases = new HashMap<String, String>();

	/** catalog.json as loaded, and its songs (mp3 and mv) by media code. */
	public JSONObject m_catalog;
	public HashMap<String, JSONObject> m_songs = new HashMap<String, JSONObject>();
	public JSONObject m_version;
	public JSONObject m_rules;

	public Store(File dataDir) throws IOException
	{
		m_filesDir = new File(dataDir, "files");
		m_uploadDir = Files.createTempDirectory("karaoke-uploads").toFile();
		try
		{
			loadUsers(read(dataDir, "users.json"));
			loadWorks(read(dataDir, "works.json"));
			loadChallenges(read(dataDir, "challenges.json"));
			loadSuggestions(read(dataDir, "messages.json"));
			m_catalog = read(dataDir, "catalog.json");
			JSONArray songs = m_catalog.getJSONArray("songs");
			for (int i = 0; i < songs.length(); i++)
			{
				m_songs.put(songs.getJSONObject(i).getString("code"), songs.getJSONObject(i));
			}
			m_version = read(dataDir, "version.json");
			m_rules = read(dataDir, "rules.json");
		}
		catch (JSONException e)
		{
			throw new IOException("bad seed data in " + dataDir, e);
		}
	}

	protected static JSONObject read(File dir, String name) throws IOException, JSONException
	{
		return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	protected long ago(JSONObject o)
	{
		return m_loaded - (long) (o.optDouble("hours_ago", 0) * HOUR);
	}

	protected void loadUsers(JSONObject data) throws JSONException
	{
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
		{
			JSONObject o = users.getJSONObject(i);
			User u = new User();
			u.m_id = o.getString("id");
			u.m_name = o.getString("user_name");
			u.m_pwd = o.getString("pwd");
			u.m_nick = o.optString("nick");
			u.m_sex = o.optString("sex");
			u.m_logo = o.optString("logo");
			u.m_birth = o.optString("birth");
			u.m_city = o.optString("city");
			u.m_sign = o.optString("sign");
			u.m_private_dir = o.optString("private_dir");
			m_users.put(u.m_id, u);
		}
		JSONArray bindings = data.getJSONArray("bindings");
		for (int i = 0; i < bindings.length(); i++)
		{
			JSONObject o = bindings.getJSONObject(i);
			Binding b = new Binding();
			b.m_type = o.getString("type");
			b.m_uu_id = o.getString("uu_id");
			b.m_user_id = o.getString("user_id");
			b.m_token = o.getString("request_token");
			m_bindings.add(b);
		}
		JSONArray follows = data.getJSONArray("follows");
		for (int i = 0; i < follows.length(); i++)
		{
			JSONObject o = follows.getJSONObject(i);
			Follow f = new Follow();
			f.m_user_id = o.getString("user_id");
			f.m_follow_user_id = o.getString("follow_user_id");
			f.m_time = ago(o);
			m_follows.add(f);
		}
		JSONArray pictures = data.getJSONArray("pictures");
		for (int i = 0; i < pictures.length(); i++)
		{
			JSONObject o = pictures.getJSONObject(i);
			Picture p = new Picture();
			p.m_id = o.getString("id");
			p.m_user_id = o.getString("user_id");
			p.m_type = o.getString("type");
			p.m_file = o.getString("file");
			m_pictures.add(p);
		}
		JSONArray phones = data.getJSONArray("imsi");
		for (int i = 0; i < phones.length(); i++)
		{
			m_phone_numbers.put(phones.getJSONObject(i).getString("imsi"), phones.getJSONObject(i).getString("phone_number"));
		}
	}

	/** A challenge starts "hours_ago" and lasts "duration" hours. */
	protected void loadChallenges(JSONObject data) throws JSONException
	{
		JSONArray challenges = data.getJSONArray("challenges");
		for (int i = 0; i < challenges.length(); i++)
		{
			JSONObject o = challenges.getJSONObject(i);
			Challenge c = new Challenge();
			c.m_id = o.getString("id");
			c.m_name = o.getString("name");
			c.m_user_id = o.getString("user_id");
			c.m_works_id = o.getString("works_id");
			c.m_opponent_user_id = o.getString("opponent_user_id");
			c.m_opponent_works_id = o.getString("opponent_works_id");
			c.m_start = ago(o);
			c.m_end = c.m_start + o.getInt("duration") * HOUR;
			JSONArray votes = o.getJSONArray("votes");
			for (int k = 0; k < votes.length(); k++)
			{
				Vote v = new Vote();
				v.m_user_id = votes.getJSONObject(k).getString("user_id");
				v.m_works_id = votes.getJSONObject(k).getString("works_id");
				c.m_votes.add(v);
			}
			m_challenges.add(c);
		}
	}

	/**
	 * A work's "listens" count becomes that many listens spread evenly between its upload and now.
	 */
	protected void loadWorks(JSONObject data) throws JSONException
	{
		JSONArray works = data.getJSONArray("works");
		for (int i = 0; i < works.length(); i++)
		{
			JSONObject o = works.getJSONObject(i);
			Work w = new Work();
			w.m_id = o.getString("id");
			w.m_user_id = o.getString("user_id");
			w.m_name = o.getString("name");
			w.m_media_code = o.getString("media_code");
			w.m_file = o.getString("file");
			w.m_time = ago(o);
			w.m_local_id = Long.toString(w.m_time - 2 * 60000L);
			w.m_is_open = o.optInt("is_open", 1);
			int listens = o.optInt("listens", 0);
			for (int k = 1; k <= listens; k++)
			{
				w.m_listens.add(w.m_time + (m_loaded - w.m_time) * k / (listens + 1));
			}
			JSONArray encourages = o.getJSONArray("encourages");
			for (int k = 0; k < encourages.length(); k++)
			{
				Encourage e = new Encourage();
				e.m_user_id = encourages.getJSONObject(k).getString("user_id");
				e.m_type = encourages.getJSONObject(k).getInt("type");
				e.m_time = w.m_time + (m_loaded - w.m_time) * (k + 1) / (encourages.length() + 1);
				w.m_encourages.add(e);
			}
			m_works.put(w.m_id, w);
		}
		JSONArray comments = data.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++)
		{
			JSONObject o = comments.getJSONObject(i);
			Comment c = new Comment();
			c.m_id = o.getString("id");
			c.m_works_id = o.getString("works_id");
			c.m_user_id = o.getString("user_id");
			c.m_text = o.getString("text");
			c.m_time = ago(o);
			JSONArray replies = o.getJSONArray("replies");
			for (int k = 0; k < replies.length(); k++)
			{
				JSONObject r = replies.getJSONObject(k);
				Reply reply = new Reply();
				reply.m_id = r.getString("id");
				reply.m_user_id = r.getString("user_id");
				reply.m_text = r.getString("text");
				reply.m_time = ago(r);
				c.m_replies.add(reply);
			}
			m_comments.add(c);
		}
	}

	protected void loadSuggestions(JSONObject data) throws JSONException
	{
		JSONArray suggestions = data.getJSONArray("suggestions");
		for (int i = 0; i < suggestions.length(); i++)
		{
			JSONObject o = suggestions.getJSONObject(i);
			Suggestion s = new Suggestion();
			s.m_id = o.getString("id");
			s.m_user_id = o.getString("user_id");
			s.m_version_code = o.optString("version_code");
			s.m_content = o.getString("content");
			s.m_platform = o.optString("platform");
			s.m_answer = o.optString("answer");
			s.m_time = ago(o);
			m_suggestions.add(s);
		}
	}

	/**
	 * A new id with the prefix given ("w", "c", ...), unused by any seed.
	 */
	public String newId(String prefix)
	{
		return prefix + (m_nextId++);
	}

	/**
	 * The stored file for a files/ path (or the file its alias names), seed or uploaded, or null
	 * when there is none (or the path leaves the folders).
	 */
	public File file(String rel) throws IOException
	{
		rel = m_aliases.getOrDefault(rel, rel);
		for (File dir : new File[] { m_filesDir, m_uploadDir })
		{
			File file = new File(dir, rel);
			if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) && file.isFile())
			{
				return file;
			}
		}
		return null;
	}

	/** Keeps an uploaded file under the files/ path rel ("works/w100.mp3"). */
	public void saveUpload(String rel, byte[] bytes) throws IOException
	{
		File file = new File(m_uploadDir, rel);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/** Removes the uploaded files and their folder. */
	public void deleteUploads()
	{
		deleteTree(m_uploadDir);
	}

	protected static void deleteTree(File file)
	{
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			deleteTree(children[i]);
		}
		file.delete();
	}

	/** The user with that id; null for none or "". */
	public User user(String id)
	{
		return m_users.get(id);
	}

	public User userByName(String name)
	{
		for (User u : m_users.values())
		{
			if (u.m_name.equals(name))
			{
				return u;
			}
		}
		return null;
	}

	public Binding binding(String type, String uuId)
	{
		for (Binding b : m_bindings)
		{
			if (b.m_type.equals(type) && b.m_uu_id.equals(uuId))
			{
				return b;
			}
		}
		return null;
	}

	/** The follow of userId to followUserId, or null. */
	public Follow follow(String userId, String followUserId)
	{
		for (Follow f : m_follows)
		{
			if (f.m_user_id.equals(userId) && f.m_follow_user_id.equals(followUserId))
			{
				return f;
			}
		}
		return null;
	}

	public String nick(String userId)
	{
		User u = user(userId);
		return u == null ? "" : u.m_nick;
	}

	public Work work(String id)
	{
		return m_works.get(id);
	}

	/** The works of a user, newest first; private ones only when withPrivate. */
	public List<Work> worksOf(String userId, boolean withPrivate)
	{
		ArrayList<Work> list = new ArrayList<Work>();
		for (Work w : m_works.values())
		{
			if (w.m_user_id.equals(userId) && (withPrivate || w.m_is_open == 1))
			{
				list.add(w);
			}
		}
		list.sort((a, b) -> Long.compare(b.m_time, a.m_time));
		return list;
	}

	/** Removes a work with its comments, shares and the challenges it is in. */
	public void deleteWork(Work w)
	{
		m_works.remove(w.m_id);
		m_comments.removeIf(c -> c.m_works_id.equals(w.m_id));
		m_shares.removeIf(s -> s.m_works_id.equals(w.m_id));
		m_challenges.removeIf(c -> c.m_works_id.equals(w.m_id) || c.m_opponent_works_id.equals(w.m_id));
	}

	public Comment comment(String id)
	{
		for (Comment c : m_comments)
		{
			if (c.m_id.equals(id))
			{
				return c;
			}
		}
		return null;
	}

	/** The comments on a work, newest first. */
	public List<Comment> commentsOf(String worksId)
	{
		ArrayList<Comment> list = new ArrayList<Comment>();
		for (Comment c : m_comments)
		{
			if (c.m_works_id.equals(worksId))
			{
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(b.m_time, a.m_time));
		return list;
	}

	public Challenge challenge(String id)
	{
		for (Challenge c : m_challenges)
		{
			if (c.m_id.equals(id))
			{
				return c;
			}
		}
		return null;
	}

	/** Public works uploaded in the last seven days. */
	public List<Work> weekPublicWorks()
	{
		ArrayList<Work> list = new ArrayList<Work>();
		long since = System.currentTimeMillis() - WEEK;
		for (Work w : m_works.values())
		{
			if (w.m_is_open == 1 && w.m_time >= since)
			{
				list.add(w);
			}
		}
		return list;
	}

	public int commentCount(String worksId)
	{
		int n = 0;
		for (Comment c : m_comments)
		{
			if (c.m_works_id.equals(worksId))
			{
				n++;
			}
		}
		return n;
	}

	/** Encouragements of each type (index 1..3) a work has received. */
	public int[] encourageCounts(Work w)
	{
		int[] counts = new int[4];
		for (Encourage e : w.m_encourages)
		{
			if (e.m_type >= 1 && e.m_type <= 3)
			{
				counts[e.m_type]++;
			}
		}
		return counts;
	}

	/** Catalog name of a media code, or null. */
	public String songName(String mediaCode)
	{
		JSONObject song = m_songs.get(mediaCode);
		return song == null ? null : song.optString("name");
	}

	/**
	 * A user's figures, the names rules.json uses: works, listens (of the user's works), comments
	 * (by others on them), encourages (received), fans, follows; and k_money (encouragements
	 * weighted by type).
	 */
	public HashMap<String, Integer> figures(String userId) throws JSONException
	{
		HashMap<String, Integer> figures = new HashMap<String, Integer>();
		HashMap<String, ArrayList<Long>> times = figureTimes(userId);
		for (String figure : times.keySet())
		{
			figures.put(figure, times.get(figure).size());
		}
		int kMoney = 0, follows = 0;
		JSONObject weights = m_rules.getJSONObject("k_money");
		for (Work w : worksOf(userId, true))
		{
			for (Encourage e : w.m_encourages)
			{
				kMoney += weights.optInt(Integer.toString(e.m_type), 0);
			}
		}
		for (Follow f : m_follows)
		{
			if (f.m_user_id.equals(userId))
			{
				follows++;
			}
		}
		figures.put("follows", follows);
		figures.put("k_money", kMoney);
		return figures;
	}

	/** The times of what each counted figure (works, listens, comments, encourages, fans) counts, oldest first. */
	public HashMap<String, ArrayList<Long>> figureTimes(String userId)
	{
		HashMap<String, ArrayList<Long>> times = new HashMap<String, ArrayList<Long>>();
		for (String figure : new String[] { "works", "listens", "comments", "encourages", "fans" })
		{
			times.put(figure, new ArrayList<Long>());
		}
		for (Work w : worksOf(userId, true))
		{
			times.get("works").add(w.m_time);
			times.get("listens").addAll(w.m_listens);
			for (Encourage e : w.m_encourages)
			{
				times.get("encourages").add(e.m_time);
			}
			for (Comment c : m_comments)
			{
				if (c.m_works_id.equals(w.m_id) && !c.m_user_id.equals(userId))
				{
					times.get("comments").add(c.m_time);
				}
			}
		}
		for (Follow f : m_follows)
		{
			if (f.m_follow_user_id.equals(userId))
			{
				times.get("fans").add(f.m_time);
			}
		}
		for (ArrayList<Long> list : times.values())
		{
			list.sort(null);
		}
		return times;
	}

	/** Experience points: the figures weighted by rules.json "exp". */
	public int exp(HashMap<String, Integer> figures) throws JSONException
	{
		JSONObject weights = m_rules.getJSONObject("exp");
		int exp = 0;
		for (String key : figures.keySet())
		{
			exp += weights.optInt(key, 0) * figures.get(key);
		}
		return exp;
	}

	/** The highest grade of rules.json whose "exp" the points reach. */
	public String grade(int exp) throws JSONException
	{
		JSONArray grades = m_rules.getJSONArray("grades");
		String name = grades.getJSONObject(0).getString("name");
		for (int i = 0; i < grades.length(); i++)
		{
			if (exp >= grades.getJSONObject(i).getInt("exp"))
			{
				name = grades.getJSONObject(i).getString("name");
			}
		}
		return name;
	}

	/**
	 * The achievements of rules.json the user has reached (figure >= min), each its text, a space
	 * and the day it was reached (yyyy-MM-dd), the form MyspaceAchievementAdapter splits.
	 */
	public ArrayList<String> achievements(String userId) throws JSONException
	{
		ArrayList<String> list = new ArrayList<String>();
		HashMap<String, ArrayList<Long>> times = figureTimes(userId);
		JSONArray rules = m_rules.getJSONArray("achievements");
		for (int i = 0; i < rules.length(); i++)
		{
			JSONObject rule = rules.getJSONObject(i);
			ArrayList<Long> reached = times.get(rule.getString("figure"));
			if (reached != null && reached.size() >= rule.getInt("min"))
			{
				list.add(rule.getString("text") + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(reached.get(rule.getInt("min") - 1))));
			}
		}
		return list;
	}

	/** A message text of rules.json "messages", filled with args. */
	public String message(String key, Object... args) throws JSONException
	{
		return String.format(m_rules.getJSONObject("messages").getString(key), args);
	}

	/** 32 lower-case hex digits of the MD5 of the UTF-8 bytes, as the app's CommonTools.md5. */
	public static String md5(String text)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
	}
}
