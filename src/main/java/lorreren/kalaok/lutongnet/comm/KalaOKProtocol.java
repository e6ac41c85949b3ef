/*
 * Maps numeric command IDs to HTTP endpoint URLs and turns server status codes into display text.
 * Endpoint paths are relative to a base built from SERVER_URL_FMT and SERVER_HOST. getFullURL does
 * that joining, loadCommandURL applies it to every paired CMD_ and URI_ constant, and
 * getCommandURL caches the resulting map in m_hashCommandURL on first use. Because the map is
 * built once from the static fields' values at that moment, a change to SERVER_HOST, a URI_ string
 * or a non-final CMD_ ID only takes effect if it happens before the first getCommandURL call.
 * getStatusString reads a string-array resource of "code:text" entries and returns the text for
 * one code.
 */
package lorreren.kalaok.lutongnet.comm;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorreren.kalaok.lutongnet.R;

public class KalaOKProtocol
{
	/**
	 * Host and path prefix placed into SERVER_URL_FMT; every relative URI is appended after it
	 * with a "/" separator in between.
	 */
	public static String SERVER_HOST = "api.karaoke.example:5678/mobile-api";
	public static String SERVER_DOMAIN = "karaoke.example";
	public static String SERVER_URL_FMT = "http://%s";

	// 各网络请求包字段

	public static String FIELD_USER_ID = "user_id";
	public static String FIELD_USER_NAME = "user_name";
	public static String FIELD_USER_PWD = "user_pwd";
	public static String FIELD_RESULT = "result";
	public static String FIELD_TYPE = "type";
	public static String FIELD_CODE_SPEED = "code_speed";
	public static String FIELD_FORMAT = "format";

	// 各命令ID值
	public static int CMD_USER_REGISTE = 1;
	public static int CMD_USER_LOGIN = 2;
	public static int CMD_QUERY_USER_INFO = 3;
	public static int CMD_MODIFY_USER_INFO = 4;
	public static int CMD_QUERY_PLAYER_INFO = 5;
	public static int CMD_QUERY_ACHIEVEMENT = 6;
	public static int CMD_FOLLOW_USER = 7;
	public static int CMD_QUERY_FOLLOW_LIST = 8;
	public static int CMD_QUERY_FANS_LIST = 9;
	public static int CMD_UPLOAD_PICTURE = 10;
	public static int CMD_DELETE_PICTURE = 11;
	public static int CMD_QUERY_PICTURE_LIST = 12;

	public static int CMD_QUERY_TOPIC_CLASS = 13;
	public static int CMD_QUERY_TOPIC = 14;
	/**
	 * Being final makes this a compile-time constant usable as a switch case label; the non-final
	 * IDs can be reassigned, but the URL map only sees the values they hold when it is first
	 * built.
	 */
	public static final int CMD_QUERY_SONG_LIST = 15;
	public static int CMD_QUERY_SONG_INFO = 16;
	public static int CMD_SPELL_SEARCH = 17;
	public static int CMD_SEARCH_SINGER = 18;
	public static int CMD_SEARCH_SONG = 19;
	public static int CMD_QUERY_SONG_FROM_SINGER = 20;

	public static int CMD_UPLOAD_WORKS = 21;
	public static int CMD_QUERY_WORKS_INFO = 22;
	public static int CMD_QUERY_WORKS_LIST = 23;
	public static int CMD_DELETE_WORKS = 24;
	public static int CMD_COMMENT_WORKS = 25;
	public static int CMD_COMMENT_REPLY = 26;
	public static int CMD_QUERY_WORKS_COMMENT = 27;
	public static int CMD_QUERY_COMMENT_REPLY = 28;
	public static int CMD_ENCOURAGE_WORKS = 29;

	public static int CMD_CHALLENGE_LAUNCH = 30;
	public static int CMD_QUERY_CHALLENGE = 31;
	public static int CMD_QUERY_CHALLENGE_LIST = 32;
	public static int CMD_QUERY_HIS_CHALLENGE_LIST = 33;
	public static int CMD_CHALLENGE_VOTE = 34;
	/**
	 * Out of numeric order, since 54 sits here while 35 to 53 are declared below; IDs only need to
	 * be distinct, because each becomes a HashMap key in loadCommandURL and a repeated value would
	 * make the later put overwrite the earlier URL.
	 */
	public static int CMD_CHALLENGE_ALL_LIST = 54;

	public static int CMD_BIND_ACCOUNT = 35;
	
	public static int CMD_QUERY_ALL_TOPIC = 36;
	public static int CMD_QUERY_HOT_WORKS = 37;
	public static int CMD_QUERY_HOT_AUTHOR = 38;
	public static int CMD_FIND_PERSON = 39;
	public static int CMD_QUERY_WORKS_DETAIL_LIST = 40;
	public static int CMD_QUERY_NEWEST = 41;
	public static int CMD_FIND_OPPONENT_WORKS = 42;
	public static int CMD_LISTEN_WORKS = 43;
	public static int CMD_SET_WORKS_SHARE = 44;
	/**
	 * Final like CMD_QUERY_SONG_LIST, so it too is a compile-time constant.
	 */
	public static final int CMD_GET_RECOMMEND = 45;
	public static int CMD_FIND_RINGID = 46;
	public static int CMD_FIND_PHONE_NUMBER = 47;
	public static int CMD_UPDATE_VERSION = 48;
	
	public static int CMD_MESSAGE_SUGGESTION = 49;
	public static int CMD_GET_RESPONSE_MESSAGE = 53;
	public static int CMD_UPLOAD_BACKGROUND_PICKTURE = 50;
	public static int CMD_QUERY_BACKGROUND_PICKTURE = 51;
	public static int CMD_DELETE_BACKGROUND_PICKTURE = 52;

	// 各命令URL
	public static String URI_USER_REGISTE = "user/register";
	/**
	 * URI_ strings are relative paths joined onto the base URL by getFullURL, and they are written
	 * without a leading slash because getFullURL inserts one.
	 */
	public static String URI_USER_LOGIN = "user/login";
	public static String URI_QUERY_USER_INFO = "user/query";
	public static String URI_MODIFY_USER_INFO = "user/modify";
	public static String URI_QUERY_PLAYER_INFO = "user/query_player_info";
	public static String URI_QUERY_ACHIEVEMENT = "user/query_player_achieve";
	public static String URI_FOLLOW_USER = "user/follow_user";
	public static String URI_QUERY_FOLLOW_LIST = "user/query_follow_list";
	public static String URI_QUERY_FANS_LIST = "user/get_fans_list";
	public static String URI_UPLOAD_PICTURE = "user/upload_picture";
	public static String URI_DELETE_PICTURE = "user/delete_picture";
	public static String URI_QUERY_PICTURE_LIST = "user/query_picture_list";

	public static String URI_QUERY_TOPIC_CLASS = "music/query_topic_class";
	public static String URI_QUERY_TOPIC = "music/query_topic";
	public static String URI_QUERY_SONG_LIST = "music/query_list";
	public static String URI_QUERY_SONG_INFO = "music/query_list_from_id";
	public static String URI_SPELL_SEARCH = "music/search_general";
	public static String URI_SEARCH_SINGER = "music/search_singer";
	public static String URI_SEARCH_SONG = "music/search_song";
	public static String URI_QUERY_SONG_FROM_SINGER = "music/get_song_from_singer";

	public static String URI_UPLOAD_WORKS = "works/upload";
	public static String URI_QUERY_WORKS_INFO = "works/query_info";
	public static String URI_QUERY_WORKS_LIST = "works/query_author_list";
	public static String URI_DELETE_WORKS = "works/delete";
	public static String URI_COMMENT_WORKS = "works/comment";
	public static String URI_COMMENT_REPLY = "works/comment_reply";
	public static String URI_QUERY_WORKS_COMMENT = "works/query_works_comment";
	public static String URI_QUERY_COMMENT_REPLY = "works/query_comment_reply";
	public static String URI_ENCOURAGE_WORKS = "works/encourage";

	public static String URI_CHALLENGE_LAUNCH = "challenge/launch";
	public static String URI_QUERY_CHALLENGE = "challenge/query";
	public static String URI_QUERY_CHALLENGE_LIST = "challenge/query_list";
	public static String URI_QUERY_HIS_CHALLENGE_LIST = "challenge/query_history_list";
	public static String URI_CHALLENGE_VOTE = "challenge/vote_1vs1";
	public static String URI_CHALLENGE_ALL_LIST = "challenge/query_all_list";

	public static String URI_BIND_ACCOUNT = "user/bind_account";
	
	public static String URI_QUERY_ALL_TOPIC = "music/query_all_topic";
	public static String URI_QUERY_HOT_WORKS = "works/query_hot_works";
	public static String URI_QUERY_HOT_AUTHOR = "works/query_hot_authors";
	public static String URI_FIND_PERSON = "user/find_person";
	public static String URI_QUERY_WORKS_DETAIL_LIST = "works/query_works_detail_list";
	public static String URI_QUERY_NEWEST = "form/get_newest";
	public static String URI_FIND_OPPONENT_WORKS = "challenge/find_opponent_works";
	public static String URI_LISTEN_WORKS = "works/listen";
	public static String URI_SET_WORKS_SHARE = "works/set_works_share";
	public static String URI_GET_RECOMMEND = "form/get_mobile_recommend";
	public static String URI_FIND_RINGID = "imusic/find_ring_by_music_name";
	public static String URI_FIND_PHONE_NUMBER = "user/url_request";
	/**
	 * Paired with CMD_UPDATE_VERSION in loadCommandURL despite the different spelling of the two
	 * names.
	 */
	public static String URI_UPDATE_VIERSION="version/detect";
	
	public static String URI_MESSAGE_SUGGESTION="message/up_suggestion";
	public static String URI_GET_RESPONSE_MESSAGE="message/get_message";

	/**
	 * Cache from command ID to full URL, filled by getCommandURL only while it is null; setting it
	 * back to null forces a rebuild from the current field values on the next lookup.
	 */
	protected static HashMap<Integer, String> m_hashCommandURL = null;

	public static String getFullURL(String strURI)
	{
		if (strURI == null)
		{
			return String.format(SERVER_URL_FMT, SERVER_HOST);
		}
		if (strURI.startsWith("http://") == false)
		{
			// The separator is added here, which is why the URI_ constants carry no leading slash.
			StringBuffer strResult = new StringBuffer(String.format(SERVER_URL_FMT, SERVER_HOST));
			strResult.append("/");
			strResult.append(strURI);
			return strResult.toString();
		}

		return strURI;
	}

	/**
	 * Builds a fresh map pairing each listed CMD_ ID with getFullURL of its URI_ path, reading
	 * both static fields at call time. The order of the puts has no effect because the keys are
	 * unique; only the ID values matter.
	 */
	protected static HashMap<Integer, String> loadCommandURL()
	{
		HashMap<Integer, String> result = new HashMap<Integer, String>();

		result.put(CMD_USER_REGISTE, getFullURL(URI_USER_REGISTE));
		result.put(CMD_USER_LOGIN, getFullURL(URI_USER_LOGIN));
		result.put(CMD_QUERY_USER_INFO, getFullURL(URI_QUERY_USER_INFO));
		result.put(CMD_MODIFY_USER_INFO, getFullURL(URI_MODIFY_USER_INFO));
		result.put(CMD_QUERY_PLAYER_INFO, getFullURL(URI_QUERY_PLAYER_INFO));
		result.put(CMD_QUERY_ACHIEVEMENT, getFullURL(URI_QUERY_ACHIEVEMENT));
		result.put(CMD_FOLLOW_USER, getFullURL(URI_FOLLOW_USER));
		result.put(CMD_QUERY_FOLLOW_LIST, getFullURL(URI_QUERY_FOLLOW_LIST));
		result.put(CMD_QUERY_FANS_LIST, getFullURL(URI_QUERY_FANS_LIST));
		result.put(CMD_UPLOAD_PICTURE, getFullURL(URI_UPLOAD_PICTURE));
		result.put(CMD_DELETE_PICTURE, getFullURL(URI_DELETE_PICTURE));
		result.put(CMD_QUERY_PICTURE_LIST, getFullURL(URI_QUERY_PICTURE_LIST));

		result.put(CMD_QUERY_ALL_TOPIC, getFullURL(URI_QUERY_ALL_TOPIC));
		result.put(CMD_QUERY_TOPIC_CLASS, getFullURL(URI_QUERY_TOPIC_CLASS));
		result.put(CMD_QUERY_TOPIC, getFullURL(URI_QUERY_TOPIC));
		result.put(CMD_QUERY_SONG_LIST, getFullURL(URI_QUERY_SONG_LIST));
		result.put(CMD_QUERY_SONG_INFO, getFullURL(URI_QUERY_SONG_INFO));
		result.put(CMD_SPELL_SEARCH, getFullURL(URI_SPELL_SEARCH));
		result.put(CMD_SEARCH_SINGER, getFullURL(URI_SEARCH_SINGER));
		result.put(CMD_SEARCH_SONG, getFullURL(URI_SEARCH_SONG));
		result.put(CMD_QUERY_SONG_FROM_SINGER, getFullURL(URI_QUERY_SONG_FROM_SINGER));

		result.put(CMD_UPLOAD_WORKS, getFullURL(URI_UPLOAD_WORKS));
		result.put(CMD_QUERY_WORKS_INFO, getFullURL(URI_QUERY_WORKS_INFO));
		result.put(CMD_QUERY_WORKS_LIST, getFullURL(URI_QUERY_WORKS_LIST));
		result.put(CMD_DELETE_WORKS, getFullURL(URI_DELETE_WORKS));
		result.put(CMD_COMMENT_WORKS, getFullURL(URI_COMMENT_WORKS));
		result.put(CMD_COMMENT_REPLY, getFullURL(URI_COMMENT_REPLY));
		result.put(CMD_QUERY_WORKS_COMMENT, getFullURL(URI_QUERY_WORKS_COMMENT));
		result.put(CMD_QUERY_COMMENT_REPLY, getFullURL(URI_QUERY_COMMENT_REPLY));
		result.put(CMD_ENCOURAGE_WORKS, getFullURL(URI_ENCOURAGE_WORKS));

		result.put(CMD_CHALLENGE_LAUNCH, getFullURL(URI_CHALLENGE_LAUNCH));
		result.put(CMD_QUERY_CHALLENGE, getFullURL(URI_QUERY_CHALLENGE));
		result.put(CMD_QUERY_CHALLENGE_LIST, getFullURL(URI_QUERY_CHALLENGE_LIST));
		result.put(CMD_QUERY_HIS_CHALLENGE_LIST, getFullURL(URI_QUERY_HIS_CHALLENGE_LIST));
		result.put(CMD_CHALLENGE_VOTE, getFullURL(URI_CHALLENGE_VOTE));
		result.put(CMD_CHALLENGE_ALL_LIST, getFullURL(URI_CHALLENGE_ALL_LIST));

		result.put(CMD_BIND_ACCOUNT, getFullURL(URI_BIND_ACCOUNT));
		
		result.put(CMD_QUERY_HOT_WORKS, getFullURL(URI_QUERY_HOT_WORKS));
		result.put(CMD_QUERY_HOT_AUTHOR, getFullURL(URI_QUERY_HOT_AUTHOR));
		result.put(CMD_FIND_PERSON, getFullURL(URI_FIND_PERSON));
		result.put(CMD_QUERY_WORKS_DETAIL_LIST, getFullURL(URI_QUERY_WORKS_DETAIL_LIST));
		result.put(CMD_QUERY_NEWEST, getFullURL(URI_QUERY_NEWEST));
		result.put(CMD_FIND_OPPONENT_WORKS, getFullURL(URI_FIND_OPPONENT_WORKS));
		result.put(CMD_LISTEN_WORKS, getFullURL(URI_LISTEN_WORKS));
		result.put(CMD_SET_WORKS_SHARE, getFullURL(URI_SET_WORKS_SHARE));
		result.put(CMD_GET_RECOMMEND, getFullURL(URI_GET_RECOMMEND));
		result.put(CMD_FIND_RINGID, getFullURL(URI_FIND_RINGID));
		result.put(CMD_FIND_PHONE_NUMBER, getFullURL(URI_FIND_PHONE_NUMBER));
		result.put(CMD_UPDATE_VERSION, getFullURL(URI_UPDATE_VIERSION));
		
		result.put(CMD_MESSAGE_SUGGESTION, getFullURL(URI_MESSAGE_SUGGESTION));
		result.put(CMD_GET_RESPONSE_MESSAGE, getFullURL(URI_GET_RESPONSE_MESSAGE));

		return result;
	}

	/**
	 * Returns the cached full URL for a command ID, building the map on the first call; the int is
	 * autoboxed to Integer to match the keys. An ID with no entry yields null rather than an
	 * exception, so getCommandURL(2) gives the login URL while getCommandURL(0) gives null.
	 */
	public static String getCommandURL(int nCmdID)
	{
		if (m_hashCommandURL == null)
		{
			m_hashCommandURL = loadCommandURL();
		}

		return m_hashCommandURL.get(nCmdID);
	}

	/**
	 * Converts an integer status to its decimal text, so -1 becomes "-1", and looks it up with no
	 * default, so an unmatched code yields null.
	 */
	public static String getStatusString(Resources res, int nArrayID, int nStatus)
	{
		return getStatusString(res, nArrayID, String.valueOf(nStatus), false);
	}

	/**
	 * Same lookup for a status already in text form; it also passes false, so an unmatched code
	 * yields null rather than the fallback string.
	 */
	public static String getStatusString(Resources res, int nArrayID, String strStatus)
	{
		return getStatusString(res, nArrayID, strStatus, false);
	}

	/**
	 * Scans a string-array resource of "key:text" entries and returns the text after the colon for
	 * the first entry whose key equals strStatus, ignoring case. It returns "" when strStatus is
	 * null or empty or when the array is null or empty, and the matched text when an entry is
	 * found. On a miss it returns null, or the get_result_unknow string when bReturnDefault is
	 * true. getStringArray runs before the empty check, so an invalid nArrayID throws
	 * Resources.NotFoundException even for an empty status.
	 */
	public static String getStatusString(Resources res, int nArrayID, String strStatus, boolean bReturnDefault)
	{
		String strResult = "";
		String statusStrings[] = res.getStringArray(nArrayID);
		if ((strStatus != null) && (strStatus.length() != 0))
		{
			if ((statusStrings != null) && (statusStrings.length != 0))
			{
				// Switching from "" to null marks "no match yet", which lets the fallback check
				// after the loop tell a miss apart from the empty-input cases, which keep "".
				strResult = null;
				for (String str : statusStrings)
				{
					// The greedy groups split at the last colon: "1:ok" gives key "1" and text
					// "ok", while "a:b:c" gives key "a:b" and text "c". Entries with no colon fail
					// find() and are skipped.
					Pattern _pattern = Pattern.compile("(.*)\\:(.*)");
					Matcher _matcher = _pattern.matcher(str);
					if (_matcher.find())
					{
						if (strStatus.equalsIgnoreCase(_matcher.group(1)))
						{
							strResult = _matcher.group(2);
							// First match wins, so later entries with the same key are never read.
							break;
						}
					}
				}
				
				// The fallback applies only after a miss on a non-empty array; the empty-input
				// paths return "" and never reach it.
				if(strResult == null && bReturnDefault)
					strResult = res.getString(R.string.get_result_unknow);
			}
		}

		return strResult;
	}
}
