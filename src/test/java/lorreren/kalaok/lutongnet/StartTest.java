package lorreren.kalaok.lutongnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorreren.kalaok.lutongnet.activity.HomeActivity;

/** The start: the launcher screen runs its start-up and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startUpOpensTheHomeScreenEvenWhenTheServerCannotBeReached() throws Exception {
		AppDriver.prepareDevice();
		try (ServerSocket closed = new ServerSocket(0)) {
			AppDriver.pointAt(closed.getLocalPort());
		}
		Activity start = AppDriver.start(StartActivity.class, new Intent());
		Activity home = AppDriver.follow(start, 15000);
		assertNotNull(home);
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(start.isFinishing());
		String screen = AppDriver.describe(home);
		assertTrue(screen, screen.contains("唱") && screen.contains("我的空间"));
	}
}
