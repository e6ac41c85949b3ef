// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): the JSON of the app's
// reply and model classes, built from the Store.
package stubserver;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of the app's model classes (lorreren.kalaok.lutongnet.model): one method per
 * class, its keys exactly the class's public field names.
 */
public class Replies
{
	/** Comments shown with each work of a works detail list. */
	protected static final int DETAIL_COMMENTS = 2;

	protected Store m_store;
	protected Request m_req;

	public Replies(Store store, Request req)
	{
		m_store = store;
		m_req = req;
	}

	/** A reply holding only "result" (GeneralResponse). */
	public static JSONObject result(int result) throws JSONException
	{
		return new JSONObject().put("result", result);
	}

	/**
	 * The page of list the request asks for (page_code from 1, page_row rows, defRows when not
	 * sent); puts PageResponse under key in reply.
	 */
	public <T> List<T> page(List<T> list, int defRows, JSONObject reply, String key) throws JSONException
	{
		int rows = m_req.num("page_row", defRows);
		if (rows <= 0)
		{
			rows = defRows;
		}
		int count = Math.max(1, (list.size() + rows - 1) / rows);
		int code = Math.min(Math.max(1, m_req.num("page_code", 1)), count);
		reply.put(key, new JSONObject().put("m_page_code", code).put("m_page_count", count));
		return list.subList(Math.min(list.size(), (code - 1) * rows), Math.min(list.size(), code * rows));
	}

	/** Makes the JSON of one item of a list. */
	public interface Builder<T>
	{
		JSONObject build(T item) throws JSONException;
	}

	/** The JSON array of the items, each made by builder. */
	public static <T> JSONArray list(List<T> items, Builder<T> builder) throws JSONException
	{
		JSONArray array = new JSONArray();
		for (T item : items)
		{
			array.put(builder.build(item));
		}
		return array;
	}

	/**
	 * Reply 0 with the requested page of items under listKey and its PageResponse under pageKey.
	 */
	public <T> JSONObject paged(List<T> items, int defRows, String pageKey, String listKey, Builder<T> builder) throws JSONException
	{
		JSONObject reply = result(0);
		return reply.put(listKey, list(page(items, defRows, reply, pageKey), builder));
	}

	/** UserInfo; m_user_pwd is the stored hash when withPwd, else "". */
	public JSONObject userInfo(Store.User u, boolean withPwd) throws JSONException
	{
		return new JSONObject()
			.put("m_user_id", u.m_id)
			.put("m_user_name", u.m_name)
			.put("m_nick_name", u.m_nick)
			.put("m_user_pwd", withPwd ? u.m_pwd : "")
			.put("m_sex", u.m_sex)
			.put("m_logo", m_req.url(u.m_logo))
			.put("m_birth_date", u.m_birth)
			.put("m_local_city", u.m_city)
			.put("m_sign_text", u.m_sign)
			.put("m_private_dir", u.m_private_dir);
	}

	/** PlayerInfo, every figure computed from the stored data. */
	public JSONObject playerInfo(Store.User u) throws JSONException
	{
		HashMap<String, Integer> figures = m_store.figures(u.m_id);
		int exp = m_store.exp(figures);
		return new JSONObject()
			.put("m_user_id", u.m_id)
			.put("m_exp_val", exp)
			.put("m_k_money", figures.get("k_money"))
			.put("m_grade_name", m_store.grade(exp))
			.put("m_follow_count", figures.get("follows"))
			.put("m_fans_count", figures.get("fans"))
			.put("m_my_achieve_count", m_store.achievements(u.m_id).size())
			.put("m_my_works_count", figures.get("works"))
			.put("m_listen_count", figures.get("listens"));
	}

	/** EncourageInfo of all three types, from counts by type (index 1..3). */
	public static JSONArray encourageList(int[] counts) throws JSONException
	{
		JSONArray encourages = new JSONArray();
		for (int type = 1; type <= 3; type++)
		{
			encourages.put(new JSONObject().put("encourage_type", type).put("encourage_count", counts[type]));
		}
		return encourages;
	}

	/** WorksInfo, with all three EncourageInfo types. */
	public JSONObject worksInfo(Store.Work w) throws JSONException
	{
		return new JSONObject()
			.put("m_works_id", w.m_id)
			.put("m_works_name", w.m_name)
			.put("m_user_id", w.m_user_id)
			.put("m_user_nick_name", m_store.nick(w.m_user_id))
			.put("m_media_code", w.m_media_code)
			.put("m_works_media_url", m_req.url(w.m_file))
			.put("m_comment_count", m_store.commentCount(w.m_id))
			.put("m_listen_count", w.m_listens.size())
			.put("m_time_stamp", Long.toString(w.m_time))
			.put("is_open", w.m_is_open)
			.put("m_local_works_id", w.m_local_id)
			.put("m_list_encourage", encourageList(m_store.encourageCounts(w)));
	}

	/** WorksDetail: the work with its latest comments (at most DETAIL_COMMENTS). */
	public JSONObject worksDetail(Store.Work w) throws JSONException
	{
		List<Store.Comment> comments = m_store.commentsOf(w.m_id);
		return new JSONObject().put("m_works_info", worksInfo(w))
			.put("m_list_comment_info", list(comments.subList(0, Math.min(DETAIL_COMMENTS, comments.size())), this::commentInfo));
	}

	/** CommentInfo, the writer's nick and logo as they are now. */
	public JSONObject commentInfo(Store.Comment c) throws JSONException
	{
		return new JSONObject()
			.put("m_comment_user_logo", logo(c.m_user_id))
			.put("m_comment_user_nick_name", m_store.nick(c.m_user_id))
			.put("m_comment_text", c.m_text)
			.put("m_time_stamp", Long.toString(c.m_time))
			.put("m_comment_id", c.m_id)
			.put("m_reply_count", c.m_replies.size());
	}

	/** ReplyCommentInfo. */
	public JSONObject replyInfo(Store.Reply r) throws JSONException
	{
		return new JSONObject()
			.put("m_reply_user_logo", logo(r.m_user_id))
			.put("m_reply_user_nick_name", m_store.nick(r.m_user_id))
			.put("m_reply_text", r.m_text)
			.put("m_time_stamp", Long.toString(r.m_time))
			.put("m_reply_id", r.m_id);
	}

	/** Absolute URL of a user's logo; "" for none or an unknown user. */
	protected String logo(String userId)
	{
		Store.User u = m_store.user(userId);
		return u == null ? "" : m_req.url(u.m_logo);
	}

	/** PersonAllInfo; no password. */
	public JSONObject personAllInfo(Store.User u) throws JSONException
	{
		return new JSONObject().put("m_user_info", userInfo(u, false)).put("m_player_info", playerInfo(u));
	}

	/** HotAuthorInfo. */
	public JSONObject hotAuthorInfo(Store.User u) throws JSONException
	{
		HashMap<String, Integer> figures = m_store.figures(u.m_id);
		return new JSONObject()
			.put("m_author_logo", m_req.url(u.m_logo))
			.put("m_author_sex", u.m_sex)
			.put("m_author_id", u.m_id)
			.put("m_author_nick_name", u.m_nick)
			.put("m_k_money", figures.get("k_money"))
			.put("m_grade_name", m_store.grade(m_store.exp(figures)));
	}

	/** PictureInfo. */
	public JSONObject pictureInfo(Store.Picture p) throws JSONException
	{
		return new JSONObject().put("m_picture_id", p.m_id).put("m_picture_url", m_req.url(p.m_file));
	}

	/**
	 * ChallengeInfo; nicks and logos as they are now, song names from the catalog (else the
	 * work's name), times as epoch-ms text, m_server_time = now.
	 */
	public JSONObject challengeInfo(Store.Challenge c) throws JSONException
	{
		JSONObject info = new JSONObject()
			.put("m_challenge_id", c.m_id)
			.put("m_challenge_name", c.m_name)
			.put("m_server_time", Long.toString(System.currentTimeMillis()))
			.put("m_start_time", Long.toString(c.m_start))
			.put("m_end_time", Long.toString(c.m_end))
			.put("m_launcher_user_id", c.m_user_id);
		side(info, "launcher", c.m_user_id, c.m_works_id, c);
		side(info, "opponent", c.m_opponent_user_id, c.m_opponent_works_id, c);
		return info;
	}

	/** The m_&lt;side&gt;_... keys of ChallengeInfo for one of its two works. */
	protected void side(JSONObject info, String side, String userId, String worksId, Store.Challenge c) throws JSONException
	{
		Store.Work w = m_store.work(worksId);
		String song = w == null ? null : m_store.songName(w.m_media_code);
		info.put("m_" + side + "_works_id", worksId)
			.put("m_" + side + "_logo", logo(userId))
			.put("m_" + side + "_nick_name", m_store.nick(userId))
			.put("m_" + side + "_song_name", song != null ? song : w == null ? "" : w.m_name)
			.put("m_" + side + "_vote_count", votes(c, worksId));
	}

	public static int votes(Store.Challenge c, String worksId)
	{
		int n = 0;
		for (Store.Vote v : c.m_votes)
		{
			if (v.m_works_id.equals(worksId))
			{
				n++;
			}
		}
		return n;
	}

	/** HotWorksInfo; the song name comes from the catalog, else the work's own name. */
	public JSONObject hotWorksInfo(Store.Work w) throws JSONException
	{
		Store.User author = m_store.user(w.m_user_id);
		String song = m_store.songName(w.m_media_code);
		return new JSONObject()
			.put("m_works_id", w.m_id)
			.put("m_comment_count", m_store.commentCount(w.m_id))
			.put("m_listen_count", w.m_listens.size())
			.put("m_song_name", song != null ? song : w.m_name)
			.put("m_author_logo", author == null ? "" : m_req.url(author.m_logo))
			.put("m_author_sex", author == null ? "" : author.m_sex)
			.put("m_author_nick_name", author == null ? "" : author.m_nick)
			.put("m_author_id", w.m_user_id);
	}

	/** MessageInfo. */
	public static JSONObject messageInfo(String type, String msg, String param) throws JSONException
	{
		return new JSONObject().put("m_type", type).put("m_msg", msg).put("m_param", param);
	}

	/** ResponseMessageInfo. */
	public static JSONObject responseMessageInfo(Store.Suggestion s) throws JSONException
	{
		return new JSONObject().put("mQuestion", s.m_content).put("mAnswer", s.m_answer);
	}

	/** VersionInfo of version.json; the description items joined with ";". */
	public JSONObject versionInfo() throws JSONException
	{
		JSONObject v = m_store.m_version;
		JSONArray items = v.getJSONArray("description");
		StringBuilder description = new StringBuilder();
		for (int i = 0; i < items.length(); i++)
		{
			description.append(i == 0 ? "" : ";").append(items.getString(i));
		}
		return new JSONObject()
			.put("version_code", v.getString("version_code"))
			.put("version_url", m_req.url(v.getString("package")))
			.put("version_name", v.getString("version_name"))
			.put("version_description", description.toString());
	}
}
