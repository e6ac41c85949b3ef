package lorreren.kalaok.lutongnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;

/**
 * Runs the app in Robolectric as a user would: prepares the device, points the app at a server on this
 * machine, starts screens and follows the screens they open, and tells what a screen shows.
 */
public class AppDriver {

	/** Mounted storage, as a phone with an SD card has. */
	public static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Points the app at 127.0.0.1:port before its first request. */
	public static void pointAt(int port) throws Exception {
		KalaOKProtocol.SERVER_HOST = "127.0.0.1:" + port + "/mobile-api";
		Field urls = KalaOKProtocol.class.getDeclaredField("m_hashCommandURL");
		urls.setAccessible(true);
		urls.set(null, null);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the activity starts another screen, or null after timeoutMs. */
	public static Intent waitForNextScreen(Activity from, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null || System.currentTimeMillis() > end) {
				return next;
			}
			Thread.sleep(20);
		}
	}

	/** Opens the screen that the activity started, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from, long timeoutMs) throws Exception {
		Intent next = waitForNextScreen(from, timeoutMs);
		if (next == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(cls, next);
	}

	/** Runs the main looper for a while, so that replies from the server are handled. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a user sees on the screen, one per line, in tree order. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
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

	/** Draws the screen into a PNG file (needs @GraphicsMode(NATIVE)). */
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
