/*
 * Drives the app from its start screen as alice (u1) into my space and checks four list screens:
 * followed users, fans, find-friend and works. Each test first seeds the TestServer's Store
 * through addUser and follow, then opens the screen, so the screen's requests see that data.
 * Afterwards it checks the adapter's rows against the Store's figures. Paging is driven by
 * selecting the last row and settling. assertChenLastWhoseRowOpensHisPage checks the first and
 * last rows of the grown list, and that tapping the last one opens u3's person page.
 */
package lorreren.kalaok.lutongnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.model.PersonAllInfo;
import stubserver.Store;

/** My space's lists: whom I follow, my fans, finding friends and my works, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyspaceListsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own TestServer and Store;
	 * Store edits reach the app only through requests made after them.
	 */
	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void followsComeInPagesOfTwentyALongPressCancelsOneAndARowOpensThatUsersPage() throws Exception {
		// Followed one minute ago, this is the newest follow and the list puts it first; once it
		// is cancelled, 新朋友2 (two minutes ago) takes its place.
		Store.User latest = addUser("新朋友1");
		follow("u1", latest.m_id, 1);
		// With the one above, this makes 20 new follows, each a minute older than the last:
		// exactly one page.
		for (int i = 2; i <= 20; i++) {
			follow("u1", addUser("新朋友" + i).m_id, i);
		}
		ListView list = openList(R.id.ivSpaceAttention, R.id.lvMySpaceAttention);
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(AppDriver.describe(list).contains("新朋友1\n"));

		View row = list.getChildAt(0);
		// The long press reveals the row's cancel button, which is then clicked on the same row
		// view.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		row.findViewById(R.id.ivCancelAttention).performClick();
		AppDriver.settle(300);
		assertEquals(19, list.getAdapter().getCount());
		// 21 follows are left: the 20 added plus the two alice already had, less the cancelled one
		// (20 + 2 − 1).
		assertEquals(21, figure("u1", "follows"));
		// The cancelled user had no other fan, so their fans figure drops to 0.
		assertEquals(0, figure(latest.m_id, "fans"));
		assertEquals("新朋友2", nickOf(list, 0));

		// Row 18 is the last of the 19 left, and reaching it asks the server for the next page.
		list.setSelection(18);
		AppDriver.settle(300);
		// At twenty a page, page 2 of 21 follows holds only the 21st, so the list grows from 19 to
		// 20 rows.
		assertChenLastWhoseRowOpensHisPage(list, "新朋友2", 20);
	}

	@Test
	public void fansComeInPagesAndARowOpensThatUsersPage() throws Exception {
		for (int i = 1; i <= 18; i++) {
			// Each new user follows alice, adding 18 fans to those she already had.
			follow(addUser("新粉丝" + i).m_id, "u1", i);
		}
		ListView list = openList(R.id.ivSpaceFans, R.id.lvMySpaceFans);
		// The first page stops at 20 although more fans exist.
		assertEquals(20, list.getAdapter().getCount());
		assertTrue(AppDriver.describe(list).contains("新粉丝1\n"));
		list.setSelection(19);
		AppDriver.settle(300);
		// After page 2 there are 21 rows: the 18 new fans and the 3 she had, with 陈小北 last.
		assertChenLastWhoseRowOpensHisPage(list, "新粉丝1", 21);
	}

	@Test
	public void findFriendListsByARandomLetterThenByTheTypedNickname() throws Exception {
		// A login name holding every letter from a to z matches whichever letter the screen picks
		// at random, so this user is sure to be listed.
		addUser("字母全").m_name = "abcdefghijklmnopqrstuvwxyz";
		ListView list = openList(R.id.ivSpaceFind, R.id.lvPersonList);
		Activity find = (Activity) list.getContext();
		assertTrue(AppDriver.describe(list).contains("字母全\n"));

		((EditText) find.findViewById(R.id.edtSearch)).setText("没有这个人");
		find.findViewById(R.id.btnSearch).performClick();
		// The settle lets the search reply arrive before the toast is read.
		AppDriver.settle(300);
		assertEquals("很抱歉,没有找到相关记录!", ShadowToast.getTextOfLatestToast());

		((EditText) find.findViewById(R.id.edtSearch)).setText("陈");
		find.findViewById(R.id.btnSearch).performClick();
		AppDriver.settle(300);
		// The same ListView is checked afterwards, so the search result for 陈 must survive the
		// screen being left and shown again.
		AppDriver.leaveAndComeBack(find);
		AppDriver.settle(300);
		assertChenLastWhoseRowOpensHisPage(list, "陈小北", 1);
	}

	@Test
	public void myWorksListPlaysShowsCommentsAndDeletesAfterConfirming() throws Exception {
		Activity singers = AppDriver.tap(openMySpace(), R.id.btnSing);
		// The route reaches the works list through the singer search: the pattern button, the
		// letters yg, then the song list's pop menu and its find-singer entry.
		singers.findViewById(R.id.btnPattern).performClick();
		((EditText) singers.findViewById(R.id.edtSearch)).setText("yg");
		Activity songs = AppDriver.tap(singers, R.id.btnSearch);
		songs.findViewById(R.id.btnPopMenu).performClick();
		((SongListActivity) songs).m_popWindow.getContentView().findViewById(R.id.btnFindSinger).performClick();
		Activity works = AppDriver.follow(songs, 1000);
		// The works list asks for its data a second after it opens, so the clock is moved on a
		// second before settling.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppDriver.settle(300);
		ListView list = (ListView) works.findViewById(R.id.lvShow);
		assertEquals(7, list.getAdapter().getCount());
		String first = AppDriver.describe(list.getChildAt(0));
		// The first row carries the author, the song and each encouragement count after its label;
		// the row's text is used as the failure message.
		assertTrue(first, first.contains("小雨滴\n月光小路\n") && first.contains("掌声\n1\n拥抱\n0\n吻\n1\n"));

		// The trash icon on the second row (w5) deletes only after the confirm dialog's positive
		// button is pressed.
		list.getChildAt(1).findViewById(R.id.ivWorksTrash).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认删除该歌曲？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(300);
		assertEquals(6, list.getAdapter().getCount());
		assertNull(m_server.getStore().work("w5"));

		TextView comments = (TextView) list.getChildAt(0).findViewById(R.id.tvComment);
		// The comment line ends with a link to all of the work's comments, here two.
		assertTrue(comments.getText().toString().endsWith("......查看全部2条评论"));
		comments.performClick();
		Activity commentList = AppDriver.follow(works, 1000);
		assertEquals(WorksCommentActivity.class, commentList.getClass());
		assertEquals("w1", commentList.getIntent().getStringExtra("work_id"));

		works = AppDriver.tap(commentList, R.id.ivWorksCommentBack);
		// The screen that the back tap returns also loads a second after it opens, so the clock is
		// moved on again and the list is looked up on it anew.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppDriver.settle(300);
		list = (ListView) works.findViewById(R.id.lvShow);
		list.getChildAt(0).findViewById(R.id.layoutInfo).performClick();
		// The info block of the first row (w1) opens the player with works_id set to that work.
		Intent play = AppDriver.waitForNextScreen(works, 1000);
		assertEquals(WorksPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("w1", play.getStringExtra("works_id"));
	}

	/** Home → 我的空间 → login as alice (u1) → my space. */
	private static Activity openMySpace() throws Exception {
		Activity login = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		return AppDriver.logIn(login, "alice01", "alice123");
	}

	/** Opens a list screen by my space's button and waits for its first page. */
	private static ListView openList(int buttonId, int listId) throws Exception {
		// The first page arrives during the 300 ms settle, so the list is already filled when it
		// is returned.
		Activity screen = AppDriver.tap(openMySpace(), buttonId);
		AppDriver.settle(300);
		return (ListView) screen.findViewById(listId);
	}

	/** The list shows that many rows from the first one on (page 1's rows above page 2's), 陈小北 last; his row opens his page. */
	private static void assertChenLastWhoseRowOpensHisPage(ListView list, String first, int rows) throws Exception {
		assertEquals(rows, list.getAdapter().getCount());
		assertEquals(first, nickOf(list, 0));
		assertEquals("陈小北", nickOf(list, rows - 1));
		// The tap on the last row must open MyspacePersonInfoActivity for u3, 陈小北's id.
		list.performItemClick(WorksAndPeopleTest.row(list, rows - 1), rows - 1, 0);
		Activity person = AppDriver.follow((Activity) list.getContext(), 1000);
		assertEquals(MyspacePersonInfoActivity.class, person.getClass());
		assertEquals("u3", person.getIntent().getStringExtra("m_user_id"));
	}

	private Store.User addUser(String nick) {
		Store store = m_server.getStore();
		Store.User u = new Store.User();
		// The fresh id from newId("u") also serves as the login name, so each added user's name is
		// its id.
		u.m_id = store.newId("u");
		u.m_name = u.m_id;
		u.m_pwd = "";
		u.m_nick = nick;
		u.m_sex = "m";
		u.m_logo = "";
		store.m_users.put(u.m_id, u);
		return u;
	}

	private int figure(String userId, String name) throws Exception {
		// A figure the Store lacks comes back as null, and unboxing it to int throws a
		// NullPointerException.
		return m_server.getStore().figures(userId).get(name);
	}

	private static String nickOf(ListView list, int position) {
		// The adapter's items are PersonAllInfo objects, and the nickname sits in their
		// m_user_info.
		return ((PersonAllInfo) list.getAdapter().getItem(position)).m_user_info.m_nick_name;
	}

	/** userId follows followId, minutesAgo minutes ago. */
	private void follow(String userId, String followId, int minutesAgo) {
		Store.Follow f = new Store.Follow();
		f.m_user_id = userId;
		f.m_follow_user_id = followId;
		// The long literal keeps minutesAgo * 60000 in long arithmetic. For example, 20 minutes
		// ago is now less 1,200,000 ms. These times set the list's newest-first order.
		f.m_time = System.currentTimeMillis() - minutesAgo * 60000L;
		m_server.getStore().m_follows.add(f);
	}
}
