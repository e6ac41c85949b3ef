// Part of the stand-in for the app's backend (stubs/server, see KaraokeServer): the user area's
// commands (accounts, profiles, follows, pictures, the phone number lookup), each written from the
// app's calls and answered from the Store.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user area, one method a command, as in Commands.
 */
public class UserCommands
{
	/** Rows of a person list when the request sends no page_row. */
	protected static final int PERSON_ROWS = 20;

	protected Store m_store;

	public UserCommands(Store store)
	{
		m_store = store;
	}

	/**
	 * GeneralResponse. 0: created (under the user_id sent when it is free, else a new one),
	 * password hash as sent, no logo. 1: that user_name already exists with that password.
	 * 2: user_name taken. 3: user_name or user_pwd missing.
	 */
	@Command("user/register")
	public JSONObject register(Request req) throws JSONException
	{
		String name = req.str("user_name");
		String pwd = req.str("user_pwd");
		if (name.length() == 0 || pwd.length() == 0)
		{
			return Replies.result(3);
		}
		Store.User known = m_store.userByName(name);
		if (known != null)
		{
			return Replies.result(known.m_pwd.equals(pwd) ? 1 : 2);
		}
		Store.User u = new Store.User();
		u.m_id = req.str("user_id").length() > 0 && m_store.user(req.str("user_id")) == null ? req.str("user_id") : m_store.newId("u");
		u.m_name = name;
		u.m_pwd = pwd;
		u.m_nick = req.str("nick_name");
		u.m_sex = req.str("sex");
		u.m_logo = "";
		u.m_birth = "";
		u.m_city = "";
		u.m_sign = "";
		u.m_private_dir = "";
		m_store.m_users.put(u.m_id, u);
		return Replies.result(0);
	}

	/**
	 * GeneralResponse. Binds (account_type, uu_id) to the user named user_name with the
	 * request_token sent, replacing an earlier binding of the same account; user/login then
	 * accepts that token or its md5. 1: no such user, or account_type or uu_id missing.
	 */
	@Command("user/bind_account")
	public JSONObject bindAccount(Request req) throws JSONException
	{
		Store.User u = m_store.userByName(req.str("user_name"));
		if (u == null || req.str("account_type").length() == 0 || req.str("uu_id").length() == 0)
		{
			return Replies.result(1);
		}
		Store.Binding b = m_store.binding(req.str("account_type"), req.str("uu_id"));
		if (b == null)
		{
			b = new Store.Binding();
			b.m_type = req.str("account_type");
			b.m_uu_id = req.str("uu_id");
			m_store.m_bindings.add(b);
		}
		b.m_user_id = u.m_id;
		b.m_token = req.str("request_token");
		return Replies.result(0);
	}

	/** QueryUserInfoResponsePackage, m_user_pwd ""; 1: unknown user. */
	@Command("user/query")
	public JSONObject query(Request req) throws JSONException
	{
		Store.User u = m_store.user(req.str("user_id"));
		if (u == null)
		{
			return Replies.result(1);
		}
		return Replies.result(0).put("m_user_info", new Replies(m_store, req).userInfo(u, false));
	}

	/**
	 * GeneralResponse. Overwrites the profile with the new_* values and sign_text sent (an absent
	 * key keeps the value); a logo URL of this server is kept as its files/ path. 1: unknown user.
	 * 2: new_user_name taken by another user.
	 */
	@Command("user/modify")
	public JSONObject modify(Request req) throws JSONException
	{
		Store.User u = m_store.user(req.str("user_id"));
		if (u == null)
		{
			return Replies.result(1);
		}
		Store.User named = m_store.userByName(req.str("new_user_name"));
		if (named != null && named != u)
		{
			return Replies.result(2);
		}
		u.m_name = req.has("new_user_name") && req.str("new_user_name").length() > 0 ? req.str("new_user_name") : u.m_name;
		u.m_sex = req.has("new_sex") ? req.str("new_sex") : u.m_sex;
		u.m_nick = req.has("new_nick_name") ? req.str("new_nick_name") : u.m_nick;
		u.m_birth = req.has("new_birth_date") ? req.str("new_birth_date") : u.m_birth;
		u.m_city = req.has("new_local_city") ? req.str("new_local_city") : u.m_city;
		u.m_logo = req.has("new_logo") ? Request.rel(req.str("new_logo")) : u.m_logo;
		u.m_sign = req.has("sign_text") ? req.str("sign_text") : u.m_sign;
		return Replies.result(0);
	}

	/**
	 * QueryAchieveResponsePackage: the achievements of rules.json the user has reached, and the
	 * encouragements of each type received on all their works. 1: unknown user.
	 */
	@Command("user/query_player_achieve")
	public JSONObject queryAchieve(Request req) throws JSONException
	{
		Store.User u = m_store.user(req.str("user_id"));
		if (u == null)
		{
			return Replies.result(1);
		}
		int[] counts = new int[4];
		for (Store.Work w : m_store.worksOf(u.m_id, true))
		{
			int[] own = m_store.encourageCounts(w);
			for (int type = 1; type <= 3; type++)
			{
				counts[type] += own[type];
			}
		}
		return Replies.result(0)
			.put("m_achieve_list", new JSONArray(m_store.achievements(u.m_id)))
			.put("m_list_encourage", Replies.encourageList(counts));
	}

	/**
	 * GeneralResponse. operate_type 1 follows: 0 done, 2 already following, 1 self or unknown user.
	 * 0 unfollows: 0 done, 1 not following.
	 */
	@Command("user/follow_user")
	public JSONObject follow(Request req) throws JSONException
	{
		String userId = req.str("user_id");
		String followId = req.str("follow_user_id");
		Store.Follow f = m_store.follow(userId, followId);
		if (req.num("operate_type", 1) == 0)
		{
			return Replies.result(m_store.m_follows.remove(f) ? 0 : 1);
		}
		if (m_store.user(userId) == null || m_store.user(followId) == null || userId.equals(followId))
		{
			return Replies.result(1);
		}
		if (f != null)
		{
			return Replies.result(2);
		}
		f = new Store.Follow();
		f.m_user_id = userId;
		f.m_follow_user_id = followId;
		f.m_time = System.currentTimeMillis();
		m_store.m_follows.add(f);
		return Replies.result(0);
	}

	/** QueryFollowResponsePackage: the users user_id follows, latest followed first. */
	@Command("user/query_follow_list")
	public JSONObject followList(Request req) throws JSONException
	{
		return persons(req, true);
	}

	/** QueryFansResponsePackage: the users following user_id, latest first. */
	@Command("user/get_fans_list")
	public JSONObject fansList(Request req) throws JSONException
	{
		return persons(req, false);
	}

	protected JSONObject persons(Request req, boolean followed) throws JSONException
	{
		ArrayList<Store.Follow> follows = new ArrayList<Store.Follow>(m_store.m_follows);
		follows.sort(Comparator.comparingLong(f -> -f.m_time));
		ArrayList<Store.User> users = new ArrayList<Store.User>();
		for (Store.Follow f : follows)
		{
			Store.User u = m_store.user(followed ? f.m_follow_user_id : f.m_user_id);
			if ((followed ? f.m_user_id : f.m_follow_user_id).equals(req.str("user_id")) && u != null)
			{
				users.add(u);
			}
		}
		return personList(req, users);
	}

	protected JSONObject personList(Request req, List<Store.User> users) throws JSONException
	{
		Replies replies = new Replies(m_store, req);
		return replies.paged(users, PERSON_ROWS, "m_page_response", "m_person_list", replies::personAllInfo);
	}

	/**
	 * FindPersonResponsePackage: the users other than the caller whose nick or user name contains
	 * nick_name (case ignored; all when ""), in order of registration.
	 */
	@Command("user/find_person")
	public JSONObject findPerson(Request req) throws JSONException
	{
		String key = req.str("nick_name").toLowerCase();
		ArrayList<Store.User> users = new ArrayList<Store.User>();
		for (Store.User u : m_store.m_users.values())
		{
			if (!u.m_id.equals(req.str("user_id")) && (u.m_nick.toLowerCase().contains(key) || u.m_name.toLowerCase().contains(key)))
			{
				users.add(u);
			}
		}
		return personList(req, users);
	}

	/**
	 * UploadPictureResponsePackage. Stores the file part as a jpg picture of type "head" or
	 * "background" (default "head"). 1: unknown user or no file.
	 */
	@Command("user/upload_picture")
	public JSONObject uploadPicture(Request req) throws Exception
	{
		if (m_store.user(req.str("user_id")) == null || req.file() == null)
		{
			return Replies.result(1);
		}
		Store.Picture p = new Store.Picture();
		p.m_id = m_store.newId("p");
		p.m_user_id = req.str("user_id");
		p.m_type = "background".equals(req.str("type")) ? "background" : "head";
		p.m_file = "pic/" + p.m_id + ".jpg";
		m_store.saveUpload(p.m_file, req.file());
		m_store.m_pictures.add(p);
		return Replies.result(0).put("m_picture_id", p.m_id);
	}

	/** GeneralResponse; 1 when the picture is not the user's. */
	@Command("user/delete_picture")
	public JSONObject deletePicture(Request req) throws JSONException
	{
		boolean removed = m_store.m_pictures.removeIf(p -> p.m_id.equals(req.str("picture_id")) && p.m_user_id.equals(req.str("user_id")));
		return Replies.result(removed ? 0 : 1);
	}

	/**
	 * QueryPictureListResponsePackage: query_user_id's pictures of that type, oldest first.
	 * 1: unknown user.
	 */
	@Command("user/query_picture_list")
	public JSONObject pictureList(Request req) throws JSONException
	{
		if (m_store.user(req.str("query_user_id")) == null)
		{
			return Replies.result(1);
		}
		ArrayList<Store.Picture> pictures = new ArrayList<Store.Picture>();
		for (Store.Picture p : m_store.m_pictures)
		{
			if (p.m_user_id.equals(req.str("query_user_id")) && p.m_type.equals(req.str("type")))
			{
				pictures.add(p);
			}
		}
		return Replies.result(0).put("m_picture_list", Replies.list(pictures, new Replies(m_store, req)::pictureInfo));
	}

	/**
	 * The carrier's phone number lookup the app relays (request_url ...?imsi=...), answered here
	 * from the IMSI table and never passed on: one line of XML, res 1 with the number behind
	 * country code 86, or res 2 for an unknown IMSI.
	 */
	@Command("user/url_request")
	public String urlRequest(Request req)
	{
		Matcher m = Pattern.compile("[?&]imsi=([^&]*)").matcher(req.str("request_url"));
		String imsi = m.find() ? m.group(1) : "";
		String number = m_store.m_phone_numbers.get(imsi);
		if (number == null)
		{
			return "<root><res>2</res></root>";
		}
		return "<root><res>1</res><imsidata><pn>86" + number + "</pn><imsi>" + imsi + "</imsi></imsidata></root>";
	}
}
