/*
 * Turns each service operation into a request body and sends it through one HttpComm instance that
 * the constructor creates. Most methods copy their arguments, or the fields of a request package,
 * into an org.json JSONObject, serialize it, and pass it with a KalaOKProtocol command constant to
 * postHttp, which adds the URL for that command. The two upload methods instead call HttpComm's
 * multipart overload directly, putting the same kind of JSON under a "data" form field beside one
 * file. Replies reach the caller through the OnHttpPostListener it supplies. The int each method
 * returns is whatever HttpComm returns, or 255 from the early exits in postHttp and uploadMyWorks.
 */
package lorreren.kalaok.lutongnet.controller;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lorreren.kalaok.lutongnet.comm.HttpComm;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import lorreren.kalaok.lutongnet.comm.LaunchChallengeRequestPackage;
import lorreren.kalaok.lutongnet.comm.LoginRequestPackage;
import lorreren.kalaok.lutongnet.comm.ModifyUserRequestPackage;
import lorreren.kalaok.lutongnet.comm.OnHttpPostListener;
import lorreren.kalaok.lutongnet.comm.QuerySingerListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySingerSongListRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongInfoRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListFromTypeRequestPackage;
import lorreren.kalaok.lutongnet.comm.QuerySongListRequestPackage;
import lorreren.kalaok.lutongnet.comm.RegisterRequestPackage;
import lorreren.kalaok.lutongnet.comm.UploadWorksRequestPackage;
import lorreren.kalaok.lutongnet.model.PageRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method reads only its own arguments and the shared client. The methods can
 * therefore be called in any order, and none of them relies on another having run first.
 */
public class HomeInterface {	
	/**
	 * Set once in the constructor and never reassigned in this class, so every request from one
	 * HomeInterface goes through the same HttpComm object. stopConnect and postHttp check it for
	 * null, while the two upload methods dereference it directly.
	 */
	private HttpComm	m_httpClient = null;
	
	public HomeInterface() {		
		m_httpClient = new HttpComm();
	}
	
	/**
	 * Returns the shared instance itself, not a new client. Code that calls HttpComm methods on it
	 * acts on the same object that stopConnect and every request method here use.
	 */
	public HttpComm getHttpClient() {
		return m_httpClient;
	}
		
	/**
	 * Delegates to HttpComm.stopConnect on the shared client. The null check turns the call into a
	 * no-op if the field is ever null.
	 */
	public void stopConnect() {
		if (m_httpClient != null) {
			m_httpClient.stopConnect();
		}
	}
	
	/**
	 * Common exit for every JSON-only request. With no client it returns 255 and sends nothing.
	 * Otherwise it passes HttpComm the command id, the URL KalaOKProtocol.getCommandURL gives for
	 * that id, a null third argument, the body string and the listener, and returns HttpComm's
	 * result unchanged.
	 */
	public int postHttp(int command, final String content,final OnHttpPostListener l) {
		if (m_httpClient == null) return 255;
		return m_httpClient.postHttp(
				command, KalaOKProtocol.getCommandURL(command), null, content, l);
	}
	
	/**
	 * Copies seven registration fields into the body. org.json removes a key whose value is null,
	 * so an unset reference field is left out of the JSON instead of being sent as null.
	 */
	public int registe(RegisterRequestPackage req, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			// Only JSONException is caught below. A null req therefore throws NullPointerException
			// out of the method before anything is sent, and the same holds for every method that
			// reads a package or a PageRequest.
			object.put("user_id", req.m_user_id);
			object.put("user_name", req.m_user_name);
			object.put("user_pwd", req.m_user_pwd);
			object.put("sex", req.m_user_sex);
			object.put("nick_name", req.m_nick_name);
			object.put("reg_type", req.m_reg_type);
			object.put("term_type", req.m_term_type);
		} catch (JSONException e) {
			// The exception is only printed. The method goes on to serialize and send whatever
			// keys were added before the failing put, so the server can receive a partial object.
			// The same pattern repeats in every builder below.
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_USER_REGISTE, content, l);
	}
	
	/**
	 * Sends exactly three keys: login_name, login_pwd and login_type. If the package's password
	 * field is null, the body carries only login_name and login_type.
	 */
	public int login(LoginRequestPackage req, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("login_name", req.m_login_name);
			object.put("login_pwd", req.m_login_pwd);
			object.put("login_type", req.m_login_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_USER_LOGIN, content, l);
	}
	
	/**
	 * queryUserInfo, queryPlayerInfo and queryAchievement build the same one-key body, a user_id.
	 * Only the command constant passed to postHttp tells the requests apart.
	 */
	public int queryUserInfo(final String user_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_USER_INFO, content, l);
	}
	
	/**
	 * Puts all eight fields on every call. Because org.json drops null values, a package with
	 * only, say, m_new_nick_name set besides m_user_id yields a body with just user_id and
	 * new_nick_name.
	 */
	public int modifyUserInfo(ModifyUserRequestPackage req, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("new_user_name", req.m_new_user_name);
			object.put("new_sex", req.m_new_sex);
			object.put("new_nick_name", req.m_new_nick_name);
			object.put("new_birth_date", req.m_new_birth_date);
			object.put("new_local_city", req.m_new_local_city);
			object.put("new_logo", req.m_new_logo);
			// This key has no "new_" prefix, unlike the six fields above it.
			object.put("sign_text", req.m_sign_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_MODIFY_USER_INFO, content, l);
	}
	
	/**
	 * Same body as queryUserInfo, sent under CMD_QUERY_PLAYER_INFO.
	 */
	public int queryPlayerInfo(final String user_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_PLAYER_INFO, content, l);
	}
	
	/**
	 * Same body as queryUserInfo, sent under CMD_QUERY_ACHIEVEMENT.
	 */
	public int queryAchievement(final String user_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_ACHIEVEMENT, content, l);
	}
	
	/**
	 * Both ids go in the same body. operate_type is put as a JSON number with no range check here,
	 * so any int the caller passes reaches the server.
	 */
	public int followUser(final String user_id, final String follow_user_id, final int operate_type, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("follow_user_id", follow_user_id);
			object.put("operate_type", operate_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_FOLLOW_USER, content, l);
	}
	
	/**
	 * page_code and page_row are copied from the PageRequest as they are. For a PageRequest
	 * holding 2 and 20, the body is user_id plus page_code 2 and page_row 20. The same two keys
	 * appear in every paged request in this class.
	 */
	public int queryFollowList(final String user_id, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_FOLLOW_LIST, content, l);
	}
	
	/**
	 * Same body as queryFollowList, sent under CMD_QUERY_FANS_LIST.
	 */
	public int queryFansList(final String user_id, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_FANS_LIST, content, l);
	}
	
	/**
	 * Sends the caller's own user_id together with the nick_name to match, plus the paging keys.
	 */
	public int findPerson(final String user_id, final String nick_name, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("nick_name", nick_name);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_FIND_PERSON, content, l);
	}
	
	/**
	 * Multipart upload. The JSON with user_id and type goes into the form map under "data", and
	 * the file goes into the file map. A null is passed where uploadMyWorks passes its progress
	 * listener. The file is not checked for existence here before the client is called.
	 */
	public int uploadPicture(final String user_id, final String type, final String fileName, final OnHttpPostListener l) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", user_id);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String content = object.toString();
        final Map<String, String> mapParam = new HashMap<String, String>();
        final Map<String, File> mapFile = new HashMap<String, File>();
        // new File throws NullPointerException for a null fileName, before any request is made.
        final File file = new File(fileName);
        mapParam.put("data", content);
        // getName keeps only the last path element, so the file entry is keyed by its base name.
        // For example, "/sdcard/x/a.jpg" is keyed as "a.jpg".
        mapFile.put(file.getName(), file);
        // Called on the field directly rather than through postHttp. The URL is still taken from
        // KalaOKProtocol for the same command constant.
        return m_httpClient.postHttp(
                KalaOKProtocol.CMD_UPLOAD_PICTURE,
                KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_UPLOAD_PICTURE),
                null, mapParam, mapFile, null, l);
    }
	
	/**
	 * Two-key body naming the owner and the picture id, sent under CMD_DELETE_PICTURE.
	 */
	public int deletePicture(final String user_id, final String picture_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("picture_id", picture_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_DELETE_PICTURE, content, l);
	}

    /**
     * query_type is sent under the key "type", and query_user_id travels beside the requesting
     * user_id as a separate key.
     */
    public int queryPictureList(final String user_id, final String query_type, final String query_user_id, final OnHttpPostListener l) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", user_id);
            object.put("type", query_type);
            object.put("query_user_id", query_user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String content = object.toString();
        return postHttp(KalaOKProtocol.CMD_QUERY_PICTURE_LIST, content, l);
    }

	/**
	 * queryTopicClass and queryAllTopic build the same body of user_id and format. They differ
	 * only in the command constant.
	 */
	public int queryTopicClass(final String user_id, final String format, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_TOPIC_CLASS, content, l);
	}
	
	/**
	 * Adds topic_class to the paged body. pageReq must be non-null.
	 */
	public int queryTopicList(final String user_id, final String topic_class, final PageRequest pageReq, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("topic_class", topic_class);
			object.put("page_code", pageReq.m_page_code);
			object.put("page_row", pageReq.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_TOPIC, content, l);
	}
	
	/**
	 * Flattens two nested objects into top-level keys. m_media_format supplies code_speed and
	 * format, and m_page_request supplies page_code and page_row. If either nested object is null,
	 * NullPointerException leaves the method.
	 */
	public int querySongList(QuerySongListRequestPackage req, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("topic_code", req.m_topic_code);
			object.put("spell_key", req.m_spell_key);
			object.put("code_speed", req.m_media_format.m_code_speed);
			object.put("format", req.m_media_format.m_format);
			object.put("page_code", req.m_page_request.m_page_code);
			object.put("page_row", req.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_SONG_LIST, content, l);
	}
	
	/**
	 * Goes out as CMD_SPELL_SEARCH with spell_key as the search key. Format and paging are sent
	 * alongside it.
	 */
	public int searchGeneral(final String user_id, final String format, final String spell_key, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("format", format);
			object.put("spell_key", spell_key);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_SPELL_SEARCH, content, l);
	}
	
	/**
	 * Unlike querySongList, format comes straight from req.m_format, and no code_speed key is
	 * sent.
	 */
	public int querySingerSongList(QuerySingerSongListRequestPackage req, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("singer_id", req.m_singer_id);
			object.put("format", req.m_format);
			object.put("page_code", req.m_page_request.m_page_code);
			object.put("page_row", req.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER, content, l);
	}
		
	/**
	 * Sent under CMD_SEARCH_SINGER. The body carries spell_key and type along with format and
	 * paging.
	 */
	public int querySingerList(QuerySingerListRequestPackage req, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("format", req.m_format);
			object.put("spell_key", req.m_spell_key);
			object.put("type", req.m_type);
			// format is put a second time with the same value. JSONObject keeps one entry per key,
			// so the body still holds a single format key.
			object.put("format", req.m_format);
			object.put("page_code", req.m_page_request.m_page_code);
			object.put("page_row", req.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_SEARCH_SINGER, content, l);
	}

	/**
	 * Same body as queryTopicClass, sent under CMD_QUERY_ALL_TOPIC.
	 */
	public int queryAllTopic(final String user_id, final String format, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_ALL_TOPIC, content, l);
	}
	
	/**
	 * Names one song by media_code and sends the media format fields the same way querySongList
	 * does, but with no paging keys.
	 */
	public int querySongInfo(QuerySongInfoRequestPackage req, final OnHttpPostListener l) {		
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("media_code", req.m_media_code);
			object.put("code_speed", req.m_media_format.m_code_speed);
			object.put("format", req.m_media_format.m_format);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_SONG_INFO, content, l);
	}
	
	/**
	 * The command sent is CMD_SEARCH_SONG. The type and spell_key fields both go in the same body
	 * along with format and paging.
	 */
	public int querySongListFromType(QuerySongListFromTypeRequestPackage req, final OnHttpPostListener l) {		
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("spell_key", req.m_spell_key);
			object.put("type", req.m_type);
			object.put("format", req.m_format);
			object.put("page_code", req.m_page_request.m_page_code);
			object.put("page_row", req.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_SEARCH_SONG, content, l);
	}
	
	/**
	 * Multipart upload of the file named by req.m_file_name, with the metadata JSON under "data".
	 * lProgress is handed to HttpComm along with the final listener l.
	 */
	public int uploadMyWorks(UploadWorksRequestPackage req, 
			final HttpComm.OnProgressListener lProgress, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("local_works_id", req.m_local_works_id);
			object.put("mv_id", req.m_mv_id);
			object.put("works_name", req.m_works_name);
            // is_open is copied from the package as is. No conversion to a flag or number happens
            // here.
            object.put("is_open", req.m_is_open);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		final String content = object.toString();
		// Both maps are built before the existence check below, so a missing file still costs
		// their allocation but nothing is sent.
		final Map<String, String> mapParam = new HashMap<String, String>();
		final Map<String, File> mapFile = new HashMap<String, File>();
		// A null m_file_name makes new File throw NullPointerException before the existence check.
		final File file = new File(req.m_file_name);
		// A missing file is reported before any network use. If l is set, l.onException is called
		// with first argument 0 and a "file not exists!" exception. The method then returns 255,
		// the same value postHttp uses when there is no client. With a null l, the return value is
		// the only sign.
		if (!file.exists()) {
			if (l != null) {
				l.onException(0, new Exception("file not exists!"));
			}
			return 255;
		}
		mapParam.put("data", content);
		// Keyed by base name, as in uploadPicture. Each call sends exactly one file.
		mapFile.put(file.getName(), file);
		return m_httpClient.postHttp(
				KalaOKProtocol.CMD_UPLOAD_WORKS,
				KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_UPLOAD_WORKS), 
				null, mapParam, mapFile, lProgress, l);
	}
	
	/**
	 * Sends the requesting user_id and the works_id, sent under CMD_QUERY_WORKS_INFO.
	 */
	public int queryWorksInfo(final String user_id, final String works_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("works_id", works_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_WORKS_INFO, content, l);
	}
	
	/**
	 * Builds exactly the same body as queryWorksDetail: user_id, author_id, author_nick_name and
	 * paging. Only the command constant decides which list the server returns.
	 */
	public int queryAuthorWorks(final String user_id, final String author_id, final String author_nick_name, 
			final PageRequest m_page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("author_id", author_id);
			object.put("author_nick_name", author_nick_name);
			object.put("page_code", m_page_request.m_page_code);
			object.put("page_row", m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_WORKS_LIST, content, l);
	}
	
	/**
	 * Same two keys as queryWorksInfo and listenWorks. Only CMD_DELETE_WORKS makes this request a
	 * deletion.
	 */
	public int deleteWorks(final String user_id, final String works_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("works_id", works_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_DELETE_WORKS, content, l);
	}
	
	/**
	 * comment_text is put as a JSON string, so JSONObject.toString escapes any quotes, backslashes
	 * and control characters in it.
	 */
	public int commentWorks(final String user_id, final String works_id, final String comment_text, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("works_id", works_id);
			object.put("comment_text", comment_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_COMMENT_WORKS, content, l);
	}
	
	/**
	 * Targets a comment_id rather than a works id. reply_text is escaped like comment_text.
	 */
	public int replyComment(final String user_id, final String comment_id, final String reply_text, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("comment_id", comment_id);
			object.put("reply_text", reply_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_COMMENT_REPLY, content, l);
	}
	
	/**
	 * Paged list keyed by works_id, sent under CMD_QUERY_WORKS_COMMENT.
	 */
	public int queryWorksCommentList(final String user_id, final String works_id, final PageRequest page_request, final OnHttpPostListener l) {		
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("works_id", works_id);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_WORKS_COMMENT, content, l);
	}
	
	/**
	 * Paged list keyed by comment_id, sent under CMD_QUERY_COMMENT_REPLY.
	 */
	public int queryCommentReplyList(final String user_id, final String comment_id, final PageRequest page_request, final OnHttpPostListener l) {		
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("comment_id", comment_id);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_COMMENT_REPLY, content, l);
	}
	
	/**
	 * encourage_type is put as a JSON number, with no range check here.
	 */
	public int encourageWorks(final String user_id, final String works_id, final int encourage_type, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("works_id", works_id);
			object.put("encourage_type", encourage_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_ENCOURAGE_WORKS, content, l);
	}
	
	/**
	 * Here type is a String, sent next to user_id with no paging.
	 */
	public int queryHotWorksList(final String user_id, final String type, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_HOT_WORKS, content, l);
	}
	
	/**
	 * Carries only the user_id, sent under CMD_QUERY_HOT_AUTHOR.
	 */
	public int queryHotAuthorList(final String user_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_HOT_AUTHOR, content, l);
	}
	
	/**
	 * Same body as queryAuthorWorks, sent under CMD_QUERY_WORKS_DETAIL_LIST.
	 */
	public int queryWorksDetail(final String user_id, final String author_id, final String author_nick_name, 
			final PageRequest m_page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("author_id", author_id);
			object.put("author_nick_name", author_nick_name);
			object.put("page_code", m_page_request.m_page_code);
			object.put("page_row", m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST, content, l);
	}
	
	/**
	 * Same two keys as queryWorksInfo, sent under CMD_LISTEN_WORKS.
	 */
	public int listenWorks(final String user_id, final String works_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("works_id", works_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_LISTEN_WORKS, content, l);
	}
	
	/**
	 * md5 is forwarded exactly as the caller passes it. No hashing is done in this method.
	 */
	public int setWorksShare(final String user_id, final String works_id, final String md5, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("works_id", works_id);
			object.put("md5", md5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_SET_WORKS_SHARE, content, l);
	}
	
	/**
	 * Carries no user_id, only the type string.
	 */
	public int getRecommend(final String type, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_GET_RECOMMEND, content, l);
	}
	
	/**
	 * Sends both sides of a challenge in one body: the caller's user_id and my_works_id, the
	 * opponent's user and works ids, and challenge_name and duration, all copied from the package
	 * as they are.
	 */
	public int launchChallenge(LaunchChallengeRequestPackage req, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", req.m_user_id);
			object.put("challenge_name", req.m_challenge_name);
			object.put("duration", req.m_duration);
			object.put("my_works_id", req.m_my_works_id);
			object.put("opponent_user_id", req.m_opponent_user_id);
			object.put("opponent_works_id", req.m_opponent_works_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_CHALLENGE_LAUNCH, content, l);
	}
	
	/**
	 * Two-key lookup by challenge_id, sent under CMD_QUERY_CHALLENGE.
	 */
	public int queryChallengeInfo(final String user_id, final String challenge_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("challenge_id", challenge_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_CHALLENGE, content, l);
	}
	
	/**
	 * queryCurrentChallengeList and queryHistoryChallengeList build identical bodies of user_id,
	 * author_id and paging. They differ only in command.
	 */
	public int queryCurrentChallengeList(final String user_id, final String author_id, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("author_id", author_id);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_CHALLENGE_LIST, content, l);
	}
	
	/**
	 * Same body as queryCurrentChallengeList, sent under CMD_QUERY_HIS_CHALLENGE_LIST.
	 */
	public int queryHistoryChallengeList(final String user_id, final String author_id, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("author_id", author_id);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_HIS_CHALLENGE_LIST, content, l);
	}
	
	/**
	 * Adds a state string to the current or history body shape. It goes out under
	 * CMD_CHALLENGE_ALL_LIST.
	 */
	public int queryAllChallengeList(final String user_id, final String author_id, final String state, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("author_id", author_id);
			object.put("state", state);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_CHALLENGE_ALL_LIST, content, l);
	}
	
	/**
	 * A vote names both the challenge and the works it is cast for.
	 */
	public int voteChallenge(final String user_id, final String challenge_id, final String works_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("challenge_id", challenge_id);
			object.put("works_id", works_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_CHALLENGE_VOTE, content, l);
	}
	
	/**
	 * Field order differs from the parameter order. The pwd argument is sent under the key
	 * request_token, and no user_id key is included.
	 */
	public int bindAccount(final String uu_id, final String pwd, final String account_type, final String user_name, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("account_type", account_type);
			object.put("uu_id", uu_id);
			object.put("request_token", pwd);
			object.put("user_name", user_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_BIND_ACCOUNT, content, l);
	}
	
	/**
	 * find_key is the search string, sent with the caller's user_id and the paging keys.
	 */
	public int findOpponentWorks(final String user_id, final String find_key, final PageRequest page_request, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("find_key", find_key);
			object.put("page_code", page_request.m_page_code);
			object.put("page_row", page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_FIND_OPPONENT_WORKS , content, l);
	}
	
	/**
	 * The parameter named content holds the message text. The serialized body is therefore held in
	 * a local named data so the two do not clash.
	 */
	public int upSuggestion(final String user_id, final String version_code, final String content, final String platform, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("version_code", version_code);
			object.put("content", content);
			object.put("platform", platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String data = object.toString();
		return postHttp(KalaOKProtocol.CMD_MESSAGE_SUGGESTION, data, l);
	}
	
	/**
	 * One-key body sent under CMD_GET_RESPONSE_MESSAGE.
	 */
	public int getSuggestionResponse(final String user_id, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String data = object.toString();
		return postHttp(KalaOKProtocol.CMD_GET_RESPONSE_MESSAGE, data, l);
	}
	
	/**
	 * position is sent as a String, next to user_id.
	 */
	public int queryNewest(final String user_id, final String position, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", user_id);
			object.put("position", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_QUERY_NEWEST, content, l);
	}
	
	/**
	 * Looks up by song_name and singer_name only. No user id is sent.
	 */
	public int queryRingID(final String song_name, final String singer_name, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("song_name", song_name);
			object.put("singer_name", singer_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_FIND_RINGID, content, l);
	}
	
	/**
	 * The imsi argument is the body's only field, placed under the key request_url.
	 */
	public int queryPhoneNumber(final String imsi, final OnHttpPostListener l) {
		JSONObject object = new JSONObject();
		try {
			object.put("request_url", imsi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String content = object.toString();
		return postHttp(KalaOKProtocol.CMD_FIND_PHONE_NUMBER, content, l);
	}

    /**
     * version_code is sent under the shorter key ver_code. As with every other call, the reply
     * arrives through l.
     */
    public int queryVersion(final String version_code, final OnHttpPostListener l) {
        JSONObject object = new JSONObject();
        try {
            object.put("ver_code", version_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String content = object.toString();
        return postHttp(KalaOKProtocol.CMD_UPDATE_VERSION, content, l);
    }
}
