package lorreren.kalaok.lutongnet;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.KaraokeServer;

/**
 * The start of the app (README): starts the backend stand-in (stubs/server) on 127.0.0.1 and points the app
 * at it, starts StartActivity in Robolectric, follows the screens it opens, prints
 * what each shows and saves a picture of the last one as target/screen.png. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.prepareDevice();
		KaraokeServer server = AppDriver.startServer();
		Activity screen = AppDriver.start(StartActivity.class, new Intent());
		show(screen);
		for (Activity next; (next = AppDriver.follow(screen, 15000)) != null; ) {
			screen = next;
			AppDriver.settle(500);
			show(screen);
		}
		File png = AppDriver.savePng(screen, new File("target/screen.png"));
		System.out.println("picture of the last screen: " + png.getAbsolutePath());
		server.stop();
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.print(AppDriver.describe(screen));
	}
}
