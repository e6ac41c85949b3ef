package lorreren.kalaok.lutongnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of CommonTools that logins, caches, downloads and lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void md5IsThirtyTwoLowerCaseHexDigits() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonTools.md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonTools.md5(""));
	}

	@Test
	public void preferencesAreKeptPerFile() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("none", CommonTools.readPreference("login_name", "none", context, "config.dat"));
		CommonTools.writePreference("login_name", "singer", context, "config.dat");
		assertEquals("singer", CommonTools.readPreference("login_name", "none", context, "config.dat"));
		assertEquals("none", CommonTools.readPreference("login_name", "none", context, "weibo_info.dat"));
		CommonTools.removePreference("login_name", context, "config.dat");
		assertEquals("none", CommonTools.readPreference("login_name", "none", context, "config.dat"));
	}

	@Test
	public void screenSizeIsHeightThenWidth() {
		assertArrayEquals(new int[] { 800, 480 }, CommonTools.getScreenDisplay(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void urlPartsSplitAtTheLastSlashAndDot() {
		String url = "http://127.0.0.1:80/mobile-api/files/music/song.ksc";
		assertEquals("song.ksc", CommonTools.getURLFilename(url));
		assertEquals(".ksc", CommonTools.getURLExtname(url));
		assertEquals("http://127.0.0.1:80/mobile-api/files/music", CommonTools.GetURLPath(url));
		assertEquals("", CommonTools.getURLExtname("http://127.0.0.1/files/logo"));
	}

	@Test
	public void timeStampsShowAsDateAndTime() {
		long now = System.currentTimeMillis();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)), CommonTools.dateFormat(String.valueOf(now)));
		assertEquals("昨天", CommonTools.dateFormat("昨天"));
	}

	@Test
	public void filesAreCopiedAndReadAsText() throws Exception {
		File src = folder.newFile("a.ksc");
		try (FileOutputStream out = new FileOutputStream(src)) {
			out.write("karaoke.add('00:01.000', '00:02.000', '歌词', '500,500');".getBytes("UTF-8"));
		}
		File dst = new File(folder.getRoot(), "b.ksc");
		CommonTools.copyFile(src.getPath(), dst.getPath());
		assertEquals(CommonTools.loadTextfile(src.getPath()), CommonTools.loadTextfile(dst.getPath()));
		assertNull(CommonTools.loadTextfile(new File(folder.getRoot(), "none.ksc").getPath()));
	}
}
