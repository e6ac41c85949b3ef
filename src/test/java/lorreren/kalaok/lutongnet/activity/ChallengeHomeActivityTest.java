package lorreren.kalaok.lutongnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.R;
import stubserver.KaraokeServer;
import stubserver.Store;

/** The challenge jobs (擂台), each from the app's start through 唱 → 擂台 and the login it asks for. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeHomeActivityTest {

	KaraokeServer m_server;

	@Before
	public void startServer() throws Exception {
		AppDriver.prepareDevice();
		m_server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	/** Home → 唱 → 擂台 → login as alice → the challenge screen with its first list loaded. */
	private ChallengeHomeActivity openChallenges() throws Exception {
		Activity sing = AppDriver.tap(AppDriver.startApp(), R.id.btnSing);
		Activity login = AppDriver.tap(sing, R.id.btnChallenge);
		ChallengeHomeActivity challenges = (ChallengeHomeActivity) AppDriver.logIn(login, "alice01", "alice123");
		AppDriver.settle(500);
		return challenges;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity screen, int tabId) {
		return (ListView) screen.findViewById(tabId).findViewById(R.id.lvShow);
	}

	@Test
	public void currentChallengesPageByTwentyAndOneShowsBothPlayersVotesShareAndTimeLeft() throws Exception {
		Store store = m_server.getStore();
		for (int i = 0; i < 21; i++) {
			Store.Challenge c = new Store.Challenge();
			c.m_id = store.newId("ch");
			c.m_name = "加赛" + i;
			c.m_user_id = "u2";
			c.m_works_id = "w2";
			c.m_opponent_user_id = "u3";
			c.m_opponent_works_id = "w7";
			c.m_start = store.m_loaded - (20 + i) * Store.HOUR;
			c.m_end = store.m_loaded + 48 * Store.HOUR;
			store.m_challenges.add(c);
		}
		ChallengeHomeActivity challenges = openChallenges();
		ListView current = list(challenges, R.id.layoutTab1);
		assertEquals(20, current.getAdapter().getCount());
		assertEquals("夏夜晚风PK", text(challenges, R.id.tvChallegeName));
		current.setSelection(19);
		AppDriver.settle(500);
		assertEquals(23, current.getAdapter().getCount());

		current.setSelection(0);
		AppDriver.settle(100);
		current.performItemClick(current.getChildAt(1), 1, 1);
		Store.Challenge ch1 = store.challenge("ch1");
		assertEquals("月光小路对决", text(challenges, R.id.tvChallegeName));
		assertEquals("小雨滴", text(challenges, R.id.tvSingerName1));
		assertEquals("大鹏", text(challenges, R.id.tvSingerName2));
		assertEquals(store.songName(store.work("w1").m_media_code), text(challenges, R.id.tvSongName));
		assertEquals(store.songName(store.work("w6").m_media_code), text(challenges, R.id.tvSongName2));
		assertEquals("2", text(challenges, R.id.tvPoll1));
		assertEquals("1", text(challenges, R.id.tvPoll2));
		assertEquals(66, ((SeekBar) challenges.findViewById(R.id.sbTotal)).getProgress());
		assertTrue(text(challenges, R.id.tvLastTimeValue), text(challenges, R.id.tvLastTimeValue).startsWith("61:59:"));
		AppDriver.settle(500);
		assertTrue(challenges.findViewById(R.id.ivImage1).getBackground() instanceof BitmapDrawable);
		assertTrue(challenges.findViewById(R.id.ivImage2).getBackground() instanceof BitmapDrawable);
	}

	/** Picks the second row of the current list (ch1, alice's against bobby's) into the detail. */
	private static void showSecondChallenge(ChallengeHomeActivity challenges) {
		ListView current = list(challenges, R.id.layoutTab1);
		current.performItemClick(current.getChildAt(1), 1, 1);
	}

	@Test
	public void aVoteIsCountedOnceAndTheServersCountsAreShown() throws Exception {
		ChallengeHomeActivity challenges = openChallenges();
		showSecondChallenge(challenges);
		challenges.findViewById(R.id.btnVote1).performClick();
		AppDriver.settle(500);
		assertEquals("投票成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(challenges, R.id.tvPoll1));
		assertEquals("1", text(challenges, R.id.tvPoll2));
		assertEquals(75, ((SeekBar) challenges.findViewById(R.id.sbTotal)).getProgress());
		Store.Vote mine = m_server.getStore().challenge("ch1").m_votes.get(3);
		assertEquals("u1", mine.m_user_id);
		assertEquals("w1", mine.m_works_id);

		challenges.findViewById(R.id.btnVote2).performClick();
		AppDriver.settle(500);
		assertEquals("您已经投过票了!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(challenges, R.id.tvPoll2));
		assertEquals(4, m_server.getStore().challenge("ch1").m_votes.size());
	}

	@Test
	public void tappingAPlayersPicturePlaysThatWork() throws Exception {
		ChallengeHomeActivity challenges = openChallenges();
		showSecondChallenge(challenges);
		Activity play = AppDriver.tap(challenges, R.id.ivImage2);
		assertEquals(WorksPlayActivity.class, play.getClass());
		assertEquals("w6", play.getIntent().getStringExtra("works_id"));
		AppDriver.settle(500);
		String shown = AppDriver.describe(play);
		assertTrue(shown, shown.contains("大鹏"));
	}
}
