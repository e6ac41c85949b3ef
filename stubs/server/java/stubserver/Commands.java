// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): the commands the app
// sends, each written from the app's calls and answered from the Store.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commands, one method each, marked with the URI it answers. Each takes the Request and
 * returns the reply object (keys = public fields of the app's reply class; every list present,
 * [] when empty). KaraokeServer calls them one at a time, holding the Store's lock.
 */
public class Commands
{
	/** Sizes HomeActivity.createImageView can lay out: pairs for the first 6, then triples up to 15. */
	protected static final int[] HOT_WORKS_SIZES = { 15, 12, 9, 6, 4, 2, 0 };
	protected static final int NEWEST_MAX = 10;

	protected Store m_store;

	public Commands(Store store)
	{
		m_store = store;
	}

	/**
	 * LoginResponsePackage. 0: user_name whose stored hash equals login_pwd, or a binding of
	 * (login_type, login_name): third-party types are taken on trust, user_name / phone_number
	 * when login_pwd is the bound request_token or its md5. 2: user_name known, password wrong.
	 * 1: anything else (the app then offers registration).
	 */
	@Command("user/login")
	public JSONObject login(Request req) throws JSONException
	{
		String name = req.str("login_name");
		String pwd = req.str("login_pwd");
		String type = req.str("login_type");
		Store.User named = "user_name".equals(type) ? m_store.userByName(name) : null;
		Store.User user = named != null && named.m_pwd.equals(pwd) ? named : null;
		Store.Binding binding = m_store.binding(type, name);
		if (user == null && binding != null)
		{
			boolean ownCheck = "user_name".equals(type) || "phone_number".equals(type);
			if (!ownCheck || pwd.equals(binding.m_token) || pwd.equals(Store.md5(binding.m_token)))
			{
				user = m_store.user(binding.m_user_id);
			}
		}
		if (user == null)
		{
			return Replies.result(named != null ? 2 : 1);
		}
		return Replies.result(0).put("m_user_info", new Replies(m_store, req).userInfo(user, true));
	}

	/** QueryPlayerInfoResponsePackage; 1 for an unknown user. */
	@Command("user/query_player_info")
	public JSONObject queryPlayerInfo(Request req) throws JSONException
	{
		Store.User user = m_store.user(req.str("user_id"));
		if (user == null)
		{
			return Replies.result(1);
		}
		return Replies.result(0).put("m_player_info", new Replies(m_store, req).playerInfo(user));
	}

	/** QueryWorksInfoResponsePackage; 1 for an unknown work, or another's work that is not public. */
	@Command("works/query_info")
	public JSONObject queryWorksInfo(Request req) throws JSONException
	{
		Store.Work work = m_store.work(req.str("works_id"));
		if (work == null || (work.m_is_open != 1 && !work.m_user_id.equals(req.str("user_id"))))
		{
			return Replies.result(1);
		}
		return Replies.result(0).put("m_works_info", new Replies(m_store, req).worksInfo(work));
	}

	/**
	 * QueryHotWorksListResponsePackage: the public works of the last seven days, "new_on_week" newest
	 * first, otherwise ("hot_on_week") most listened first. Cut down to a size HomeActivity can lay
	 * out.
	 */
	@Command("works/query_hot_works")
	public JSONObject queryHotWorks(Request req) throws JSONException
	{
		List<Store.Work> works = m_store.weekPublicWorks();
		Comparator<Store.Work> newest = Comparator.comparingLong(w -> -w.m_time);
		if ("new_on_week".equals(req.str("type")))
		{
			works.sort(newest);
		}
		else
		{
			works.sort(Comparator.<Store.Work>comparingInt(w -> -w.m_listens.size()).thenComparing(newest));
		}
		int size = 0;
		for (int allowed : HOT_WORKS_SIZES)
		{
			if (allowed <= works.size())
			{
				size = allowed;
				break;
			}
		}
		JSONArray list = new JSONArray();
		Replies replies = new Replies(m_store, req);
		for (Store.Work w : works.subList(0, size))
		{
			list.put(replies.hotWorksInfo(w));
		}
		return Replies.result(0).put("m_hot_works_list", list);
	}

	/**
	 * QueryUpdateVersionResponsePackage from version.json. update_flag: 0 when ver_code is the
	 * latest version_name or newer, 2 when older than min_version, else 1. Versions compare as
	 * dot-separated numbers ("1.10" &gt; "1.9").
	 */
	@Command("version/detect")
	public JSONObject detectVersion(Request req) throws JSONException
	{
		String sent = req.str("ver_code");
		int flag;
		if (compareVersions(sent, m_store.m_version.getString("version_name")) >= 0)
		{
			flag = 0;
		}
		else if (compareVersions(sent, m_store.m_version.getString("min_version")) < 0)
		{
			flag = 2;
		}
		else
		{
			flag = 1;
		}
		return Replies.result(0).put("update_flag", flag).put("m_versionInfo", new Replies(m_store, req).versionInfo());
	}

	protected static int compareVersions(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			int diff = Long.compare(leadingNumber(i < pa.length ? pa[i] : ""), leadingNumber(i < pb.length ? pb[i] : ""));
			if (diff != 0)
			{
				return diff;
			}
		}
		return 0;
	}

	protected static long leadingNumber(String part)
	{
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end)))
		{
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	/**
	 * QueryNewestResponsePackage. For a known user, the last week's events that concern them,
	 * newest first: comments by others on their works ("comment", m_param = works id), new fans
	 * ("honour", m_param = the fan's user id), new public works of users they follow ("works",
	 * m_param = works id). Without such events (or user), the week's newest public works of others.
	 * At most NEWEST_MAX; never empty: one "system" message when nothing else.
	 */
	@Command("form/get_newest")
	public JSONObject getNewest(Request req) throws JSONException
	{
		String userId = req.str("user_id");
		long since = System.currentTimeMillis() - Store.WEEK;
		ArrayList<Object[]> events = new ArrayList<Object[]>();
		if (m_store.user(userId) != null)
		{
			for (Store.Comment c : m_store.m_comments)
			{
				Store.Work w = m_store.work(c.m_works_id);
				if (w != null && w.m_user_id.equals(userId) && !c.m_user_id.equals(userId) && c.m_time >= since)
				{
					events.add(new Object[] { c.m_time, Replies.messageInfo("comment",
						m_store.message("comment", m_store.nick(c.m_user_id), w.m_name, c.m_text), w.m_id) });
				}
			}
			HashSet<String> followed = new HashSet<String>();
			for (Store.Follow f : m_store.m_follows)
			{
				if (f.m_user_id.equals(userId))
				{
					followed.add(f.m_follow_user_id);
				}
				if (f.m_follow_user_id.equals(userId) && f.m_time >= since)
				{
					events.add(new Object[] { f.m_time, Replies.messageInfo("honour",
						m_store.message("fan", m_store.nick(f.m_user_id)), f.m_user_id) });
				}
			}
			for (Store.Work w : m_store.weekPublicWorks())
			{
				if (followed.contains(w.m_user_id))
				{
					events.add(worksEvent(w));
				}
			}
		}
		if (events.isEmpty())
		{
			for (Store.Work w : m_store.weekPublicWorks())
			{
				if (!w.m_user_id.equals(userId))
				{
					events.add(worksEvent(w));
				}
			}
		}
		events.sort(Comparator.comparingLong(e -> -(Long) e[0]));
		JSONArray list = new JSONArray();
		for (Object[] e : events.subList(0, Math.min(NEWEST_MAX, events.size())))
		{
			list.put(e[1]);
		}
		if (list.length() == 0)
		{
			list.put(Replies.messageInfo("system", m_store.message("system"), ""));
		}
		return Replies.result(0).put("m_list_message", list);
	}

	protected Object[] worksEvent(Store.Work w) throws JSONException
	{
		return new Object[] { w.m_time, Replies.messageInfo("works",
			m_store.message("works", m_store.nick(w.m_user_id), w.m_name), w.m_id) };
	}

	/**
	 * QueryResponseMessagePackage: the user's suggestions that have an answer and were not yet
	 * delivered, oldest first; they count as delivered afterwards. 1 for an unknown user.
	 */
	@Command("message/get_message")
	public JSONObject getMessage(Request req) throws Exception
	{
		JSONArray list = new JSONArray();
		if (m_store.user(req.str("user_id")) == null)
		{
			return Replies.result(1).put("mResponseMessageInfo", list);
		}
		for (Store.Suggestion s : m_store.m_suggestions)
		{
			if (s.m_user_id.equals(req.str("user_id")) && s.m_answer.length() > 0 && !s.m_delivered)
			{
				list.put(Replies.responseMessageInfo(s));
				s.m_delivered = true;
			}
		}
		return Replies.result(0).put("mResponseMessageInfo", list);
	}

	/**
	 * GeneralResponse. Stores the suggestion (user_id may be "" when not logged in); 1 when content
	 * is empty.
	 */
	@Command("message/up_suggestion")
	public JSONObject upSuggestion(Request req) throws JSONException
	{
		if (req.str("content").trim().length() == 0)
		{
			return Replies.result(1);
		}
		Store.Suggestion s = new Store.Suggestion();
		s.m_id = m_store.newId("m");
		s.m_user_id = req.str("user_id");
		s.m_version_code = req.str("version_code");
		s.m_content = req.str("content");
		s.m_platform = req.str("platform");
		s.m_answer = "";
		s.m_time = System.currentTimeMillis();
		m_store.m_suggestions.add(s);
		return Replies.result(0);
	}
}
