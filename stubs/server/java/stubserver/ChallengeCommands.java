// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): the challenge area's
// commands (launch, lists, votes, the opponent's works), each written from the app's calls and
// answered from the Store.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The challenge area, one method a command, as in Commands. A challenge is current while its end
 * time is after now, history once it has passed.
 */
public class ChallengeCommands
{
	protected static final int ROWS = 20;

	protected Store m_store;

	public ChallengeCommands(Store store)
	{
		m_store = store;
	}

	/**
	 * LaunchChallengeResponsePackage. my_works_id must be user_id's work and opponent_works_id
	 * opponent_user_id's, another user; the challenge runs from now for duration hours (at least
	 * 1), named challenge_name. 1 otherwise.
	 */
	@Command("challenge/launch")
	public JSONObject launch(Request req) throws JSONException
	{
		Store.Work mine = m_store.work(req.str("my_works_id"));
		Store.Work theirs = m_store.work(req.str("opponent_works_id"));
		String userId = req.str("user_id");
		if (mine == null || theirs == null || !mine.m_user_id.equals(userId) || !theirs.m_user_id.equals(req.str("opponent_user_id"))
			|| theirs.m_user_id.equals(userId))
		{
			return Replies.result(1);
		}
		Store.Challenge c = new Store.Challenge();
		c.m_id = m_store.newId("ch");
		c.m_name = req.str("challenge_name");
		c.m_user_id = userId;
		c.m_works_id = mine.m_id;
		c.m_opponent_user_id = theirs.m_user_id;
		c.m_opponent_works_id = theirs.m_id;
		c.m_start = System.currentTimeMillis();
		c.m_end = c.m_start + Math.max(1, req.num("duration", 1)) * Store.HOUR;
		m_store.m_challenges.add(c);
		return Replies.result(0).put("m_challenge_id", c.m_id);
	}

	/** QueryChallengeCurrentResponsePackage: current challenges (of author_id when sent), latest first. */
	@Command("challenge/query_list")
	public JSONObject queryList(Request req) throws JSONException
	{
		long now = System.currentTimeMillis();
		return challenges(req, c -> c.m_end > now);
	}

	/** QueryChallengeHistoryResponsePackage: ended challenges (of author_id when sent), latest first. */
	@Command("challenge/query_history_list")
	public JSONObject queryHistoryList(Request req) throws JSONException
	{
		long now = System.currentTimeMillis();
		return challenges(req, c -> c.m_end <= now);
	}

	/**
	 * QueryChallengeCurrentResponsePackage: the challenges author_id takes part in, latest first;
	 * state "current" or "history" keeps only those, anything else ("all") all.
	 */
	@Command("challenge/query_all_list")
	public JSONObject queryAllList(Request req) throws JSONException
	{
		long now = System.currentTimeMillis();
		String state = req.str("state");
		return challenges(req, c -> "current".equals(state) ? c.m_end > now : !"history".equals(state) || c.m_end <= now);
	}

	protected JSONObject challenges(Request req, Predicate<Store.Challenge> wanted) throws JSONException
	{
		String author = req.str("author_id");
		ArrayList<Store.Challenge> list = new ArrayList<Store.Challenge>();
		for (Store.Challenge c : m_store.m_challenges)
		{
			if (wanted.test(c) && (author.length() == 0 || c.m_user_id.equals(author) || c.m_opponent_user_id.equals(author)))
			{
				list.add(c);
			}
		}
		list.sort(Comparator.comparingLong(c -> -c.m_start));
		Replies replies = new Replies(m_store, req);
		return replies.paged(list, ROWS, "m_pageResponse", "m_challenge_list", replies::challengeInfo);
	}

	/**
	 * ChallengeVoteResponsePackage, with the vote counts in every reply. One vote per user and
	 * challenge, for one of its two works: 0 counted, 3 already voted, 2 challenge ended,
	 * 1 unknown user, challenge or works.
	 */
	@Command("challenge/vote_1vs1")
	public JSONObject vote(Request req) throws JSONException
	{
		Store.Challenge c = m_store.challenge(req.str("challenge_id"));
		String worksId = req.str("works_id");
		int result = 0;
		if (c == null || m_store.user(req.str("user_id")) == null || !(worksId.equals(c.m_works_id) || worksId.equals(c.m_opponent_works_id)))
		{
			result = 1;
		}
		else if (c.m_end <= System.currentTimeMillis())
		{
			result = 2;
		}
		else if (c.m_votes.stream().anyMatch(v -> v.m_user_id.equals(req.str("user_id"))))
		{
			result = 3;
		}
		if (result == 0)
		{
			Store.Vote v = new Store.Vote();
			v.m_user_id = req.str("user_id");
			v.m_works_id = worksId;
			c.m_votes.add(v);
		}
		return Replies.result(result)
			.put("m_launcher_vote_count", c == null ? 0 : Replies.votes(c, c.m_works_id))
			.put("m_opponent_vote_count", c == null ? 0 : Replies.votes(c, c.m_opponent_works_id));
	}

	/**
	 * QueryWorksListResponsePackage: public works of users other than user_id whose nick contains
	 * find_key (all when ""), newest first.
	 */
	@Command("challenge/find_opponent_works")
	public JSONObject findOpponentWorks(Request req) throws JSONException
	{
		ArrayList<Store.Work> works = new ArrayList<Store.Work>();
		for (Store.User u : m_store.m_users.values())
		{
			if (!u.m_id.equals(req.str("user_id")) && u.m_nick.contains(req.str("find_key")))
			{
				works.addAll(m_store.worksOf(u.m_id, false));
			}
		}
		works.sort(Comparator.comparingLong(w -> -w.m_time));
		Replies replies = new Replies(m_store, req);
		return replies.paged(works, ROWS, "m_page_response", "m_works_info_list", replies::worksInfo);
	}
}
