/*
 * Checks the help screen's pages, its feedback form and the activities screen, each test starting
 * the app through AppDriver. The help screen keeps its pages in a ViewFlipper, which a swipe or a
 * tap on the previous or next label turns. assertPage checks the centre title and the text of the
 * page on show, and fling builds the touch events a swipe delivers. The feedback test compares the
 * server store's m_suggestions before and after each send, to see whether the app sent anything.
 */
package lorreren.kalaok.lutongnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import stubserver.Store;

/** Help, about, copyright, rules, feedback and the activities page, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * JUnit makes a new test object for each test, so each test gets its own TestServer, and
	 * getStore() shows what the app sent it.
	 */
	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void helpAndAboutPagesTurnByFlingAndByTheirNeighboursNames() throws Exception {
		Activity home = AppDriver.startApp();
		Activity help = AppDriver.tap(home, R.id.btnHelp);
		assertPage(help, "帮助", "８、如何获取他人的关注？");
		// The help page holds eight entries, which is why its last entry, number eight, is the
		// text checked above.
		assertEquals(8, ((ViewGroup) help.findViewById(R.id.layoutHelp)).getChildCount());
		// Going from x 300 to x 100 swipes left, which turns to the next page; a swipe from 100 to
		// 300 turns back.
		fling(help, 300, 100);
		assertPage(help, "关于", "卡拉OK是一款手机K歌软件");
		help.findViewById(R.id.tvHelpAndAboutNext).performClick();
		assertPage(help, "版权声明", "本软件及其内容受著作权法保护");
		help.findViewById(R.id.tvHelpAndAboutNext).performClick();
		assertPage(help, "积分规则", "擂台规则");
		fling(help, 100, 300);
		assertPage(help, "版权声明", "本软件及其内容受著作权法保护");
		help.findViewById(R.id.tvHelpAndAboutPre).performClick();
		assertPage(help, "关于", "卡拉OK是一款手机K歌软件");

		// The about button opens the same flipper at its about page; two right swipes pass through
		// help to feedback, so the pages wrap around.
		Activity about = AppDriver.tap(home, R.id.btnAbout);
		assertPage(about, "关于", "卡拉OK是一款手机K歌软件");
		fling(about, 100, 300);
		assertPage(about, "帮助", "１、如何注册登录帐号？");
		fling(about, 100, 300);
		assertPage(about, "意见反馈", "不少于二十字");
	}

	@Test
	public void feedbackUnderTwentyCharactersIsRefusedAndOfTwentyIsSent() throws Exception {
		// A saved login makes the feedback carry the user id, u1 on this server.
		AppDriver.saveLogin("alice01", "alice123");
		Activity home = AppDriver.startApp();
		Activity help = AppDriver.tap(home, R.id.btnHelp);
		help.findViewById(R.id.tvHelpAndAboutPre).performClick();
		View page = ((ViewFlipper) help.findViewById(R.id.vfActivity)).getCurrentView();
		// The count before sending is the index the new suggestion will take.
		int stored = m_server.getStore().m_suggestions.size();
		((EditText) page.findViewById(R.id.etHomeSuggestion)).setText("歌太少了");
		page.findViewById(R.id.ivSuggestion).performClick();
		AppDriver.settle(300);
		assertEquals("输入内容信息不足二十字,请详细描述您所遇到的问题!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// An unchanged count shows the short text never reached the server.
		assertEquals(stored, m_server.getStore().m_suggestions.size());

		String question = "希望能增加按歌曲年代查找的功能，这样找老歌会方便很多，谢谢！";
		((EditText) page.findViewById(R.id.etHomeSuggestion)).setText(question);
		page.findViewById(R.id.ivSuggestion).performClick();
		AppDriver.settle(300);
		Store.Suggestion sent = m_server.getStore().m_suggestions.get(stored);
		assertEquals("u1", sent.m_user_id);
		assertEquals(question, sent.m_content);
		assertEquals("android", sent.m_platform);
	}

	@Test
	public void activitiesPageShowsAndGoesBackHome() throws Exception {
		Activity activities = AppDriver.tap(AppDriver.startApp(), R.id.btnActivity);
		String shown = AppDriver.describe(activities);
		// The title is checked together with the line break after it, so it must end a line of the
		// description.
		assertTrue(shown, shown.contains("活动\n") && shown.contains("暂时没有活动，敬请期待"));
		assertEquals(HomeActivity.class, AppDriver.tap(activities, R.id.btnBack).getClass());
	}

	/** The title names the page and the page shown holds the text. */
	private static void assertPage(Activity help, String title, String text) {
		assertEquals(title, ((TextView) help.findViewById(R.id.tvHelpAndAboutCenter)).getText().toString());
		String shown = AppDriver.describe(((ViewFlipper) help.findViewById(R.id.vfActivity)).getCurrentView());
		assertTrue(title + ": " + shown, shown.contains(text));
	}

	/** A quick horizontal swipe across the page, from x fromX to x toX, as the screen delivers it. */
	private static void fling(Activity help, float fromX, float toX) {
		// Five events 10 ms apart, with x moved in equal quarters; for 300 to 100 that is x 300,
		// 250, 200, 150 and 100, at times down to down + 40.
		long down = SystemClock.uptimeMillis();
		float y = 300;
		for (int step = 0; step <= 4; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			help.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, action, fromX + (toX - fromX) * step / 4, y, 0));
		}
	}
}
