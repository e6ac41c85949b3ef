// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): the works area's
// commands (uploads, lists, comments, encouragements, listens, shares, hot authors), each written
// from the app's calls and answered from the Store.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The works area, one method a command, as in Commands.
 */
public class WorksCommands
{
	protected static final int WORKS_ROWS = 20;
	protected static final int COMMENT_ROWS = 12;
	protected static final int REPLY_ROWS = 20;
	protected static final int HOT_AUTHORS_MAX = 20;

	protected Store m_store;

	public WorksCommands(Store store)
	{
		m_store = store;
	}

	/**
	 * UploadWorksResponsePackage. Stores the file part as the mp3 of a new work of user_id named
	 * works_name on song mv_id, is_open as sent (default public), m_local_works_id = local_works_id.
	 * 1: unknown user or no file.
	 */
	@Command("works/upload")
	public JSONObject upload(Request req) throws Exception
	{
		if (m_store.user(req.str("user_id")) == null || req.file() == null)
		{
			return Replies.result(1);
		}
		Store.Work w = new Store.Work();
		w.m_id = m_store.newId("w");
		w.m_user_id = req.str("user_id");
		w.m_name = req.str("works_name");
		w.m_media_code = req.str("mv_id");
		w.m_file = "works/" + w.m_id + ".mp3";
		w.m_time = System.currentTimeMillis();
		w.m_local_id = req.str("local_works_id");
		w.m_is_open = req.num("is_open", 1);
		m_store.saveUpload(w.m_file, req.file());
		m_store.m_works.put(w.m_id, w);
		return Replies.result(0).put("m_works_id", w.m_id);
	}

	/**
	 * The works of author_id (else of the user whose nick is author_nick_name), newest first; the
	 * private ones only for the author themself.
	 */
	protected List<Store.Work> authorWorks(Request req)
	{
		String authorId = req.str("author_id");
		if (authorId.length() == 0)
		{
			for (Store.User u : m_store.m_users.values())
			{
				if (u.m_nick.equals(req.str("author_nick_name")))
				{
					authorId = u.m_id;
				}
			}
		}
		return m_store.worksOf(authorId, authorId.equals(req.str("user_id")));
	}

	/** QueryWorksListResponsePackage of the author's works (see authorWorks). */
	@Command("works/query_author_list")
	public JSONObject authorList(Request req) throws JSONException
	{
		Replies replies = new Replies(m_store, req);
		return replies.paged(authorWorks(req), WORKS_ROWS, "m_page_response", "m_works_info_list", replies::worksInfo);
	}

	/** QueryWorksDetailListResponsePackage of the author's works (see authorWorks). */
	@Command("works/query_works_detail_list")
	public JSONObject detailList(Request req) throws JSONException
	{
		Replies replies = new Replies(m_store, req);
		return replies.paged(authorWorks(req), WORKS_ROWS, "m_page_response", "m_lst_works_detail", replies::worksDetail);
	}

	/**
	 * GeneralResponse. Deletes the user's work with its comments, shares and challenges.
	 * 1: no such work of the user.
	 */
	@Command("works/delete")
	public JSONObject delete(Request req) throws JSONException
	{
		Store.Work w = m_store.work(req.str("works_id"));
		if (w == null || !w.m_user_id.equals(req.str("user_id")))
		{
			return Replies.result(1);
		}
		m_store.deleteWork(w);
		return Replies.result(0);
	}

	/** CommentResponsePackage; 1: unknown user or work, or empty text. */
	@Command("works/comment")
	public JSONObject comment(Request req) throws JSONException
	{
		if (m_store.user(req.str("user_id")) == null || m_store.work(req.str("works_id")) == null
			|| req.str("comment_text").trim().length() == 0)
		{
			return Replies.result(1);
		}
		Store.Comment c = new Store.Comment();
		c.m_id = m_store.newId("c");
		c.m_works_id = req.str("works_id");
		c.m_user_id = req.str("user_id");
		c.m_text = req.str("comment_text");
		c.m_time = System.currentTimeMillis();
		m_store.m_comments.add(c);
		return Replies.result(0).put("m_comment_id", c.m_id);
	}

	/** ReplyCommentResponsePackage; 1: unknown user or comment, or empty text. */
	@Command("works/comment_reply")
	public JSONObject commentReply(Request req) throws JSONException
	{
		Store.Comment c = m_store.comment(req.str("comment_id"));
		if (m_store.user(req.str("user_id")) == null || c == null || req.str("reply_text").trim().length() == 0)
		{
			return Replies.result(1);
		}
		Store.Reply r = new Store.Reply();
		r.m_id = m_store.newId("r");
		r.m_user_id = req.str("user_id");
		r.m_text = req.str("reply_text");
		r.m_time = System.currentTimeMillis();
		c.m_replies.add(r);
		return Replies.result(0).put("m_reply_id", r.m_id);
	}

	/** QueryWorksCommentResponsePackage: the work's comments, newest first; 1: unknown work. */
	@Command("works/query_works_comment")
	public JSONObject worksComments(Request req) throws JSONException
	{
		if (m_store.work(req.str("works_id")) == null)
		{
			return Replies.result(1);
		}
		Replies replies = new Replies(m_store, req);
		return replies.paged(m_store.commentsOf(req.str("works_id")), COMMENT_ROWS, "m_page_response", "m_comment_list", replies::commentInfo);
	}

	/**
	 * QueryCommentReplyResponsePackage: the comment and its replies, oldest first; 1: unknown
	 * comment.
	 */
	@Command("works/query_comment_reply")
	public JSONObject commentReplies(Request req) throws JSONException
	{
		Store.Comment c = m_store.comment(req.str("comment_id"));
		if (c == null)
		{
			return Replies.result(1);
		}
		Replies replies = new Replies(m_store, req);
		return replies.paged(c.m_replies, REPLY_ROWS, "m_page_response", "m_reply_list", replies::replyInfo)
			.put("m_comment_info", replies.commentInfo(c));
	}

	/**
	 * GeneralResponse. One encouragement per user, work and encourage_type (1-3): 2 for a repeat,
	 * 1 for an unknown user or work or another type.
	 */
	@Command("works/encourage")
	public JSONObject encourage(Request req) throws JSONException
	{
		Store.Work w = m_store.work(req.str("works_id"));
		int type = req.num("encourage_type", 0);
		if (m_store.user(req.str("user_id")) == null || w == null || type < 1 || type > 3)
		{
			return Replies.result(1);
		}
		for (Store.Encourage e : w.m_encourages)
		{
			if (e.m_user_id.equals(req.str("user_id")) && e.m_type == type)
			{
				return Replies.result(2);
			}
		}
		Store.Encourage e = new Store.Encourage();
		e.m_user_id = req.str("user_id");
		e.m_type = type;
		e.m_time = System.currentTimeMillis();
		w.m_encourages.add(e);
		return Replies.result(0);
	}

	/** GeneralResponse. One more listen of the work (anyone, logged in or not); 1: unknown work. */
	@Command("works/listen")
	public JSONObject listen(Request req) throws JSONException
	{
		Store.Work w = m_store.work(req.str("works_id"));
		if (w == null)
		{
			return Replies.result(1);
		}
		w.m_listens.add(System.currentTimeMillis());
		return Replies.result(0);
	}

	/**
	 * GeneralResponse. Keeps the share code md5 of the user for the work: 0 shared, 1 already
	 * shared (same user and work, or same code), 2 unknown user or work or no code.
	 */
	@Command("works/set_works_share")
	public JSONObject share(Request req) throws JSONException
	{
		if (m_store.user(req.str("user_id")) == null || m_store.work(req.str("works_id")) == null || req.str("md5").length() == 0)
		{
			return Replies.result(2);
		}
		for (Store.Share s : m_store.m_shares)
		{
			if (s.m_md5.equals(req.str("md5")) || (s.m_user_id.equals(req.str("user_id")) && s.m_works_id.equals(req.str("works_id"))))
			{
				return Replies.result(1);
			}
		}
		Store.Share s = new Store.Share();
		s.m_md5 = req.str("md5");
		s.m_user_id = req.str("user_id");
		s.m_works_id = req.str("works_id");
		m_store.m_shares.add(s);
		return Replies.result(0);
	}

	/**
	 * QueryHotAuthorListResponsePackage: users with a public work, most k-money first, then most
	 * fans; at most HOT_AUTHORS_MAX.
	 */
	@Command("works/query_hot_authors")
	public JSONObject hotAuthors(Request req) throws JSONException
	{
		ArrayList<Store.User> authors = new ArrayList<Store.User>();
		HashMap<Store.User, HashMap<String, Integer>> figures = new HashMap<Store.User, HashMap<String, Integer>>();
		for (Store.User u : m_store.m_users.values())
		{
			if (!m_store.worksOf(u.m_id, false).isEmpty())
			{
				authors.add(u);
				figures.put(u, m_store.figures(u.m_id));
			}
		}
		authors.sort(Comparator.<Store.User>comparingInt(u -> -figures.get(u).get("k_money")).thenComparingInt(u -> -figures.get(u).get("fans")));
		List<Store.User> ranked = authors.subList(0, Math.min(HOT_AUTHORS_MAX, authors.size()));
		return Replies.result(0).put("m_hot_author_list", Replies.list(ranked, new Replies(m_store, req)::hotAuthorInfo));
	}
}
