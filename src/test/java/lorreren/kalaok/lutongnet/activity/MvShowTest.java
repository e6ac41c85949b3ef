package lorreren.kalaok.lutongnet.activity;

import static lorreren.kalaok.lutongnet.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabWidget;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.model.SongMediaInfo;
import stubserver.KaraokeServer;
import stubserver.Request;

/** The MV jobs (赏 on the home screen), run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MvShowTest {

	/** A little more than the second between two refreshes of the player's time and controls. */
	static final long TICK = 1100;

	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void weeklyHotAndNewMvListsPageAndSwitch() throws Exception {
		m_server.getStore().m_fetches.merge("mv/M0003.mp4", 40, Integer::sum);
		MvShowActivity mv = openMv();
		assertShows(mv, "MV欣赏\n本周最热MV\n出发\n王海峰\n城市灯火\n周远\n草原晨歌\n");
		assertTrue(AppDriver.describe(mv).contains("本周最新MV\n热门"));
		GridView grid = (GridView) mv.mvHotLayout.findViewById(R.id.layoutGallery);
		assertEquals(15, grid.getAdapter().getCount());
		grid.setSelection(14);
		assertHolds(grid, 21);

		mv.mvShowMoreItem.performClick();
		assertShows(mv, "MV欣赏\n本周最新MV\n出发\n王海峰\n花开的声音\n王若溪\n晨跑\n");
		assertTrue(AppDriver.describe(mv).contains("本周最热MV\n热门"));
		assertEquals(15, grid.getAdapter().getCount());
	}

	@Test
	public void mvCategoriesListTheirTopicsAndATopicItsMvs() throws Exception {
		MvShowActivity mv = openMv();
		mv.findViewById(R.id.ivMvShowPartten).performClick();
		assertShows(mv, "MV风格\n热门MV\n温柔女声\nMV场景\n城市夜色\n");
		ListView classes = (ListView) mv.mvShowList.getChildAt(0);
		ListView topics = (ListView) classes.getChildAt(0).findViewById(R.id.lvMvShowPattern);
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		MvShowPatternSecondayActivity topic = (MvShowPatternSecondayActivity) AppDriver.follow(mv, 1000);
		assertShows(topic, "返回\n热门MV\n春日来信\n苏晴\n播放\n城市灯火\n周远\n");
		ListView list = (ListView) topic.findViewById(R.id.lvMvShowPatternSeconday);
		assertEquals(12, list.getAdapter().getCount());
		SongsTest.scrollToEnd(list); // the second page comes under the first
		assertEquals(14, list.getAdapter().getCount());
		assertEquals("春日来信", ((SongMediaInfo) list.getAdapter().getItem(0)).m_media_name);
		list.setSelection(0);
		AppDriver.settle(100);
		list.getChildAt(1).performClick();
		Intent play = AppDriver.waitForNextScreen(topic, 1000);
		assertEquals(MvShowPlayMvActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra(MvShowPlayMvActivity.KEY_URL).endsWith("/mobile-api/files/mv/M0002.mp4"));
		assertEquals("城市灯火", play.getStringExtra(MvShowPlayMvActivity.KEY_MUSIC_NAME));
	}

	@Test
	public void mvStarLettersAndTabsListSingersAndASingerOpensItsMvs() throws Exception {
		MvShowActivity mv = openMv();
		mv.findViewById(R.id.ivMvShowStar).performClick();
		assertShows(mv, "男星\n女星\n组合\n周远\n王海峰\n李晨阳\n");
		GridView male = (GridView) mv.mvStarLayout.findViewById(R.id.layoutTab1).findViewById(R.id.layoutGallery);
		assertHolds(male, 17);
		mv.findViewById(R.id.ivMvShowPopHideMenu).performClick();
		mv.findViewById(R.id.tv_mv_show_search_h).performClick();
		assertShows(mv, "组合\n黄文博\n胡一凡\n何睿\n热门");

		TabWidget tabs = (TabWidget) mv.mvStarLayout.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(1).performClick();
		assertShows(mv, "组合\n林小雨\n苏晴\n王若溪\n热门");
		tabs.getChildTabViewAt(2).performClick();
		assertShows(mv, "组合\n星光乐队\n热门");
		GridView groups = (GridView) mv.mvStarLayout.findViewById(R.id.layoutTab3).findViewById(R.id.layoutGallery);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		MvShowPatternSecondayActivity singer = (MvShowPatternSecondayActivity) AppDriver.follow(mv, 1000);
		assertShows(singer, "返回\n星光乐队\n夏夜晚风\n星光乐队\n播放\n");
	}

	@Test
	public void mvSearchListsSingersAndSongsThatOpenTheirMvs() throws Exception {
		MvShowActivity mv = openMv();
		MvShowSearchActivity search = (MvShowSearchActivity) AppDriver.tap(mv, R.id.ivMvShowSearch);
		GridView results = searchMvs(search, "x");
		results.performItemClick(results.getChildAt(1), 1, 1);
		MvShowPatternSecondayActivity singer = (MvShowPatternSecondayActivity) AppDriver.follow(search, 1000);
		assertShows(singer, "返回\n徐明远\n灯塔\n徐明远\n播放\n");

		search = (MvShowSearchActivity) AppDriver.tap(singer, R.id.btnBack);
		results = searchMvs(search, "x");
		results.performItemClick(results.getChildAt(2), 2, 2);
		MvShowPatternSecondayActivity song = (MvShowPatternSecondayActivity) AppDriver.follow(search, 1000);
		assertShows(song, "返回\n星河\n星河\n高远航\n播放\n");
	}

	/** The player reads the wall clock (System.currentTimeMillis): instrumented, it reads Robolectric's, which idleFor moves. */
	@Test
	@Config(instrumentedPackages = "lorreren.kalaok.lutongnet.activity.MvShowPlayMvActivity")
	public void anMvPlaysFromTheServerAndItsControlsMoveThePlayerAndTheTimeShown() throws Exception {
		int plays = m_server.getStore().m_fetches.get("mv/M0002.mp4");
		MvShowPlayMvActivity player = openHotMv(0);
		assertTrue(player.m_mPlayer.isPlaying());
		assertEquals(plays + 1, (int) m_server.getStore().m_fetches.get("mv/M0002.mp4"));
		assertEquals("00:20", text(player, R.id.txt_music_play_duration));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppDriver.settle(TICK);
		int shown = seconds(text(player, R.id.txt_music_play_position));
		assertTrue(shown + " s", shown >= 5 && shown <= 8);
		player.findViewById(R.id.btnStartOrPause).performClick();
		AppDriver.settle(TICK);
		assertFalse(player.m_mPlayer.isPlaying());
		String paused = text(player, R.id.txt_music_play_position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppDriver.settle(TICK);
		assertEquals(paused, text(player, R.id.txt_music_play_position));
		player.findViewById(R.id.btnStartOrPause).performClick();
		assertTrue(player.m_mPlayer.isPlaying());

		drag((SeekBar) player.findViewById(R.id.pb_music_play_position), 15);
		AppDriver.settle(TICK);
		shown = seconds(text(player, R.id.txt_music_play_position));
		assertTrue(shown + " s", shown >= 15 && shown <= 17);
		player.findViewById(R.id.btnStop).performClick();
		AppDriver.settle(TICK);
		assertFalse(player.m_mPlayer.isPlaying());
		assertEquals("00:00", text(player, R.id.txt_music_play_position));
		assertEquals(0, ((SeekBar) player.findViewById(R.id.pb_music_play_position)).getProgress());

		assertEquals(View.VISIBLE, player.findViewById(R.id.layoutControl).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		AppDriver.settle(TICK);
		assertEquals(View.INVISIBLE, player.findViewById(R.id.layoutControl).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.layoutMusicPlayInfo).getVisibility());
		leave(player);
	}

	@Test
	public void theRingBackToneOrderGoesWithTheSimsImsiAndTheCarrierAnswersNotOrdered() throws Exception {
		insertSim("460001234567803");
		MvShowPlayMvActivity player = openHotMv(1);
		// 草原晨歌 by 马骁: the catalogue's first song of that name and singer has the ring-back tone R0037
		assertEquals("彩铃设置失败！", ringHint(player));
		OrderingCarrier carrier = carrierThatOrders();
		assertEquals("彩铃设置成功！", ringHint(player));
		assertEquals(Arrays.asList("R0037 460001234567803"), carrier.m_orders);
		insertSim("");
		assertEquals("彩铃设置失败！", ringHint(player));
		assertEquals(1, carrier.m_orders.size());

		MvShowActivity mv = (MvShowActivity) AppDriver.tap(player, R.id.btnBack);
		assertShows(mv, "本周最热MV");
		player = openMv(mv, 0);
		assertEquals("暂不支持该彩铃!", ringHint(player));
		leave(player);
	}

	@Test
	public void theRingIconBlinksAgainWhenThePlayerComesBack() throws Exception {
		MvShowPlayMvActivity player = openHotMv(0);
		assertBlinks(player);
		leave(player);
		AppDriver.settle(600);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(player);
		assertBlinks(player);
		leave(player);
	}

	/** The carrier's order service as only this test lets it answer: it keeps each order and answers it ordered. */
	public static class OrderingCarrier {
		final ArrayList<String> m_orders = new ArrayList<String>();

		public JSONObject order(Request req) throws JSONException {
			m_orders.add(req.str("ring_id") + " " + req.str("imsi"));
			return new JSONObject().put("result", 1);
		}
	}

	/** Puts the OrderingCarrier in place of the stand-in's order command, which always answers not ordered. */
	@SuppressWarnings("unchecked")
	private OrderingCarrier carrierThatOrders() throws Exception {
		OrderingCarrier carrier = new OrderingCarrier();
		Field table = KaraokeServer.class.getDeclaredField("m_table");
		Field handlers = KaraokeServer.class.getDeclaredField("m_handlers");
		table.setAccessible(true);
		handlers.setAccessible(true);
		((Map<String, Method>) table.get(m_server)).put("imusic/order_ring", OrderingCarrier.class.getMethod("order", Request.class));
		((Map<String, Object>) handlers.get(m_server)).put("imusic/order_ring", carrier);
		return carrier;
	}

	private static void insertSim(String imsi) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	/** Taps the ring-back tone icon and returns the hint the player shows once the answers are in. */
	private static String ringHint(MvShowPlayMvActivity player) throws Exception {
		ShadowToast.reset();
		player.findViewById(R.id.ivMusicSetting).performClick();
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			AppDriver.settle(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Pauses the screen as the system does when the user leaves it: the player stops and ends its threads. */
	private static void leave(Activity screen) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
	}

	private static void assertBlinks(MvShowPlayMvActivity player) throws Exception {
		ImageView icon = (ImageView) player.findViewById(R.id.ivMusicSetting);
		Drawable before = icon.getDrawable();
		AppDriver.settle(700);
		assertNotSame(before, icon.getDrawable());
	}

	/** From the app's start: 赏 on the home screen, once the weekly hot chart shows. */
	private static MvShowActivity openMv() throws Exception {
		MvShowActivity mv = (MvShowActivity) AppDriver.tap(AppDriver.startApp(), R.id.btnListen);
		assertShows(mv, "本周最热MV");
		return mv;
	}

	/** From the app's start: 赏, then a tap on the MV at that place of the weekly hot chart; the player it opens. */
	private static MvShowPlayMvActivity openHotMv(int place) throws Exception {
		return openMv(openMv(), place);
	}

	/** Taps the MV at that place of the weekly hot chart; the player it opens. */
	private static MvShowPlayMvActivity openMv(MvShowActivity mv, int place) throws Exception {
		((GridView) mv.mvHotLayout.findViewById(R.id.layoutGallery)).getChildAt(place).performClick();
		MvShowPlayMvActivity player = (MvShowPlayMvActivity) AppDriver.follow(mv, 1000);
		AppDriver.settle(TICK);
		return player;
	}

	/** Types the spelling, taps search and returns the grid of what was found. */
	private static GridView searchMvs(MvShowSearchActivity search, String spelling) throws Exception {
		AppDriver.settle(300);
		((EditText) search.findViewById(R.id.edtMvShowSearch)).setText(spelling);
		search.findViewById(R.id.btnMvShowSearch).performClick();
		assertShows(search, "返回\n搜索\n" + spelling + "\n搜索\n星光乐队\n徐明远\n星河\n夏夜晚风\n");
		return (GridView) search.findViewById(R.id.gvMvShowSearch);
	}

	/** Drags the bar's thumb to that progress and lets it go, as a finger does. */
	private static void drag(SeekBar bar, int progress) {
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	/** Waits up to 5 s for the server's answers to show the part on the screen, then checks that it does. */
	private static void assertShows(Activity screen, String part) throws Exception {
		for (int i = 0; i < 250 && !AppDriver.describe(screen).contains(part); i++) {
			AppDriver.settle(20);
		}
		String shown = AppDriver.describe(screen);
		assertTrue(shown, shown.contains(part));
	}

	/** Waits up to 5 s for the next page to come into the grid, then checks how many items it holds. */
	private static void assertHolds(GridView grid, int count) throws Exception {
		for (int i = 0; i < 250 && grid.getAdapter().getCount() < count; i++) {
			AppDriver.settle(20);
		}
		assertEquals(count, grid.getAdapter().getCount());
	}

	private static int seconds(String minutesAndSeconds) {
		return Integer.parseInt(minutesAndSeconds.substring(0, 2)) * 60 + Integer.parseInt(minutesAndSeconds.substring(3));
	}
}
