/*
 * Each test reaches the challenge screen from home through 唱 and 擂台, logging in as alice01 on the
 * way (openChallenges), then works its three tabs (current, past and mine) and the launch form
 * inside mine. What each screen shows is compared with the TestServer store's seed data, and votes
 * and launches are checked in that store afterwards. list finds a tab's ListView through the tab's
 * own layout, and showSecondChallenge puts the seeded challenge ch1 into the detail that most
 * tests check.
 */
package lorreren.kalaok.lutongnet.activity;

import static lorreren.kalaok.lutongnet.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.model.WorksInfo;
import stubserver.Store;

/** The challenge jobs (擂台), each from the app's start through 唱 → 擂台 and the login it asks for. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeHomeActivityTest {

	/**
	 * A fresh server per test, so votes and launched challenges never leak between tests.
	 */
	@Rule
	public TestServer m_server = new TestServer();

	/** Home → 唱 → 擂台 → login as alice → the challenge screen with its first list loaded. */
	private ChallengeHomeActivity openChallenges() throws Exception {
		Activity sing = AppDriver.tap(AppDriver.startApp(), R.id.btnSing);
		// Logged out, 擂台 opens the login screen; logIn then returns the challenge screen itself.
		Activity login = AppDriver.tap(sing, R.id.btnChallenge);
		ChallengeHomeActivity challenges = (ChallengeHomeActivity) AppDriver.logIn(login, "alice01", "alice123");
		// Lets the first list request be answered and its rows laid out before the test reads
		// them.
		AppDriver.settle(500);
		return challenges;
	}

	private static ListView list(Activity screen, int tabId) {
		// Every tab's layout holds a list with the same id lvShow, so the search starts at the
		// tab's layout to get that tab's list and not the first one in the activity.
		return (ListView) screen.findViewById(tabId).findViewById(R.id.lvShow);
	}

	/** Picks the second row of the current list (ch1, alice's against bobby's) into the detail. */
	private static void showSecondChallenge(ChallengeHomeActivity challenges) {
		ListView current = list(challenges, R.id.layoutTab1);
		// The row view is passed with position and id 1, the way a tap on the second row reports
		// itself.
		current.performItemClick(current.getChildAt(1), 1, 1);
	}

	@Test
	public void currentChallengesPageByTwentyAndOneShowsBothPlayersVotesShareAndTimeLeft() throws Exception {
		Store store = m_server.getStore();
		// Adds 21 current challenges between u2 and u3; with the two seeded current ones that
		// makes 23, more than one page of 20.
		for (int i = 0; i < 21; i++) {
			Store.Challenge c = new Store.Challenge();
			c.m_id = store.newId("ch");
			c.m_name = "加赛" + i;
			c.m_user_id = "u2";
			c.m_works_id = "w2";
			c.m_opponent_user_id = "u3";
			c.m_opponent_works_id = "w7";
			// Start times run from 20 to 40 hours before the store loaded, and all end 48 hours
			// after it.
			c.m_start = store.m_loaded - (20 + i) * Store.HOUR;
			c.m_end = store.m_loaded + 48 * Store.HOUR;
			store.m_challenges.add(c);
		}
		ChallengeHomeActivity challenges = openChallenges();
		ListView current = list(challenges, R.id.layoutTab1);
		assertEquals(20, current.getAdapter().getCount());
		assertEquals("夏夜晚风PK", text(challenges, R.id.tvChallegeName));
		// Selecting row 19, the last of the first page, makes the list fetch the next page: 20
		// rows plus the remaining 3 gives 23.
		current.setSelection(19);
		AppDriver.settle(500);
		assertEquals(23, current.getAdapter().getCount());

		current.setSelection(0);
		AppDriver.settle(100);
		showSecondChallenge(challenges);
		assertEquals("月光小路对决", text(challenges, R.id.tvChallegeName));
		assertEquals("小雨滴", text(challenges, R.id.tvSingerName1));
		assertEquals("大鹏", text(challenges, R.id.tvSingerName2));
		assertEquals("月光小路", text(challenges, R.id.tvSongName));
		assertEquals("月光小路", text(challenges, R.id.tvSongName2));
		assertEquals("2", text(challenges, R.id.tvPoll1));
		assertEquals("1", text(challenges, R.id.tvPoll2));
		// Votes 2 against 1 make the bar 2/3 of 100, truncated to 66.
		assertEquals(66, ((SeekBar) challenges.findViewById(R.id.sbTotal)).getProgress());
		// The time left reads hours:minutes:seconds and starts with 61:59, so just under 62 hours
		// remain.
		assertTrue(text(challenges, R.id.tvLastTimeValue), text(challenges, R.id.tvLastTimeValue).startsWith("61:59:"));
		AppDriver.settle(500);
		// After settling, both players' pictures have loaded as bitmap backgrounds.
		assertTrue(challenges.findViewById(R.id.ivImage1).getBackground() instanceof BitmapDrawable);
		assertTrue(challenges.findViewById(R.id.ivImage2).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void aVoteIsCountedOnceAndTheServersCountsAreShown() throws Exception {
		ChallengeHomeActivity challenges = openChallenges();
		showSecondChallenge(challenges);
		challenges.findViewById(R.id.btnVote1).performClick();
		AppDriver.settle(500);
		assertEquals("投票成功!", ShadowToast.getTextOfLatestToast());
		// The shown counts come from the server: 3 to 1, so the bar becomes 3/4, that is 75.
		assertEquals("3", text(challenges, R.id.tvPoll1));
		assertEquals("1", text(challenges, R.id.tvPoll2));
		assertEquals(75, ((SeekBar) challenges.findViewById(R.id.sbTotal)).getProgress());
		// ch1 had three seeded votes, so alice's lands at index 3, for her work w1.
		Store.Vote mine = m_server.getStore().challenge("ch1").m_votes.get(3);
		assertEquals("u1", mine.m_user_id);
		assertEquals("w1", mine.m_works_id);

		challenges.findViewById(R.id.btnVote2).performClick();
		AppDriver.settle(500);
		assertEquals("您已经投过票了!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(challenges, R.id.tvPoll2));
		// The second vote is refused and the store still holds four votes.
		assertEquals(4, m_server.getStore().challenge("ch1").m_votes.size());
	}

	@Test
	public void tappingAPlayersPicturePlaysThatWork() throws Exception {
		ChallengeHomeActivity challenges = openChallenges();
		showSecondChallenge(challenges);
		// The second picture is the opponent's, so its work w6 is played.
		Activity play = AppDriver.tap(challenges, R.id.ivImage2);
		assertEquals(WorksPlayActivity.class, play.getClass());
		assertEquals("w6", play.getIntent().getStringExtra("works_id"));
		AppDriver.settle(500);
		String shown = AppDriver.describe(play);
		assertTrue(shown, shown.contains("大鹏"));
	}

	/** Taps a tab's label, as a finger does. */
	private static void tapTab(Activity screen, int tabHostId, int index) throws Exception {
		((TabHost) screen.findViewById(tabHostId)).getTabWidget().getChildTabViewAt(index).performClick();
		AppDriver.settle(500);
	}

	@Test
	public void pastChallengesListTheEndedOnesWithTheLaunchersVotes() throws Exception {
		ChallengeHomeActivity challenges = openChallenges();
		tapTab(challenges, R.id.tabMain, 1);
		// Each past row lists number, challenge name, song/singer and the launcher's votes.
		assertEquals("01\n雨后彩虹擂台\n雨后彩虹/朵拉\n0票\n02\n远方的信\n远方的信/大鹏\n2票\n",
				AppDriver.describe(list(challenges, R.id.layoutTab2)));
	}

	@Test
	public void myChallengesListThoseITakePartInAndATapShowsOneInTheDetail() throws Exception {
		ChallengeHomeActivity challenges = openChallenges();
		tapTab(challenges, R.id.tabMain, 2);
		ListView mine = list(challenges, R.id.layoutTab3);
		String shown = AppDriver.describe(mine);
		assertTrue(shown, shown.startsWith("01.月光小路对决---小雨滴 vs 大鹏\n"));
		// An ended challenge shows 比赛已结束 where a running one shows its time left.
		assertTrue(shown, shown.endsWith("02.雨后彩虹擂台---朵拉 vs 小雨滴\n比赛已结束\n"));

		mine.performItemClick(mine.getChildAt(1), 1, 1);
		AppDriver.settle(500);
		// Tapping a row in mine switches back to the first tab with that challenge in the detail.
		assertEquals(0, ((TabHost) challenges.findViewById(R.id.tabMain)).getCurrentTab());
		assertEquals("雨后彩虹擂台", text(challenges, R.id.tvChallegeName));
		assertEquals("朵拉", text(challenges, R.id.tvSingerName1));
		assertEquals("2", text(challenges, R.id.tvPoll2));
		assertEquals("00:00:00", text(challenges, R.id.tvLastTimeValue));
	}

	/** Opens the works picker by its button, taps the first work's 选择 and hands the pick back; returns the pick. */
	private static WorksInfo pickFirstWork(ChallengeHomeActivity challenges, int buttonId) throws Exception {
		// Opens the picker by its button and lets its list load.
		Activity picker = AppDriver.tap(challenges, buttonId);
		AppDriver.settle(500);
		ListView works = (ListView) picker.findViewById(R.id.lvChallengeOpponet);
		works.getChildAt(0).findViewById(R.id.ivChallegeOppentStatNo).performClick();
		// The pick happens on the picker screen; returnResult hands its result back to the
		// challenge screen.
		AppDriver.returnResult(challenges, picker);
		return (WorksInfo) works.getAdapter().getItem(0);
	}

	@Test
	public void aLaunchedChallengeIsStoredAndAppearsInMineAndAmongTheCurrentOnes() throws Exception {
		ChallengeHomeActivity challenges = openChallenges();
		tapTab(challenges, R.id.tabMain, 2);
		// tabMyself is the TabHost inside the mine tab; its second tab holds the launch form.
		tapTab(challenges, R.id.tabMyself, 1);
		challenges.findViewById(R.id.btnSubmit).performClick();
		// The name is checked first, before the own work.
		assertEquals("请输入擂台名称!", ShadowToast.getTextOfLatestToast());
		((TextView) challenges.findViewById(R.id.edtChallegeNameValue)).setText("周末对唱");
		challenges.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择一个自己的作品!", ShadowToast.getTextOfLatestToast());

		// The three-day length is what makes end minus start 72 hours below.
		challenges.findViewById(R.id.btnThreeDay).performClick();
		WorksInfo mine = pickFirstWork(challenges, R.id.btnMyWorks);
		String myWorksId = mine.m_works_id;
		assertEquals("u1", mine.m_user_id);
		assertEquals(mine.m_works_name, text(challenges, R.id.tvMyWorksName));
		((TextView) challenges.findViewById(R.id.tvRivalWorksName)).setText("大鹏");
		WorksInfo rival = pickFirstWork(challenges, R.id.btnRivalWorks);
		assertEquals("u2", rival.m_user_id);
		challenges.findViewById(R.id.btnSubmit).performClick();
		AppDriver.settle(500);

		// The launched challenge is appended, so it is the store's last.
		Store.Challenge launched = m_server.getStore().m_challenges.get(m_server.getStore().m_challenges.size() - 1);
		assertEquals("周末对唱", launched.m_name);
		assertEquals(myWorksId, launched.m_works_id);
		assertEquals(rival.m_works_id, launched.m_opponent_works_id);
		assertEquals(72 * Store.HOUR, launched.m_end - launched.m_start);
		ListView myList = list(challenges, R.id.layoutTab3);
		// A fresh three-day challenge shows 71:59 and a few seconds left.
		assertTrue(AppDriver.describe(myList).startsWith("01.周末对唱---小雨滴 vs 大鹏\n71:59:"));
		myList.performItemClick(myList.getChildAt(0), 0, 0);
		AppDriver.settle(500);
		assertEquals("周末对唱", text(challenges, R.id.tvChallegeName));
		// The new challenge also heads the current list on the first tab.
		assertTrue(AppDriver.describe(list(challenges, R.id.layoutTab1)).startsWith("01.周末对唱---小雨滴 vs 大鹏\n"));
	}
}
