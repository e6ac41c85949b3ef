/*
 * Checks how JSONParser.parse fills a reply object from JSON text and what it returns. On success
 * it returns 0, and fields are matched by key, including inherited fields, nested objects, and
 * lists of objects or strings. Values whose type does not fit are converted or skipped. Keys that
 * are absent or null leave a field at its default. Input that is not a JSON object gives a nonzero
 * result and leaves the object untouched.
 */
package lorreren.kalaok.lutongnet.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules by which replies from the server fill the app's reply objects. */
public class JSONParserTest {

	@Test
	public void fillsInheritedNestedAndListFields() {
		QueryChallengeHistoryResponsePackage history = new QueryChallengeHistoryResponsePackage();
		assertEquals(0, JSONParser.parse("{\"result\":0,\"m_pageResponse\":{\"m_page_code\":2,\"m_page_count\":5},"
				+ "\"m_challenge_list\":[{\"m_challenge_id\":\"c1\",\"m_end_time\":1700000000000,\"m_launcher_vote_count\":\"7\"}]}", history));
		assertEquals(2, history.m_pageResponse.m_page_code);
		assertEquals(5, history.m_pageResponse.m_page_count);
		assertEquals("c1", history.m_challenge_list.get(0).m_challenge_id);
		// A JSON number lands in a String field as its digits, and the string "7" lands in an int
		// field as 7.
		assertEquals("1700000000000", history.m_challenge_list.get(0).m_end_time);
		assertEquals(7, history.m_challenge_list.get(0).m_launcher_vote_count);

		QueryAchieveResponsePackage achieve = new QueryAchieveResponsePackage();
		assertEquals(0, JSONParser.parse("{\"result\":0,\"m_achieve_list\":[\"first song\"],"
				+ "\"m_list_encourage\":[{\"encourage_type\":1,\"encourage_count\":3}]}", achieve));
		assertEquals("first song", achieve.m_achieve_list.get(0));
		assertEquals(3, achieve.m_list_encourage.get(0).encourage_count);
	}

	@Test
	public void absentNullAndMistypedKeysKeepDefaults() {
		GeneralResponse general = new GeneralResponse();
		assertEquals(0, JSONParser.parse("{\"other\":1}", general));
		// An unknown key is ignored, and result keeps its starting value of 0xFF.
		assertEquals(0xFF, general.result);

		QuerySongListResponsePackage songs = new QuerySongListResponsePackage();
		assertEquals(0, JSONParser.parse("{\"result\":\"x\",\"m_page_response\":null,"
				+ "\"m_song_list\":[{\"m_media_code\":\"s1\",\"m_percent\":0}]}", songs));
		// A mistyped "x" for result does not fail the parse, and a null nested object stays null.
		assertEquals(0, songs.result);
		assertNull(songs.m_page_response);
		assertEquals("s1", songs.m_song_list.get(0).m_media_code);
	}

	@Test
	public void badInputIsAnErrorAndKeepsTheReplyAsItWas() {
		// These inputs are null, an empty string, plain text, an array instead of an object, and a
		// cut-off object.
		for (String bad : new String[] { null, "", "Not Found", "[1,2]", "{\"result\":" }) {
			GeneralResponse rsp = new GeneralResponse();
			assertNotEquals(bad, 0, JSONParser.parse(bad, rsp));
			assertEquals(0xFF, rsp.result);
		}
	}
}
