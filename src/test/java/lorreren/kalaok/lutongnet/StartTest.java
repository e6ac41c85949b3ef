/*
 * Three tests run the launcher screen against the TestServer rule's server and check that the home
 * screen opens in every case: with the server unreachable, after a saved login that the server
 * accepts, and after one it refuses.
 */
package lorreren.kalaok.lutongnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorreren.kalaok.lutongnet.activity.HomeActivity;

/** The start: the launcher screen logs in with what an earlier login saved, loads, and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void startUpOpensTheHomeScreenEvenWhenTheServerCannotBeReached() throws Exception {
		// Port 0 makes the system hand out a free port; once the try closes the socket nothing
		// listens there, so every request the app sends is refused, overriding the rule's server
		// address.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppDriver.pointAt(closed.getLocalPort());
		}
		Activity start = AppDriver.start(StartActivity.class, new Intent());
		Activity home = AppDriver.follow(start, 15000);
		assertNotNull(home);
		assertEquals(HomeActivity.class, home.getClass());
		// The launcher must finish itself once home opens, so back does not lead to it again.
		assertTrue(start.isFinishing());
		String screen = AppDriver.describe(home);
		assertTrue(screen, screen.contains("唱") && screen.contains("我的空间"));
	}

	@Test
	public void savedLoginLogsInLoadsThePlayerAndCachesTheHotWorks() throws Exception {
		// alice01 is user u1 in the server's seed data, as the assertion on getUserId shows.
		AppDriver.saveLogin("alice01", "alice123");
		Activity home = AppDriver.startApp();
		assertEquals(HomeActivity.class, home.getClass());
		HomeModel model = Home.getInstance().getHomeModel();
		assertTrue(model.isLogin());
		assertEquals("u1", model.getUserId());
		assertNotNull(model.m_player_info);
		// A non-empty hot_works.txt proves the hot works list was fetched and written to the
		// cache.
		assertTrue(new File(HomeConstant.getCacheDir(), "hot_works.txt").length() > 0);
	}

	@Test
	public void wrongSavedLoginStillOpensTheHomeScreenLoggedOut() throws Exception {
		// The server refuses this password, yet the start must still end on the home screen,
		// logged out.
		AppDriver.saveLogin("alice01", "wrong");
		Activity home = AppDriver.startApp();
		assertEquals(HomeActivity.class, home.getClass());
		assertFalse(Home.getInstance().getHomeModel().isLogin());
	}
}
