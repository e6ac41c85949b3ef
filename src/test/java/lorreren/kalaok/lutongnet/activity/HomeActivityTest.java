/*
 * Checks the home screen's jobs from the app's start: hot works and the news line opening the
 * player, optional and forced updates, update failures and the feedback popup. The last test
 * checks that confirming exit stops the download service and ends the process. Update tests go
 * through assertInstallerOpens, which waits for the installer intent the finished download starts.
 * A failed update must leave m_dialogProgress null. The feedback tests read the TestServer store,
 * and Robolectric shadows stand in for storage, dialogs, toasts and the process.
 */
package lorreren.kalaok.lutongnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.download.MusicDownloadService;
import lorreren.kalaok.lutongnet.model.HotWorksInfo;
import lorreren.kalaok.lutongnet.model.MessageInfo;
import stubserver.Store;

/** The jobs of the home screen, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void hotWorksFillThePagesOfTwoAndThreeAndATapPlaysTheWork() throws Exception {
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		AppDriver.settle(500);
		// Each flipper holds three pages of hot work tiles.
		assertEquals(3, home.vf_1.getChildCount());
		assertEquals(3, home.vf_2.getChildCount());
		View tile = home.findViewById(R.id.image_vf1_1);
		// The tile's tag is the HotWorksInfo it shows, and the played works_id must match it.
		HotWorksInfo work = (HotWorksInfo) tile.getTag();
		assertTrue(AppDriver.describe(home).contains(work.m_author_nick_name + "\n"));
		tile.performClick();
		// waitForNextScreen gives the intent of the next started screen, or null if none starts
		// within the time given.
		Intent play = AppDriver.waitForNextScreen(home, 1000);
		assertEquals(WorksPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(work.m_works_id, play.getStringExtra("works_id"));
	}

	@Test
	public void newsLineShowsTheNewestMessageAndOpensItsTarget() throws Exception {
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		AppDriver.settle(500);
		// Entry 0 of mCurrentMessages is the newest message, the one the news line shows.
		MessageInfo newest = home.mCurrentMessages.get(0);
		assertEquals(newest.m_msg, ((TextView) home.findViewById(R.id.tvAdv)).getText().toString());
		assertEquals("works", newest.m_type);
		home.findViewById(R.id.layoutTopText).performClick();
		Intent target = AppDriver.waitForNextScreen(home, 1000);
		assertEquals(WorksPlayActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(newest.m_param, target.getStringExtra("works_id"));
	}

	@Test
	public void anOptionalUpdateListsWhatIsNewAndDownloadsToTheInstaller() throws Exception {
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		// The server offers an update, so the question dialog is up as soon as the app starts,
		// with no tap.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = (ListView) shadowOf(dialog).getView();
		assertEquals(3, items.getAdapter().getCount());
		assertEquals("1、新增按歌手拼音查找", items.getAdapter().getItem(0));
		// The positive button accepts the update and starts the download.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstallerOpens(home);
	}

	@Test
	public void aForcedUpdateDownloadsWithoutAsking() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With the installed version lowered to 0.9, the app treats the update as forced: a
		// ProgressDialog appears instead of the question.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
		assertInstallerOpens(home);
	}

	@Test
	public void anUpdateWithoutRoomOnStorageEndsWithTheHintAndNoProgressLeftUp() throws Exception {
		// Leaves the external storage only 10 free blocks, far less room than the update needs.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(300);
		assertEquals("您的SD卡剩余数量小于10M,某些功能将无法使用，请及时清理...",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(home.m_dialogProgress);
		// A null intent within 300 ms shows that no installer was started.
		assertNull(AppDriver.waitForNextScreen(home, 300));
	}

	/** The card goes between the start of the update (room checked) and its download thread's run. */
	@Test
	public void anUpdateWhoseStorageGoesBeforeItsDownloadShowsTheStateAndFails() throws Exception {
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		// The progress dialog is shown first, so the failure path has a dialog to dismiss and
		// clear.
		home.showProgress();
		// The download thread is built here, so the storage state can change after the room check
		// and before the thread runs.
		AppFileDownUtils download = new AppFileDownUtils(home, home.handler, home.version_url, "mobile.zip");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		download.start();
		// join waits for the thread to end; the settle after it lets the main looper deliver what
		// the thread posted to home.handler.
		download.join();
		AppDriver.settle(100);
		// The toast shows the storage state the download found.
		assertEquals(Environment.MEDIA_UNMOUNTED, ShadowToast.getTextOfLatestToast());
		assertEquals("更新失败,请退出重试...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(home.m_dialogProgress);
	}

	private static void assertInstallerOpens(HomeActivity home) throws Exception {
		// The download gets up to 10 s before the installer intent must appear.
		Intent install = AppDriver.waitForNextScreen(home, 10000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The path in the intent must point at a file the download actually wrote.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void answersToMyFeedbackAppearAndALongEnoughQuestionIsSent() throws Exception {
		AppDriver.saveLogin("alice01", "alice123");
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		AppDriver.settle(500);
		// With a saved login, the popup shows the answers to the user's earlier feedback once the
		// server has replied.
		View answers = home.m_popSpecalWindow.getContentView();
		String shown = AppDriver.describe(answers);
		assertTrue(shown, shown.contains("Question: ") && shown.contains("Answer: "));

		answers.findViewById(R.id.ib_more_question).performClick();
		// The popup's content view changes to the form, so it is read again after the tap.
		View form = home.m_popSpecalWindow.getContentView();
		int stored = m_server.getStore().m_suggestions.size();
		((EditText) form.findViewById(R.id.et_more_suggestion)).setText("太短的问题");
		form.findViewById(R.id.ivSuggestion).performClick();
		// The refusal appears during the click itself, with no settle, and no send follows it.
		assertEquals("输入内容信息不足二十字,请详细描述您所遇到的问题!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		String question = "录完歌以后点上传一直在处理录音，等了很久也没有反应，怎么办？";
		((EditText) form.findViewById(R.id.et_more_suggestion)).setText(question);
		form.findViewById(R.id.ivSuggestion).performClick();
		AppDriver.settle(500);
		// Exactly one suggestion is added: the long one, at index stored.
		assertEquals(stored + 1, m_server.getStore().m_suggestions.size());
		Store.Suggestion sent = m_server.getStore().m_suggestions.get(stored);
		assertEquals("u1", sent.m_user_id);
		assertEquals(question, sent.m_content);
	}

	@Test
	public void backAsksToConfirmThenStopsTheDownloadsAndEndsTheProcess() throws Exception {
		HomeActivity home = (HomeActivity) AppDriver.startApp();
		home.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您将要退出卡拉OK?", shadowOf(confirm).getMessage());
		SecurityManager before = System.getSecurityManager();
		// This manager turns System.exit into a SecurityException carrying the status, and its
		// empty checkPermission allows everything else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		String exit = null;
		try {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs what the click posted, up to the exit call.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Restored in finally, so the rest of the run is not left with this manager.
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		Intent stopped = shadowOf(home).getNextStoppedService();
		assertEquals(MusicDownloadService.class.getName(), stopped.getComponent().getClassName());
		// Besides exiting with status 0, the app must have stopped MusicDownloadService and killed
		// its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
