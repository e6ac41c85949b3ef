package lorreren.kalaok.lutongnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import lorreren.kalaok.lutongnet.comm.HttpComm;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import stubserver.KaraokeServer;

/**
 * Runs the app in Robolectric as a user would: prepares the device, points the app at a server on this
 * machine, starts screens and follows the screens they open, and tells what a screen shows.
 */
public class AppDriver {

	/** The screens opened and not yet destroyed. */
	static final ArrayList<ActivityController<?>> s_screens = new ArrayList<ActivityController<?>>();

	/** How long a wait is drawn out at most while the app waits for the server. */
	static final long WAIT_MS = 15000;

	/**
	 * Mounted storage with room on it, as a phone with an SD card has; and URLConnection.getContent() answering a stream
	 * for every type, as on Android (the desktop JVM answers pictures with an AWT image source); media players that
	 * read durations from the media files (DeviceMedia). The native graphics are loaded here, on the main thread,
	 * before the app's image threads decode their first picture, from a stream and from a file (several threads binding
	 * BitmapFactory's natives at once can hang or crash the JVM). Services, surfaces and tabs are played by the
	 * shadows that robolectric.properties registers for every test.
	 */
	public static void prepareDevice() throws Exception {
		Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		probe.compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
		File file = File.createTempFile("probe", ".png");
		Files.write(file.toPath(), png.toByteArray());
		BitmapFactory.decodeFile(file.getPath());
		file.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowMediaPlayer.setMediaInfoProvider(new DeviceMedia());
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws java.io.IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set once per JVM
		}
	}

	/** Points the app at 127.0.0.1:port before its first request. */
	public static void pointAt(int port) throws Exception {
		KalaOKProtocol.SERVER_HOST = "127.0.0.1:" + port + "/mobile-api";
		Field urls = KalaOKProtocol.class.getDeclaredField("m_hashCommandURL");
		urls.setAccessible(true);
		urls.set(null, null);
	}

	/** Starts the backend stand-in with its seed data and points the app at it. */
	public static KaraokeServer startServer() throws Exception {
		KaraokeServer server = new KaraokeServer(new File("stubs/server/data"));
		server.start(0);
		pointAt(server.getPort());
		return server;
	}

	/** Saves the login an earlier session left (config.dat), with which the start logs in by itself. */
	public static void saveLogin(String name, String password) {
		Context context = RuntimeEnvironment.getApplication();
		CommonTools.writePreference("login_name", name, context, "config.dat");
		CommonTools.writePreference("login_password", CommonTools.md5(password), context, "config.dat");
	}

	/** Starts the app from its launcher screen and returns the home screen it opens. */
	public static Activity startApp() throws Exception {
		return follow(start(StartActivity.class, new Intent()), 15000);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		s_screens.add(screen);
		return screen.get();
	}

	/**
	 * The system's part for a screen that has finished: it is paused, stopped and destroyed, with its timers, players
	 * and recorder, so that none runs on.
	 */
	public static void end(Activity finished) {
		for (ActivityController<?> screen : new ArrayList<ActivityController<?>>(s_screens)) {
			if (screen.get() == finished) {
				s_screens.remove(screen);
				(finished.isResumed() ? screen.pause() : screen).stop().destroy();
			}
		}
	}

	/** The end of a test ends the process: every screen still open ends. */
	static void endAll() {
		while (!s_screens.isEmpty()) {
			end(s_screens.get(0).get());
		}
	}

	/** The connections the app holds bound to its services, as the system records them (DeviceServices). */
	public static ArrayList<ServiceConnection> boundConnections() {
		synchronized (DeviceServices.s_bound) {
			return new ArrayList<ServiceConnection>(DeviceServices.s_bound.keySet());
		}
	}

	/** The user leaves the app and comes back to the screen: the system pauses and resumes it. */
	public static void leaveAndComeBack(Activity screen) {
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(screen);
		system.callActivityOnResume(screen);
	}

	/** Runs the main looper until the activity starts another screen, or null after timeoutMs. */
	public static Intent waitForNextScreen(Activity from, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null || System.currentTimeMillis() > end && !waiting(end)) {
				return next;
			}
			Thread.sleep(20);
		}
	}

	/** Opens the screen that the activity started, as the system would: a finished screen pauses before it starts. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from, long timeoutMs) throws Exception {
		Intent next = waitForNextScreen(from, timeoutMs);
		if (next == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		boolean finished = from.isFinishing();
		for (ActivityController<?> screen : s_screens) {
			if (finished && screen.get() == from) {
				screen.pause();
			}
		}
		Activity opened = start(cls, next);
		if (finished) {
			end(from);
		}
		return opened;
	}

	/**
	 * Taps the view as a user does and returns the screen it opens, or null if none opens within 5 s (for a tap that
	 * opens no screen, performClick and settle spare the wait).
	 */
	public static Activity tap(Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		return follow(from, 5000);
	}

	/**
	 * Types the name and password into the login screen, taps its login button and returns the screen it opens once
	 * the server has answered (the screen it was opened for, or the one it came from).
	 */
	public static Activity logIn(Activity loginScreen, String name, String password) throws Exception {
		((EditText) loginScreen.findViewById(R.id.edtAccountNo)).setText(name);
		((EditText) loginScreen.findViewById(R.id.edtAccountPwd)).setText(password);
		return tap(loginScreen, R.id.btnLogin);
	}

	/** Hands the result the callee finished with to the caller's onActivityResult, as the system does. */
	public static void returnResult(Activity caller, Activity callee) {
		ShadowActivity finished = shadowOf(callee);
		shadowOf(caller).receiveResult(callee.getIntent(), finished.getResultCode(), finished.getResultIntent());
		end(callee);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, so that replies from the server are handled. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end || waiting(end)) {
			shadowOf(Looper.getMainLooper()).idle();
			drawAskedFrames();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		drawAskedFrames();
	}

	/**
	 * A frame asked for while the clock was held (SingTest) waits for the clock, and its barrier holds every message
	 * behind it: the clock moves on to it, then a frame at a time while messages wait and none is due later.
	 */
	public static void drawAskedFrames() {
		long waiting = ShadowChoreographer.getNextVsyncTimeNanos() - SystemClock.uptimeNanos();
		if (waiting > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(waiting));
		}
		while (!Looper.getMainLooper().getQueue().isIdle() && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
	}

	/** Runs the main looper until done holds (the server has answered and the reply is handled), or timeoutMs. */
	public static void settleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(20);
		}
	}

	/**
	 * True while the app still waits for the server, up to WAIT_MS past the end of a wait: a request of HttpComm or a
	 * picture of AsyncLoadImage is under way on one of its threads, or a picture pool has taken one up. On a busy
	 * machine the server answers later than the time a test allows.
	 */
	static boolean waiting(long end) {
		if (busy(end, HttpComm.class, AsyncLoadImage.class)) {
			return true;
		}
		// A picture pool's thread (AsyncLoadImage's, AsyncLoadThumb's) that is not waiting for a task is taking one up.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getName().startsWith("pool-")
					&& Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask"))) {
				return System.currentTimeMillis() <= end + WAIT_MS;
			}
		}
		return false;
	}

	/** True while one of the app's threads runs code of one of those classes (or their inner classes), up to WAIT_MS past end. */
	static boolean busy(long end, Class<?>... parts) {
		if (System.currentTimeMillis() > end + WAIT_MS) {
			return false;
		}
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				for (Class<?> part : parts) {
					if (frame.getClassName().startsWith(part.getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The text of the screen's view with that id. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the view with that id in a view tree, such as a row's. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts a user sees on the screen, one per line, in tree order. */
	public static String describe(Activity activity) {
		return describe(activity.getWindow().getDecorView());
	}

	/** The texts a user sees in a view tree, such as a popup's, one per line. */
	public static String describe(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				sb.append(text.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the screen into a PNG file (robolectric.properties sets the native graphics mode). */
	public static File savePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
