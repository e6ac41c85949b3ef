package lorreren.kalaok.lutongnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.SingerInfo;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;
import stubserver.KaraokeServer;

/** Finding songs (by singer, category, spelling, the hot board), run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {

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

	@Test
	public void singersComeByTabTwentyFourAPageFilteredByLetterOrTextAndTheTabIsRemembered() throws Exception {
		Activity find = openFromSingHome(R.id.btnMusicRadio);
		List<String> male = shown(find);
		assertEquals(24, male.size());
		assertEquals("周远", male.get(0));
		scrollToEnd(grid(find));
		assertEquals(27, shown(find).size());
		assertEquals("邓启明", shown(find).get(26));

		find.findViewById(R.id.tv_search_l).performClick();
		AppDriver.settle(300);
		assertEquals(Arrays.asList("李晨阳", "刘子豪", "林正", "罗北辰", "梁思源"), shown(find));
		((EditText) find.findViewById(R.id.edtSearch)).setText("王");
		find.findViewById(R.id.btnSearch).performClick();
		AppDriver.settle(300);
		assertEquals(Arrays.asList("王海峰"), shown(find));

		find.findViewById(R.id.btnGroup).performClick();
		AppDriver.settle(300);
		assertEquals(Arrays.asList("星光乐队", "晨风组合", "青柠乐团", "南城少年"), shown(find));
		find.findViewById(R.id.btnFemale).performClick();
		AppDriver.settle(300);
		assertEquals(16, shown(find).size());

		grid(find).getChildAt(0).performClick();
		Activity songs = AppDriver.follow(find, 3000);
		Activity again = AppDriver.tap(songs, R.id.btnBack);
		AppDriver.settle(300);
		assertEquals(FindSingerActivity.class, again.getClass());
		assertEquals(16, shown(again).size());
		assertEquals("林小雨", shown(again).get(0));
	}

	@Test
	public void aCategoryListsItsTopicsAndATopicItsSongs() throws Exception {
		Activity find = openFromSingHome(R.id.btnMusicRadio);
		find.findViewById(R.id.btnPattern).performClick();
		AppDriver.settle(300);
		ListView classes = (ListView) ((ViewGroup) find.findViewById(R.id.layoutFindSingerLinear)).getChildAt(0);
		assertEquals(2, classes.getCount());
		View theme = classes.getAdapter().getView(0, null, classes);
		assertEquals("主题", ((TextView) theme.findViewById(R.id.tvLabelName)).getText().toString());
		ListView topics = (ListView) theme.findViewById(R.id.lvPattern);
		assertEquals(2, topics.getCount());
		topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);

		Activity songs = AppDriver.follow(find, 3000);
		AppDriver.settle(300);
		assertEquals("经典怀旧", ((TextView) songs.findViewById(R.id.tvFlag)).getText().toString());
		assertEquals(Arrays.asList("月光小路", "远方的信", "秋天的邮差", "海边小屋", "旧码头", "逆风", "灯塔", "独木舟"), shown(songs));
	}

	@Test
	public void aSingersTileListsTheSingersSongsTwentyAPage() throws Exception {
		Activity find = openFromSingHome(R.id.btnMusicRadio);
		find.findViewById(R.id.btnFemale).performClick();
		AppDriver.settle(300);
		grid(find).getChildAt(0).performClick();
		Activity songs = AppDriver.follow(find, 3000);
		AppDriver.settle(300);
		assertEquals("林小雨", ((TextView) songs.findViewById(R.id.tvFlag)).getText().toString());
		assertEquals(20, shown(songs).size());
		scrollToEnd((ListView) songs.findViewById(R.id.lvShow));
		List<String> all = shown(songs);
		assertEquals(22, all.size());
		assertEquals("月光小路", all.get(0));
		assertEquals("回家的路", all.get(21));
		assertTrue(AppDriver.describe(songs).contains("林小雨"));
	}

	@Test
	public void searchShowsItsButtonWithTextAndListsTheMatchingSongsOrSaysThereAreNone() throws Exception {
		Activity sing = openFromSingHome(0);
		View search = sing.findViewById(R.id.btnSearch);
		assertEquals(View.INVISIBLE, search.getVisibility());
		((EditText) sing.findViewById(R.id.edtSearch)).setText("ygxl");
		assertEquals(View.VISIBLE, search.getVisibility());
		Activity songs = AppDriver.tap(sing, R.id.btnSearch);
		AppDriver.settle(300);
		assertEquals(Arrays.asList("月光小路"), shown(songs));

		sing = AppDriver.tap(songs, R.id.btnBack);
		((EditText) sing.findViewById(R.id.edtSearch)).setText("没有这首歌");
		songs = AppDriver.tap(sing, R.id.btnSearch);
		AppDriver.settle(300);
		assertEquals(0, shown(songs).size());
		assertEquals("暂无相关歌曲!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHotBoardShowsTheTenNewestAndTheTenMostSungOrFetchedSongs() throws Exception {
		Activity board = openFromSingHome(R.id.btnHotBoard);
		assertEquals("新歌TOP10", ((TextView) board.findViewById(R.id.tvLabelName1)).getText().toString());
		assertEquals("热歌TOP10", ((TextView) board.findViewById(R.id.tvLabelName2)).getText().toString());
		List<String> newest = row(board, R.id.layoutGallery1);
		assertEquals(10, newest.size());
		assertEquals(Arrays.asList("出发", "晨跑", "少年志"), newest.subList(0, 3));
		List<String> hottest = row(board, R.id.layoutGallery2);
		assertEquals(10, hottest.size());
		assertEquals("夏夜晚风", hottest.get(0));
	}

	/** Start → Home → 唱, then the button of the sing screen (0: stay there). */
	static Activity openFromSingHome(int button) throws Exception {
		Activity sing = AppDriver.tap(AppDriver.startApp(), R.id.btnSing);
		if (button == 0) {
			return sing;
		}
		Activity screen = AppDriver.tap(sing, button);
		AppDriver.settle(500);
		return screen;
	}

	static AdapterView<?> grid(Activity find) {
		return (AdapterView<?>) ((ViewGroup) find.findViewById(R.id.layoutFindSingerLinear)).getChildAt(0);
	}

	/** The names a singer grid or a song list holds. */
	static List<String> shown(Activity screen) {
		AdapterView<?> list = screen instanceof FindSingerActivity ? grid(screen) : (AdapterView<?>) screen.findViewById(R.id.lvShow);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			names.add(item instanceof SingerInfo ? ((SingerInfo) item).m_singer_name : ((SongMediaInfo) item).m_media_name);
		}
		return names;
	}

	/** The song names of a hot board row. */
	static List<String> row(Activity board, int rowId) {
		ViewGroup row = (ViewGroup) board.findViewById(rowId);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i).findViewById(R.id.tvSongName)).getText().toString());
		}
		return names;
	}

	/** Scrolls a list to its last item, as a finger does, and lets the next page come in. */
	static void scrollToEnd(AdapterView<?> list) throws InterruptedException {
		list.setSelection(list.getCount() - 1);
		AppDriver.settle(500);
	}
}
