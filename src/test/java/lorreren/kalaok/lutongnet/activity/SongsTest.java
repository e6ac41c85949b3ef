/*
 * Robolectric tests that start the app, open the sing screen and check how songs are found (singer
 * grid, category topics, spelling search, hot board) and how they are downloaded, deleted and
 * resumed. Navigation helpers build on one another: openFromSingHome leads to herSongs, and
 * herSongs leads to downloadSongs. Screens are read through their adapters with shown, or through
 * their laid-out rows with row, songRow and downloadRow. The TestServer rule serves the song files
 * and counts fetches, and url builds addresses from its port. assertStored compares download.db
 * and the music directory with the server's files, while writtenBeforeTheBreak seeds a half-done
 * download before the app opens.
 */
package lorreren.kalaok.lutongnet.activity;

import static lorreren.kalaok.lutongnet.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.download.DownloadDatabase;
import lorreren.kalaok.lutongnet.download.FileService;
import lorreren.kalaok.lutongnet.download.LocalSongInfo;
import lorreren.kalaok.lutongnet.model.SingerInfo;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;

/** Finding songs (by singer, category, spelling, the hot board), run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {

	/**
	 * A JUnit rule, so every test gets a running server; url reads its port, and assertStored and
	 * writtenBeforeTheBreak read its store of files and fetch counts.
	 */
	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void singersComeByTabTwentyFourAPageFilteredByLetterOrTextAndTheTabIsRemembered() throws Exception {
		Activity find = openFromSingHome(R.id.btnMusicRadio);
		List<String> male = shown(find);
		// The first page of the male tab holds 24 singers; scrolling to the end fetches the next
		// page, which adds 3 for 27 in all.
		assertEquals(24, male.size());
		assertEquals("周远", male.get(0));
		scrollToEnd(grid(find));
		assertEquals(27, shown(find).size());
		assertEquals("邓启明", shown(find).get(26));

		// The letter filter for L keeps only the singers whose names start with that letter;
		// typing a name and pressing search narrows the list the same way.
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

		// Opening a female singer's songs and coming back must land on the female tab again (16
		// singers, 林小雨 first), not on the default male tab.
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
		// The category list sits where the singer grid sits, as the first child of the same
		// container.
		ListView classes = (ListView) ((ViewGroup) find.findViewById(R.id.layoutFindSingerLinear)).getChildAt(0);
		assertEquals(2, classes.getCount());
		// Builds the first row through the adapter rather than reading it from the layout; that
		// row is labelled 主题 and holds its own nested list of topics.
		View theme = classes.getAdapter().getView(0, null, classes);
		assertEquals("主题", ((TextView) theme.findViewById(R.id.tvLabelName)).getText().toString());
		ListView topics = (ListView) theme.findViewById(R.id.lvPattern);
		assertEquals(2, topics.getCount());
		topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);

		Activity songs = AppDriver.follow(find, 3000);
		AppDriver.settle(300);
		// The song screen's flag shows the topic's name, and its list holds the topic's 8 songs.
		assertEquals("经典怀旧", ((TextView) songs.findViewById(R.id.tvFlag)).getText().toString());
		assertEquals(Arrays.asList("月光小路", "远方的信", "秋天的邮差", "海边小屋", "旧码头", "逆风", "灯塔", "独木舟"), shown(songs));
	}

	@Test
	public void aSingersTileListsTheSingersSongsTwentyAPage() throws Exception {
		Activity songs = herSongs();
		assertEquals("林小雨", ((TextView) songs.findViewById(R.id.tvFlag)).getText().toString());
		// The first page holds 20 songs; the scroll adds a second page of 2 for 22.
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
		// The search button stays hidden while the field is empty and appears once text is set,
		// before any click.
		assertEquals(View.INVISIBLE, search.getVisibility());
		((EditText) sing.findViewById(R.id.edtSearch)).setText("ygxl");
		assertEquals(View.VISIBLE, search.getVisibility());
		Activity songs = AppDriver.tap(sing, R.id.btnSearch);
		AppDriver.settle(300);
		assertEquals(Arrays.asList("月光小路"), shown(songs));

		// Back on the sing screen, a search with no match opens an empty list and shows the "no
		// songs" toast.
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

	@Test
	public void aSongsAccompanimentAndLyricsDownloadWithProgressAndARunningDownloadIsCancelled() throws Exception {
		// Downloads the first row (S0001) and checks that its files match the server's files byte
		// for byte.
		Activity songs = downloadSongs(1);
		assertStored("S0001", true);

		// Back twice returns to the sing screen, from which the hot board is opened.
		Activity board = AppDriver.tap(AppDriver.tap(AppDriver.tap(songs, R.id.btnBack), R.id.btnBack), R.id.btnHotBoard);
		AppDriver.settle(500);
		View newest = ((ViewGroup) board.findViewById(R.id.layoutGallery1)).getChildAt(0);
		newest.findViewById(R.id.layoutDownload).performClick();
		AppDriver.settle(100);
		assertEquals("缓存0%", text(newest, R.id.tvDownload));
		// Waits until both files exist, so the second tap lands on a download that is already
		// running.
		assertTrue(waitFor(() -> music("S0026_acc.mp3").exists() && music("S0026.ksc").exists(), 5000));
		AppDriver.settle(100);
		newest.findViewById(R.id.layoutDownload).performClick();
		// After cancelling, the label goes back to 下载, and neither a database row nor any file may
		// remain.
		AppDriver.settle(1500); // longer than the download would have taken
		assertEquals("下载", text(newest, R.id.tvDownload));
		assertStored("S0026", false);
	}

	@Test
	public void aDownloadStartedAfterTheUserLeftAndCameBackShowsItsProgressToTheEnd() throws Exception {
		Activity songs = herSongs();
		// The download starts only after the screen was left and shown again; the label must still
		// reach 演唱.
		AppDriver.leaveAndComeBack(songs);
		songRow(songs, 0).findViewById(R.id.layoutDownload).performClick();
		// The row is looked up again on every check because the list may rebind its views;
		// waitFor's result is ignored, so the assertion below reports a timeout.
		waitFor(() -> "演唱".equals(text(songRow(songs, 0), R.id.tvDownload)), 5000);
		assertEquals("演唱", text(songRow(songs, 0), R.id.tvDownload));
	}

	@Test
	public void myDownloadsAreListedDeletedOnConfirmDroppedWhenTheirFileIsLostAndOpenTheRecordScreen() throws Exception {
		// Downloads three songs, goes back to the singer screen and opens my downloads from there.
		Activity list = AppDriver.tap(AppDriver.tap(downloadSongs(3), R.id.btnBack), R.id.ivSingerToMyload);
		AppDriver.settle(300);
		ListView rows = (ListView) list.findViewById(R.id.lvShow);
		assertEquals(3, rows.getCount());
		assertEquals("演唱", text(downloadRow(list, "十月的街"), R.id.tvDownload));

		// A long press asks for confirmation; accepting it removes the row, the database entry and
		// both files.
		downloadRow(list, "十月的街").performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认删除该歌曲？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(300);
		assertEquals(2, rows.getCount());
		assertStored("S0005", false);

		// With 晚风's accompaniment gone, tapping its row reports the damage and drops both the row
		// and its database entry.
		assertTrue(music("S0006_acc.mp3").delete());
		downloadRow(list, "晚风").findViewById(R.id.layoutDownload).performClick();
		AppDriver.settle(300);
		assertEquals("原文件已经损坏,请您重新下载...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, rows.getCount());
		assertNull(new DownloadDatabase(RuntimeEnvironment.getApplication()).getDownloadNode("S0006"));

		// The intact song opens the record screen, passing its code and the paths of its
		// accompaniment and lyrics.
		downloadRow(list, "月光小路").findViewById(R.id.layoutDownload).performClick();
		Intent record = AppDriver.waitForNextScreen(list, 1000);
		assertEquals(WorksRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("S0001", record.getStringExtra("media_code"));
		assertEquals(music("S0001_acc.mp3"), new File(record.getStringExtra("single_filename")));
		assertEquals(music("S0001.ksc"), new File(record.getStringExtra("ksc_filename")));
	}

	@Test
	public void aDownloadBrokenOffResumesFromThePositionsFileServiceKept() throws Exception {
		// A download broken off: its rows in download.db, the bytes its threads wrote and the positions FileService kept.
		Context app = RuntimeEnvironment.getApplication();
		// The row holds the code, name, singer and the original, accompaniment and lyrics URLs.
		new DownloadDatabase(app).insertDownload("S0001", "月光小路", "林小雨", url("song/S0001_ori.mp3"),
				url("song/S0001_acc.mp3"), url("song/S0001.ksc"));
		// The accompaniment was split over 2 threads with 20000 bytes each done; the lyrics were
		// one block with 500 bytes done.
		writtenBeforeTheBreak("S0001_acc.mp3", 2, 20000);
		writtenBeforeTheBreak("S0001.ksc", 1, 500);

		// Opening my downloads is enough to resume the broken-off download, with no further tap.
		Activity list = AppDriver.tap(openFromSingHome(R.id.btnMusicRadio), R.id.ivSingerToMyload);
		assertTrue(waitFor(() -> AppDriver.describe(list).contains("演唱"), 5000));
		assertStored("S0001", true);
		// The lyrics' one block went on from its kept position: only the downloader's first request took the whole file.
		assertEquals(1, (int) m_server.getStore().m_fetches.get("song/S0001.ksc"));
	}

	/** Start → Home → 唱, then the button of the sing screen (0: stay there). */
	static Activity openFromSingHome(int button) throws Exception {
		// startApp gives the home screen, and btnSing opens the sing screen from it.
		Activity sing = AppDriver.tap(AppDriver.startApp(), R.id.btnSing);
		if (button == 0) {
			return sing;
		}
		Activity screen = AppDriver.tap(sing, button);
		// Gives the new screen time to load its first data from the server.
		AppDriver.settle(500);
		return screen;
	}

	static AdapterView<?> grid(Activity find) {
		// The singer grid is the container's first child; other tabs put other lists in the same
		// place.
		return (AdapterView<?>) ((ViewGroup) find.findViewById(R.id.layoutFindSingerLinear)).getChildAt(0);
	}

	/** The names a singer grid or a song list holds. */
	static List<String> shown(Activity screen) {
		// Reads adapter items, not views, so it also counts rows scrolled out of sight; an item
		// that is neither a SingerInfo nor a SongMediaInfo fails the cast.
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
		// Each child of a gallery row is one song tile carrying a tvSongName.
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i).findViewById(R.id.tvSongName)).getText().toString());
		}
		return names;
	}

	/** Scrolls a list to its last item, as a finger does, and lets the next page come in. */
	static void scrollToEnd(AdapterView<?> list) throws InterruptedException {
		// Selecting the last item is what makes the screen ask for the next page.
		list.setSelection(list.getCount() - 1);
		AppDriver.settle(500);
	}

	/** Start → 唱 → 找歌手 → 女歌手 → 林小雨's tile: her song list. */
	static Activity herSongs() throws Exception {
		Activity find = openFromSingHome(R.id.btnMusicRadio);
		find.findViewById(R.id.btnFemale).performClick();
		AppDriver.settle(300);
		// In the female tab the first tile is 林小雨, as the first test shows.
		grid(find).getChildAt(0).performClick();
		Activity songs = AppDriver.follow(find, 3000);
		AppDriver.settle(300);
		return songs;
	}

	/**
	 * Start → 唱 → 找歌手 → 女歌手 → 林小雨: her song list, whose first rows (月光小路 S0001, a 75 s accompaniment,
	 * then 十月的街 S0005, 晚风 S0006 ...) are downloaded with the row's download button; returned once each of
	 * them shows 演唱. Tapping a downloaded row's button (songRow(songs, i).findViewById(R.id.layoutDownload))
	 * then opens WorksRecordActivity for it.
	 */
	public static Activity downloadSongs(int rows) throws Exception {
		Activity songs = herSongs();
		// All downloads start before any wait, so they run at the same time; each row must show
		// 缓存0% right after its tap.
		for (int i = 0; i < rows; i++) {
			songRow(songs, i).findViewById(R.id.layoutDownload).performClick();
			AppDriver.settle(100);
			assertEquals("缓存0%", text(songRow(songs, i), R.id.tvDownload));
		}
		for (int i = 0; i < rows; i++) {
			// A copy of the index that the lambda can capture.
			int row = i;
			waitFor(() -> "演唱".equals(text(songRow(songs, row), R.id.tvDownload)), 5000);
			assertEquals("演唱", text(songRow(songs, i), R.id.tvDownload));
		}
		return songs;
	}

	/** Runs the main looper until the condition holds, for at most ms; whether it holds. */
	static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		// The deadline is wall-clock time; the looper runs in 20 ms steps, and the final check
		// counts a condition that became true at the very end.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			AppDriver.settle(20);
		}
		return condition.getAsBoolean();
	}

	public static View songRow(Activity songs, int position) {
		ListView list = (ListView) songs.findViewById(R.id.lvShow);
		// getChildAt takes a child index, not an adapter position, so the first visible position
		// is subtracted; a row that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static File music(String name) {
		// Downloads and these checks share the app's music directory.
		return new File(HomeConstant.getMusicDir(), name);
	}

	/**
	 * Whether download.db holds the song, done, with its accompaniment and lyrics on storage equal to the server's
	 * files byte for byte; or none of them.
	 */
	void assertStored(String code, boolean stored) throws Exception {
		// getDownloadNode returns null when download.db has no row for the code.
		LocalSongInfo node = new DownloadDatabase(RuntimeEnvironment.getApplication()).getDownloadNode(code);
		String[] names = { code + "_acc.mp3", code + ".ksc" };
		if (!stored) {
			assertNull(node);
			for (String name : names) {
				assertFalse(name, music(name).exists());
			}
			return;
		}
		// Status 7 is the value a finished download holds here.
		assertEquals(7, node.m_status);
		for (String name : names) {
			assertArrayEquals(name, Files.readAllBytes(m_server.getStore().file("song/" + name).toPath()),
					Files.readAllBytes(music(name).toPath()));
		}
	}

	String url(String path) {
		// Loopback host, the server's port and the /mobile-api/files/ path make the same URLs the
		// app stores, so FileService positions keyed by URL match.
		return "http://127.0.0.1:" + m_server.getPort() + "/mobile-api/files/" + path;
	}

	/** The first bytes of each thread's block of the server's file, on storage, and their counts kept in FileService. */
	void writtenBeforeTheBreak(String name, int threads, int written) throws Exception {
		byte[] whole = Files.readAllBytes(m_server.getStore().file("song/" + name).toPath());
		byte[] file = new byte[whole.length];
		// Ceiling division: a 45001-byte file over 2 threads gives blocks of 22501, starting at 0
		// and 22501.
		int block = (whole.length + threads - 1) / threads;
		HashMap<Integer, Integer> kept = new HashMap<Integer, Integer>();
		for (int i = 0; i < threads; i++) {
			// Copies `written` bytes at each block's start and leaves the rest zero; the stored
			// file keeps the server's full length.
			System.arraycopy(whole, i * block, file, i * block, written);
			// Thread ids in the kept map start at 1.
			kept.put(i + 1, written);
		}
		music(name).getParentFile().mkdirs();
		Files.write(music(name).toPath(), file);
		// Positions are saved under the file's URL, the key the downloader looks up when it
		// resumes.
		new FileService(RuntimeEnvironment.getApplication()).save(url("song/" + name), kept);
	}

	static View downloadRow(Activity list, String song) {
		ListView rows = (ListView) list.findViewById(R.id.lvShow);
		// Only rows that are laid out are searched; a song that is absent or scrolled away fails
		// with an AssertionError.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (song.equals(text(rows.getChildAt(i), R.id.tvSongName))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(song + " not listed");
	}
}
