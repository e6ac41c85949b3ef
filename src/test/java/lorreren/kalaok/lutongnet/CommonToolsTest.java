/*
 * Checks the order of the screen size array and how URLs split into name, extension and path.
 */
package lorreren.kalaok.lutongnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of CommonTools that screens and downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

	@Test
	public void screenSizeIsHeightThenWidth() {
		// The array is read as { height, width }, so 800 is the height.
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
}
