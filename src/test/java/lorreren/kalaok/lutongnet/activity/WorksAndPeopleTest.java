package lorreren.kalaok.lutongnet.activity;

import static lorreren.kalaok.lutongnet.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.tencent.weibo.oauthv2.OAuthV2;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import stubserver.Store;
import weibo.standin.SinaWeiboStandIn;
import weibo.standin.StandInAccount;

/**
 * Works and people: playing a work and the panels under it, a user's page, comments and replies, and the Kala show,
 * run from the app's start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WorksAndPeopleTest {

	/**
	 * JUnit makes a new test instance, and so a new TestServer, for each test method; getStore()
	 * gives the data the app's requests are answered from and can be read or seeded directly.
	 */
	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void aHotWorkPlaysWithItsAuthorPicturesAndLyricsAndCountsOneListen() throws Exception {
		// openHotWork returns only once the song info has left its placeholder, so the header
		// texts below are already filled from the server.
		Activity play = openHotWork();
		assertEquals("月光小路/大鹏", text(play, R.id.tvSongInfo));
		assertEquals("大鹏", text(play, R.id.tvAhthorName));
		assertEquals("40人已收听", text(play, R.id.tvListenInfo));
		assertEquals("粉丝:1", text(play, R.id.tvFans));
		assertEquals("0", text(play, R.id.tvPanel1));
		assertEquals("1", text(play, R.id.tvPanel3));

		// playFor(0) does not move the looper clock, but still waits a real second so the screen's
		// timer posts a tick and the lyrics thread can start.
		playFor(0);
		AppDriver.settleUntil(() -> "月光洒满小路".equals(text(play, R.id.tvSongWords)), 5000); // the lyrics come on their own thread
		assertEquals("月光洒满小路", text(play, R.id.tvSongWords));
		// The first click pauses: after 3000 ms more of looper time and another tick, tvTime must
		// read the same, proving the clock stopped.
		play.findViewById(R.id.btnControl).performClick();
		playFor(0);
		String paused = text(play, R.id.tvTime);
		playFor(3000);
		assertEquals(paused, text(play, R.id.tvTime));
		// The second click resumes; 5000 ms later the lyrics have moved on to a later line and the
		// time has grown.
		play.findViewById(R.id.btnControl).performClick();
		playFor(5000);
		assertEquals("我慢慢走回家", text(play, R.id.tvSongWords));
		// A string comparison stands in for a time comparison; it holds only while both readings
		// share the same layout.
		assertTrue(text(play, R.id.tvTime).compareTo(paused) > 0);
		assertEquals(colour("u2.png"), colour(play.findViewById(R.id.ivUserImage)));
		ViewGroup backgrounds = play.findViewById(R.id.vfImage);
		// There is still one background child, so the loaded picture replaces the default view
		// rather than being added beside it.
		assertEquals(1, backgrounds.getChildCount());
		AppDriver.settleUntil(() -> colour(backgrounds.getChildAt(0)) == colour("u2_bg.png"), 5000); // the picture replaces the default
		assertEquals(colour("u2_bg.png"), colour(backgrounds.getChildAt(0)));
		// The screen showed 40 listens on opening, while the store now holds 41: opening the work
		// recorded one listen.
		assertEquals(41, m_server.getStore().work("w6").m_listens.size());
	}

	@Test
	public void aHotWorksScreenBindsThePlayerOnceAndLeavesNoBindingOrTimerOnceItEnds() throws Exception {
		// Timer threads alive before the screen opens are remembered, so only threads the screen
		// itself starts are checked afterwards.
		Set<String> before = timerThreads();
		Activity play = openHotWork();
		// Exactly one AudioPlayServiceConnection is bound while the screen is open, and none after
		// AppDriver.end finishes it.
		assertEquals(1, playerConnections());
		AppDriver.end(play);
		assertEquals(0, playerConnections());
		AppDriver.settleUntil(() -> before.containsAll(timerThreads()), 1000); // a cancelled timer's thread exits
		// Subtracting the earlier names leaves any timer thread the screen started and did not
		// cancel; the set must be empty.
		Set<String> left = timerThreads();
		left.removeAll(before);
		assertEquals(Collections.emptySet(), left);
	}

	@Test
	public void eachOfTheThreeEncouragementsCountsOnceAWork() throws Exception {
		// The saved login opens the screen as a logged-in user, whose encouragements the store
		// keeps under u1.
		AppDriver.saveLogin("alice01", "alice123");
		Activity play = openHotWork();
		int[] panels = { R.id.layoutPanel1, R.id.layoutPanel2, R.id.layoutPanel3 };
		int[] labels = { R.id.tvPanel1, R.id.tvPanel2, R.id.tvPanel3 };
		// Panel 3 starts at 1 from an earlier encouragement, so each expected label is exactly one
		// more than its start.
		String[] before = { "0", "0", "1" };
		String[] after = { "1", "1", "2" };
		// Types run 1 to 3 and index the arrays with type - 1; after each click, alice's count of
		// encouragements on w6 equals the number of panels clicked so far.
		for (int type = 1; type <= 3; type++) {
			assertEquals(before[type - 1], text(play, labels[type - 1]));
			play.findViewById(panels[type - 1]).performClick();
			String expected = after[type - 1];
			// The lambda needs effectively final copies of the loop's values.
			int label = labels[type - 1];
			AppDriver.settleUntil(() -> expected.equals(text(play, label)), 5000);
			assertEquals(expected, text(play, label));
			assertEquals(type, encouragesOfAlice("w6"));
		}
		// A second click on panel 1 is refused: the toast appears, the label stays 1 and the store
		// still holds 3.
		play.findViewById(R.id.layoutPanel1).performClick();
		toastAfterReply("不能重复鼓励!");
		assertEquals("1", text(play, R.id.tvPanel1));
		assertEquals(3, encouragesOfAlice("w6"));
	}

	@Test
	public void aGuestIsAskedToLogInThenFollowsTheAuthorOnce() throws Exception {
		Activity play = openHotWork();
		// For a guest, the click raises the login alert and leaves the count at 0.
		play.findViewById(R.id.layoutPanel1).performClick();
		assertEquals("您还没有登录,请先登录...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("0", text(play, R.id.tvPanel1));
		// A guest tapping the follow panel is sent to LoginActivity, and logging in returns to the
		// play screen, which then reloads the author's info.
		Activity login = AppDriver.tap(play, R.id.layoutPanel4);
		assertEquals(LoginActivity.class, login.getClass());
		Activity back = AppDriver.logIn(login, "dora004", "dora123");
		AppDriver.settleUntil(() -> text(back, R.id.tvFans).startsWith("粉丝:"), 5000);
		assertEquals("大鹏", text(back, R.id.tvAhthorName));
		assertEquals("粉丝:1", text(back, R.id.tvFans));
		// The first follow raises fans from 1 to 2 on the screen; the second is refused and leaves
		// 2, which the store's figures for the author confirm.
		back.findViewById(R.id.layoutPanel4).performClick();
		toastAfterReply("成功关注");
		assertEquals("粉丝:2", text(back, R.id.tvFans));
		assertEquals("2", text(back, R.id.tvPanel4));
		back.findViewById(R.id.layoutPanel4).performClick();
		toastAfterReply("Ta已经是你的关注对象 !");
		assertEquals("粉丝:2", text(back, R.id.tvFans));
		assertEquals(2, m_server.getStore().figures("u2").get("fans").intValue());
	}

	@Test
	public void aWorkIsSharedBySmsAndOnSinaWithASignInOnceThenWithTheSavedToken() throws Exception {
		AppDriver.saveLogin("alice01", "alice123");
		WorksPlayActivity play = (WorksPlayActivity) openHotWork();
		// The share popup's content view is fetched once and reused, since each tap on panel 6
		// shows the same popup.
		View popup = play.m_popSpecalWindow.getContentView();
		play.findViewById(R.id.layoutPanel6).performClick();
		popup.findViewById(R.id.btnMessageShare).performClick();
		// The SMS share starts an ACTION_VIEW intent of the sms type whose body is the fixed text,
		// then the server's "us" link, then a code.
		Intent sms = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String text = sms.getStringExtra("sms_body");
		String link = KalaOKProtocol.getFullURL("us") + "/";
		assertEquals("来听听大鹏 唱的《月光小路》,唱的不错哟!" + link, text.substring(0, text.indexOf(link) + link.length()));
		// Whatever follows the link is kept, because the Sina share below must record the same
		// code as its m_md5.
		String code = text.substring(text.indexOf(link) + link.length());

		m_server.bind("sina_weibo", SinaWeiboStandIn.authorize(play).getString("uid"), "u1");
		play.findViewById(R.id.layoutPanel6).performClick();
		popup.findViewById(R.id.btnSinaShare).performClick();
		toastAfterReply("分享成功!");
		// The newest share is the last entry of m_shares.
		Store.Share share = m_server.getStore().m_shares.get(m_server.getStore().m_shares.size() - 1);
		assertEquals("u1 w6 " + code, share.m_user_id + " " + share.m_works_id + " " + share.m_md5);

		// The user leaves the app and comes back: the screen asks for the author again, whose reply is no sign-in.
		AppDriver.leaveAndComeBack(play);
		// The wait lets the screen's requests after coming back finish; the logged-in user stays
		// u1 and the header texts come back unchanged.
		AppDriver.settle(1500);
		assertEquals("u1", Home.getInstance().getHomeModel().m_player_info.m_user_id);
		assertEquals("粉丝:1", text(play, R.id.tvFans));
		assertEquals("月光小路/大鹏", text(play, R.id.tvSongInfo));

		// With the token saved, the second Sina share shows its own toast text while the store's
		// share count stays as it was.
		int shares = m_server.getStore().m_shares.size();
		play.findViewById(R.id.layoutPanel6).performClick();
		popup.findViewById(R.id.btnSinaShare).performClick();
		AppDriver.settle(500);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(shares, m_server.getStore().m_shares.size());
	}

	@Test
	public void aQqShareSignsInThroughItsAuthorizeScreenAndRecordsTheShare() throws Exception {
		WorksPlayActivity play = (WorksPlayActivity) openHotWork();
		List<String> posts = StandInAccount.posts("qq");
		play.findViewById(R.id.layoutPanel6).performClick();
		play.m_popSpecalWindow.getContentView().findViewById(R.id.btnTencentShare).performClick();
		Activity authorize = AppDriver.follow(play, 1000);
		// The authorize screen's result carries an OAuthV2 under "oauth"; its openid is bound to
		// u3 before the result is handed back to the play screen.
		OAuthV2 account = (OAuthV2) shadowOf(authorize).getResultIntent().getSerializableExtra("oauth");
		m_server.bind("qq_weibo", account.getOpenid(), "u3");
		AppDriver.returnResult(play, authorize);
		toastAfterReply("分享成功!");
		// Signing in through QQ makes u3 the logged-in user, and the share is recorded as u3's.
		assertEquals("u3", Home.getInstance().getHomeModel().getUserId());
		Store.Share share = m_server.getStore().m_shares.get(m_server.getStore().m_shares.size() - 1);
		assertEquals("u3 w6", share.m_user_id + " " + share.m_works_id);
		List<String> told = StandInAccount.posts("qq").subList(posts.size(), StandInAccount.posts("qq").size());
		assertEquals(1, told.size());
		assertTrue(told.get(0), told.get(0).startsWith("来听听大鹏 唱的《月光小路》,唱的不错哟!"));

		// Following adds one to the author's stored fans, so the screen must show fans + 1.
		int fans = m_server.getStore().figures("u2").get("fans");
		assertTrue(fans != m_server.getStore().figures("u3").get("fans")); // the sharer's own count would show otherwise
		play.findViewById(R.id.layoutPanel4).performClick();
		toastAfterReply("成功关注");
		assertEquals("粉丝:" + (fans + 1), text(play, R.id.tvFans));
	}

	@Test
	public void aGuestLogsInToReadAWorksCommentsTwelveAPageNewestFirst() throws Exception {
		// Thirteen comments on w6 are seeded from u1 to u4 in turn (i % 4 + 1), each 30 + i hours
		// before load, so comment 1 is the newest of them and comment 13 the oldest.
		for (int i = 1; i <= 13; i++) {
			Store.Comment comment = new Store.Comment();
			comment.m_id = m_server.getStore().newId("c");
			comment.m_works_id = "w6";
			comment.m_user_id = "u" + (i % 4 + 1);
			comment.m_text = "留言" + i;
			comment.m_time = m_server.getStore().m_loaded - (30 + i) * Store.HOUR;
			m_server.getStore().m_comments.add(comment);
		}
		Activity play = openHotWork();
		Activity login = AppDriver.tap(play, R.id.layoutPanel5);
		Activity comments = AppDriver.logIn(login, "chen003", "chen123");
		assertEquals(WorksCommentActivity.class, comments.getClass());
		ListView list = comments.findViewById(R.id.lvWorksCommentListing);
		AppDriver.settleUntil(() -> list.getAdapter() != null, 5000);
		// A page holds 12 rows: row 0 is the newer existing comment, and rows 1 to 11 are seeded
		// comments 1 to 11.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("男声版也不错", texts(row(list, 0), R.id.tvWorksCommentListItemContent));
		assertEquals("朵拉", texts(row(list, 0), R.id.tvWorksCommentListItemName));
		assertEquals("留言11", texts(row(list, 11), R.id.tvWorksCommentListItemContent));
		// Selecting the last row loads the next page, 12 + 2 = 14 rows, adding seeded comments 12
		// and 13 at the end.
		list.setSelection(11);
		AppDriver.settleUntil(() -> list.getAdapter().getCount() > 12, 5000);
		assertEquals(14, list.getAdapter().getCount());
		assertEquals("留言11", texts(row(list, 11), R.id.tvWorksCommentListItemContent));
		assertEquals("留言13", texts(row(list, 13), R.id.tvWorksCommentListItemContent));
	}

	@Test
	public void aCommentIsWrittenStoredAndListedFirstAndAnEmptyOneIsNotSent() throws Exception {
		AppDriver.saveLogin("alice01", "alice123");
		Activity comments = AppDriver.tap(openHotWork(), R.id.layoutPanel5);
		Activity write = AppDriver.tap(comments, R.id.btnWorksCommentRevert);
		// The store's count is taken first, so an empty submit can be shown to add nothing, and
		// the new comment found at that index afterwards.
		int stored = m_server.getStore().m_comments.size();
		write.findViewById(R.id.btnWorksCommentCreateSubmit).performClick();
		AppDriver.settle(300);
		assertEquals("请输入评论信息！", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, m_server.getStore().m_comments.size());
		((EditText) write.findViewById(R.id.etWorksCommentCreateContent)).setText("男声版更有味道");
		write.findViewById(R.id.btnWorksCommentCreateSubmit).performClick();
		// A successful submit returns to a comments screen, which lists the new comment ahead of
		// the one existing comment: 2 rows.
		comments = AppDriver.follow(write, 5000);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		Store.Comment comment = m_server.getStore().m_comments.get(stored);
		assertEquals("u1 w6 男声版更有味道", comment.m_user_id + " " + comment.m_works_id + " " + comment.m_text);
		ListView list = comments.findViewById(R.id.lvWorksCommentListing);
		AppDriver.settleUntil(() -> list.getAdapter() != null, 5000);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("男声版更有味道", texts(row(list, 0), R.id.tvWorksCommentListItemContent));
		assertEquals("小雨滴", texts(row(list, 0), R.id.tvWorksCommentListItemName));
	}

	@Test
	public void theAuthorsPageShowsTheProfileAchievementsAndWorksWhoseCommentsAndPlayersOpen() throws Exception {
		Activity play = openHotWork();
		Activity person = AppDriver.tap(play, R.id.ivUserImage);
		assertEquals(MyspacePersonInfoActivity.class, person.getClass());
		ListView list = person.findViewById(R.id.lvShow);
		AppDriver.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000);
		View header = row(list, 0);
		// The expected age is the whole years from that birthday to today, so the assertion holds
		// whatever the date.
		int age = Period.between(LocalDate.of(1988, 11, 2), LocalDate.now()).getYears();
		assertEquals("大鹏 " + age + " 岁  北京 周末K歌 1 1 1", texts(header, R.id.tvPersonInfoAuthorName, R.id.tvPersonInfoBirthday,
				R.id.tvPersonInfoAddress, R.id.tvPersonInfoLabel, R.id.tvPersonInfoCheer, R.id.tvPersonInfoHag, R.id.tvPersonInfoKiss));
		// The list holds 5 rows: the profile header, then four works.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("远方的信 18", texts(row(list, 1), R.id.tvWorksName, R.id.tvListenCount));
		View hotWork = row(list, 2);
		// The hot work shows 41 listens because opening it in openHotWork added one to the 40 it
		// had.
		assertEquals("月光小路(男声版) 41", texts(hotWork, R.id.tvWorksName, R.id.tvListenCount));
		assertEquals("朵拉 :    男声版也不错\n......查看全部1条评论", texts(hotWork, R.id.tvComment));

		// The comment summary opens the works' comments screen, and its back button leads to a new
		// person screen, which is waited on again.
		hotWork.findViewById(R.id.tvComment).performClick();
		Activity comments = AppDriver.follow(person, 1000);
		ListView commentList = comments.findViewById(R.id.lvWorksCommentListing);
		AppDriver.settleUntil(() -> commentList.getAdapter() != null, 5000);
		assertEquals("男声版也不错", texts(row(commentList, 0), R.id.tvWorksCommentListItemContent));
		person = AppDriver.tap(comments, R.id.ivWorksCommentBack);
		ListView again = person.findViewById(R.id.lvShow);
		AppDriver.settleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() > 1, 5000);
		// Clicking the first work opens its player, which shows 18 listens while the store's count
		// for w2 grows to 19.
		row(again, 1).findViewById(R.id.layoutInfo).performClick();
		Activity other = AppDriver.follow(person, 1000);
		AppDriver.settleUntil(() -> !"作品播放".equals(text(other, R.id.tvSongInfo)), 5000);
		assertEquals("远方的信/大鹏 18人已收听", texts(other, R.id.tvSongInfo, R.id.tvListenInfo));
		assertEquals(19, m_server.getStore().work("w2").m_listens.size());
	}

	@Test
	public void aCommentsRepliesAreListedAndAGuestRepliesAfterLoggingIn() throws Exception {
		String[] all = new String[23]; // with mine, a page of 20 replies and one of 3
		for (int i = 0; i < 22; i++) {
			all[i] = i == 0 ? "谢谢支持" : "第" + i + "楼";
		}
		all[22] = "同感";
		// Only the first reply is seeded before the screens load, so the list first shows just
		// that one.
		reply(all[0]);
		Activity person = AppDriver.tap(openHotWork(), R.id.ivUserImage);
		ListView works = person.findViewById(R.id.lvShow);
		AppDriver.settleUntil(() -> works.getAdapter() != null && works.getAdapter().getCount() > 1, 5000);
		row(works, 2).findViewById(R.id.tvComment).performClick();
		Activity comments = AppDriver.follow(person, 1000);
		ListView commentList = comments.findViewById(R.id.lvWorksCommentListing);
		AppDriver.settleUntil(() -> commentList.getAdapter() != null, 5000);
		// Clicking the first comment opens the replies screen for that comment.
		commentList.performItemClick(row(commentList, 0), 0, 0);
		Activity replies = AppDriver.follow(comments, 1000);
		assertReplies(replies, "谢谢支持");

		// A guest's reply button opens login; backing out returns to the replies screen, which
		// still shows the one reply.
		Activity login = AppDriver.tap(replies, R.id.btnWorksCommentSecondayRevert);
		login.onBackPressed();
		replies = AppDriver.follow(login, 1000);
		assertReplies(replies, "谢谢支持");
		login = AppDriver.tap(replies, R.id.btnWorksCommentSecondayRevert);
		Activity write = AppDriver.logIn(login, "chen003", "chen123");
		assertEquals(WorksCommentCreateRevertActivity.class, write.getClass());
		// The other 21 replies are seeded after logging in but before submitting, so the reloaded
		// list holds the 22 seeded replies, then the new one.
		for (int i = 1; i < 22; i++) {
			reply(all[i]);
		}
		((EditText) write.findViewById(R.id.etWorksCommentCreateRevert)).setText("同感");
		write.findViewById(R.id.btnWorksCommentCreateRevertSubmit).performClick();
		replies = AppDriver.follow(write, 5000);
		assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());
		assertReplies(replies, all);
		// The new reply is stored after the 22 seeded ones, at index 22, as u3's.
		Store.Reply reply = m_server.getStore().comment("c4").m_replies.get(22);
		assertEquals("u3 同感", reply.m_user_id + " " + reply.m_text);
	}

	@Test
	public void theKalaShowListsTheWeeksHotAndNewWorksAndOneOpensThePlayer() throws Exception {
		Activity show = openKalaShow();
		ViewGroup content = show.findViewById(R.id.layout_kalaContent);
		// Waiting for more than two children means the big first item and at least some rows of
		// tiles have been built.
		AppDriver.settleUntil(() -> content.getChildCount() > 2, 5000);
		assertEquals("月光小路 大鹏 40人已收听", texts(show, R.id.tvWorksName, R.id.tvWorksAuthorName, R.id.tvListenCount));
		// Seven children are the big item plus six rows, and the last row holds only 2 tiles.
		assertEquals(7, content.getChildCount());
		assertEquals(2, ((ViewGroup) content.getChildAt(6)).getChildCount());
		assertEquals("夏夜晚风 陈小北", texts(tile(content, 1, 0), R.id.tvWorksName, R.id.tvAuthorName));
		assertEquals("月光小路 小雨滴", texts(tile(content, 1, 1), R.id.tvWorksName, R.id.tvAuthorName));
		// The second tab reloads the content; the wait ends when the big item's author changes.
		show.findViewById(R.id.btnType2).performClick();
		AppDriver.settleUntil(() -> texts(show, R.id.tvWorksAuthorName).equals("小雨滴"), 5000);
		assertEquals("月光小路 小雨滴 25人已收听", texts(show, R.id.tvWorksName, R.id.tvWorksAuthorName, R.id.tvListenCount));
		View tile = tile(content, 1, 1);
		assertEquals("夏夜晚风 陈小北", texts(tile, R.id.tvWorksName, R.id.tvAuthorName));
		tile.performClick();
		Activity play = AppDriver.follow(show, 5000);
		AppDriver.settleUntil(() -> !"作品播放".equals(text(play, R.id.tvSongInfo)), 5000);
		assertEquals("夏夜晚风/陈小北 30人已收听", texts(play, R.id.tvSongInfo, R.id.tvListenInfo));
		playFor(0);
		// After one tick, the time text ends with this work's total length, 00:12.
		assertTrue(text(play, R.id.tvTime).endsWith("/00:12"));
	}

	@Test
	public void theKalaShowsNewStarsShowWithTheirPicturesAndOneOpensTheirPage() throws Exception {
		Activity show = openKalaShow();
		// The third tab lists the new stars, whose texts fill in asynchronously.
		show.findViewById(R.id.btnType3).performClick();
		ViewGroup content = show.findViewById(R.id.layout_kalaContent);
		AppDriver.settleUntil(() -> texts(show, R.id.tvAuthorName).length() > 0, 5000);
		assertEquals("小雨滴 K币8", texts(show, R.id.tvAuthorName, R.id.tvKMoneyValue));
		View star = tile(content, 1, 1);
		assertEquals("陈小北 K币4", texts(star, R.id.tvAuthorName, R.id.tvKMoneyValue));
		// The picture arrives after the text, so the test waits until the background is a bitmap
		// before comparing pixels.
		AppDriver.settleUntil(() -> star.getBackground() instanceof BitmapDrawable, 5000);
		assertEquals(colour("u3.png"), colour(star));
		// layoutFirst is the big first item, showing u1's picture.
		assertEquals(colour("u1.png"), colour(show.findViewById(R.id.layoutFirst)));
		star.performClick();
		Activity person = AppDriver.follow(show, 5000);
		assertEquals(MyspacePersonInfoActivity.class, person.getClass());
		ListView list = person.findViewById(R.id.lvShow);
		AppDriver.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000);
		assertEquals("陈小北 广州 这个家真个性,没留下爪印。。", texts(row(list, 0), R.id.tvPersonInfoAuthorName,
				R.id.tvPersonInfoAddress, R.id.tvPersonInfoLabel));
	}

	/** Starts the app and opens the Kala show from the singing page. */
	static Activity openKalaShow() throws Exception {
		Activity home = AppDriver.startApp();
		// Each tap returns the screen it started: first the singing page, then the Kala show.
		return AppDriver.tap(AppDriver.tap(home, R.id.btnSing), R.id.btnKalaShow);
	}

	/** A tile of the Kala show's rows of three under its first, big one. */
	static View tile(ViewGroup content, int row, int column) {
		// Child 0 of the content is the big first item, so row r sits at child r + 1;
		// tile(content, 1, 1) is the second tile of child 2.
		return ((ViewGroup) content.getChildAt(row + 1)).getChildAt(column);
	}

	/** The replies screen shows the comment, then its replies, oldest first. */
	static void assertReplies(Activity replies, String... texts) throws InterruptedException {
		// texts.length is the number of replies expected; the list has one more row for the
		// comment itself.
		ListView list = replies.findViewById(R.id.lvWorksCommentSecondayListing);
		AppDriver.settleUntil(() -> list.getAdapter() != null, 5000);
		row(list, list.getAdapter().getCount() - 1); // the end of the list loads the next page under it
		// After the next page is loaded, the wait ends once the list holds more rows than there
		// are replies.
		AppDriver.settleUntil(() -> list.getAdapter().getCount() > texts.length, 5000);
		assertEquals(texts.length + 1, list.getAdapter().getCount());
		// The header row shows the comment's text, then its reply count, which must equal the
		// number of replies expected.
		assertEquals("男声版也不错 回复   " + texts.length, texts(row(list, 0), R.id.tvWorksCommentSecondayItemContent,
				R.id.tvWorksCommentSecondayItemRevert));
		// Reply rows start at index 1, in the order given.
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], texts(row(list, i + 1), R.id.tvWorksCommentSecondayItemContent));
		}
	}

	/** u2 replied to c4 an hour ago. */
	void reply(String text) {
		Store.Reply reply = new Store.Reply();
		// newId gives each seeded reply a fresh id; its time is one hour before the store was
		// loaded.
		reply.m_id = m_server.getStore().newId("r");
		reply.m_user_id = "u2";
		reply.m_text = text;
		reply.m_time = m_server.getStore().m_loaded - Store.HOUR;
		m_server.getStore().comment("c4").m_replies.add(reply);
	}

	/** Scrolls the list to a row and returns the row's view as the list shows it. */
	static View row(ListView list, int position) throws InterruptedException {
		// ListView keeps views only for visible rows, so the row is scrolled into view and laid
		// out before its child is picked by offset from the first visible position.
		list.setSelection(position);
		AppDriver.settle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of a screen's or a row's views, joined by spaces. */
	static String texts(View root, int... ids) {
		// A space is added only once something has been joined, so texts "a" and "b" give "a b";
		// an empty first text adds no leading space.
		StringBuilder joined = new StringBuilder();
		for (int id : ids) {
			joined.append(joined.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
		}
		return joined.toString();
	}

	static String texts(Activity activity, int... ids) {
		// The activity form searches the whole window, from its decor view down.
		return texts(activity.getWindow().getDecorView(), ids);
	}

	/** Binds the device's account on a weibo to a user of the server, as an earlier sign-in did. */
	/** Starts the app and opens the hottest work of the week from its home tile, as far as its song (the lyrics follow on their own thread). */
	static Activity openHotWork() throws Exception {
		// The home tile only exists once the home screen's data has arrived, so the test waits for
		// it before tapping.
		Activity home = AppDriver.startApp();
		AppDriver.settleUntil(() -> home.findViewById(R.id.image_vf1_1) != null, 5000);
		Activity play = AppDriver.tap(home, R.id.image_vf1_1);
		// The play screen shows a placeholder song title until the work's info is loaded.
		AppDriver.settleUntil(() -> !"作品播放".equals(text(play, R.id.tvSongInfo)), 5000);
		return play;
	}

	/** Waits for the toast that tells the server's answer. */
	static void toastAfterReply(String toast) throws InterruptedException {
		// The wait ends on a match or after 5 s; the assert then reports the last toast if none
		// matched.
		AppDriver.settleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	int encouragesOfAlice(String worksId) {
		int count = 0;
		// Encouragements of any type are counted, as long as they are u1's.
		for (Store.Encourage e : m_server.getStore().work(worksId).m_encourages) {
			count += e.m_user_id.equals("u1") ? 1 : 0;
		}
		return count;
	}

	/** The names of the timers' threads alive. */
	static Set<String> timerThreads() {
		Set<String> names = new HashSet<String>();
		// java.util.Timer names its threads "Timer-" followed by a number, so these names pick out
		// only Timer threads.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				names.add(thread.getName());
			}
		}
		return names;
	}

	/** How many connections of the works screens the player service has bound. */
	static int playerConnections() {
		int count = 0;
		// Only connections of the works screen's own class are counted, not other bindings
		// AppDriver reports.
		for (ServiceConnection connection : AppDriver.boundConnections()) {
			count += connection instanceof WorksPlayActivity.AudioPlayServiceConnection ? 1 : 0;
		}
		return count;
	}

	/** Lets the work play on for ms, then lets the screen's timer, which ticks each real second, show where it is. */
	static void playFor(long ms) throws InterruptedException {
		// This advances the main looper's clock by ms and runs what falls due; the real sleep lets
		// the screen's timer, which runs on real time, fire at least once; the last idle runs what
		// that tick posted.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		Thread.sleep(1050);
		ShadowLooper.idleMainLooper();
	}

	/** The colour of a solid-colour picture the server serves. */
	static int colour(String picture) {
		// The path is relative to the working directory; pixel (0, 0) stands for the whole
		// picture, which is a single colour.
		return BitmapFactory.decodeFile("stubs/server/data/files/pic/" + picture).getPixel(0, 0);
	}

	/** The colour a view's background picture shows. */
	static int colour(View view) {
		// The view's background must already be a BitmapDrawable, or the cast fails.
		Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
		return shown.getPixel(0, 0);
	}
}
