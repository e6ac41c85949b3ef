/*
 * Each test starts the app through AppDriver against the TestServer rule's server, drives the
 * login screen or one of its other paths (QQ and Renren sign-in, phone number, Sina registration),
 * and checks the outcome three ways: the screen that opens, the HomeModel held by Home, and the
 * values written to config.dat and weibo_info.dat, read back through config and weiboInfo. The
 * server's store can be changed with bind before startApp, so a third-party account is found bound
 * at login. insertSim sets the telephony shadow before the phone login reads it.
 */
package lorreren.kalaok.lutongnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.HomeModel;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import stubserver.Store;
import weibo.standin.StandInAccount;

/** The account jobs, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Before each test the rule prepares the device, starts the server on a free port with the
	 * data under stubs/server/data and points the app at it; it stops the server afterwards.
	 */
	@Rule
	public TestServer m_server = new TestServer();
	Context m_app;

	@Before
	public void getApplication() {
		// The application context gives the telephony service and the preference files the helpers
		// read.
		m_app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void nameAndPasswordLogInLoadThePlayerAndOpenMySpace() throws Exception {
		// Logged out, the my-space button on home leads to the login screen first.
		Activity login = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		Activity space = AppDriver.logIn(login, "bobby02", "bob123");
		assertEquals(MyspaceHomeActivity.class, space.getClass());
		HomeModel model = Home.getInstance().getHomeModel();
		assertEquals("u2", model.getUserId());
		assertEquals("u2", model.m_player_info.m_user_id);
		// The name is saved as typed but the password only as its MD5 hash, under the config.dat
		// keys an automatic login later reads.
		assertEquals("bobby02", config("login_name"));
		assertEquals(CommonTools.md5("bob123"), config("login_password"));
		assertTrue(AppDriver.describe(space).contains("大鹏"));
	}

	@Test
	public void shortNameOrPasswordIsRefusedBeforeAskingAndAWrongPasswordIsTold() throws Exception {
		Activity login = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		// eve05 has five characters, below the six the screen demands, so it is refused with an
		// alert before any request is sent.
		type(login, R.id.edtAccountNo, "eve05", "eve123");
		assertStays(login, R.id.btnLogin);
		assertEquals("登陆账号长度必须在6-16之间！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Now the name passes and the five-character password bob12 is refused the same way.
		type(login, R.id.edtAccountNo, "bobby02", "bob12");
		assertStays(login, R.id.btnLogin);
		assertEquals("登陆密码长度必须在6-16之间！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No toast so far shows neither short input reached the server, whose refusal comes as a
		// toast.
		assertNull(ShadowToast.getLatestToast());
		// Seven characters pass the length rule, so this time the server answers and refuses the
		// wrong password.
		type(login, R.id.edtAccountNo, "bobby02", "bob1234");
		assertStays(login, R.id.btnLogin);
		assertEquals("登录名或密码错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(Home.getInstance().getHomeModel().isLogin());
	}

	@Test
	public void qqSignInOfABoundAccountLogsStraightInAndKeepsAFreshToken() throws Exception {
		// The account the sign-in will return is fetched first so its uid can be bound to u4 under
		// qq_weibo before the app starts.
		Bundle account = StandInAccount.authorize(m_app, "qq");
		m_server.bind("qq_weibo", account.getString("uid"), "u4");
		Activity login = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		Activity authorize = AppDriver.tap(login, R.id.btnLoginType2);
		// The authorization screen's result is handed back to the login screen, which then logs in
		// as the bound user.
		AppDriver.returnResult(login, authorize);
		Activity space = AppDriver.follow(login, 5000);
		assertEquals(MyspaceHomeActivity.class, space.getClass());
		assertEquals("u4", Home.getInstance().getHomeModel().getUserId());
		assertEquals(account.getString("uid"), weiboInfo("qq_weibo_uid"));
		assertEquals(account.getString("access_token"), weiboInfo("qq_weibo_access_token"));
		// The expiry is compared with System.currentTimeMillis(), so it must be stored as a moment
		// in milliseconds lying ahead.
		assertTrue(Long.valueOf(weiboInfo("qq_weibo_expires_in")) > System.currentTimeMillis());
		assertEquals("qq_weibo", weiboInfo("last_login"));
	}

	@Test
	public void phoneLoginShowsTheSimsNumberAndLogsInAsItsOwner() throws Exception {
		// The server links this subscriber ID to 13800000003 and user u3, as the assertions below
		// show.
		insertSim("460001234567803");
		Activity login = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		// performClick, not AppDriver.tap: no new screen opens, the login screen shows its
		// confirmation layout instead.
		login.findViewById(R.id.btnLoginType4).performClick();
		AppDriver.settle(500);
		assertTrue(login.findViewById(R.id.layoutConfirmation).isShown());
		assertEquals("13800000003", ((TextView) login.findViewById(R.id.tvPhoneConfirmation)).getText().toString());
		Activity space = AppDriver.tap(login, R.id.btnPhoneLogin);
		assertEquals(MyspaceHomeActivity.class, space.getClass());
		assertEquals("u3", Home.getInstance().getHomeModel().getUserId());
		assertEquals("13800000003", weiboInfo("phone_number_uid"));
	}

	@Test
	public void phoneLoginWithoutASimOrWithAnUnknownOneOffersNoNumber() throws Exception {
		Activity login = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		login.findViewById(R.id.btnLoginType4).performClick();
		// Without insertSim no subscriber ID is set and the app only asks for a SIM card.
		assertEquals("请插入手机卡", ShadowToast.getTextOfLatestToast());
		// A subscriber ID the server does not know yields no number: the confirmation stays hidden
		// and its text empty.
		insertSim("460009999999999");
		login.findViewById(R.id.btnLoginType4).performClick();
		AppDriver.settle(500);
		assertFalse(login.findViewById(R.id.layoutConfirmation).isShown());
		assertEquals("", ((TextView) login.findViewById(R.id.tvPhoneConfirmation)).getText().toString());
	}

	@Test
	public void anUnboundSinaAccountRegistersANewUserBindsItAndLogsIn() throws Exception {
		insertSim("460001234567806");
		Activity login = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		Activity fill = AppDriver.tap(login, R.id.btnLoginType1);
		assertEquals(FillInfoActivity.class, fill.getClass());
		((EditText) fill.findViewById(R.id.edtNick)).setText("小新");
		// fresh has five characters and is refused on the screen, as on the login screen.
		type(fill, R.id.edtAccountName, "fresh", "fresh123");
		assertStays(fill, R.id.btnCompelete);
		assertEquals("登陆账号长度必须在6-16之间！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// alice01 is taken, so the server refuses the registration and the alert shows its code.
		type(fill, R.id.edtAccountName, "alice01", "fresh12"); // a name someone else has
		fill.findViewById(R.id.btnCompelete).performClick();
		// The registration is answered asynchronously, so the test settles until the alert shows
		// the refusal before asserting it.
		AppDriver.settleUntil(() -> "注册失败:2".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000);
		assertEquals("注册失败:2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(fill, R.id.edtAccountName, "fresh01", "fresh12");
		// The male button makes the stored sex m, checked below.
		fill.findViewById(R.id.btnMale).performClick();
		Activity space = AppDriver.tap(fill, R.id.btnCompelete);
		assertEquals(MyspaceHomeActivity.class, space.getClass());
		Store.User user = m_server.getStore().userByName("fresh01");
		assertEquals(CommonTools.md5("fresh12"), user.m_pwd);
		assertEquals("m", user.m_sex);
		assertTrue(AppDriver.describe(space).contains("小新"));
		// The Sina uid the app saved in weibo_info.dat must be bound on the server to the newly
		// created user.
		assertEquals(user.m_id, m_server.getStore().binding("sina_weibo", weiboInfo("sina_weibo_uid")).m_user_id);
		assertEquals(user.m_id, Home.getInstance().getHomeModel().m_player_info.m_user_id);
		assertEquals("fresh01", config("login_name"));
	}

	@Test
	public void logoutForgetsThePasswordAndTheNextStartStaysLoggedOut() throws Exception {
		// With alice01's login saved, the start logs in and the my-space button opens her space
		// directly.
		AppDriver.saveLogin("alice01", "alice123");
		Activity space = AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace);
		assertEquals(MyspaceHomeActivity.class, space.getClass());
		// Logout is tapped only once the user's head picture has been written to its file.
		AppDriver.settleUntil(() -> new File(HomeConstant.getHeadImagefilename()).exists(), 10000); // my picture shows
		Activity home = AppDriver.tap(space, R.id.btnLogout);
		assertEquals(HomeActivity.class, home.getClass());
		assertFalse(Home.getInstance().getHomeModel().isLogin());
		// Logout empties the saved password, so the startApp below has nothing to log in with and
		// home stays logged out.
		assertEquals("", config("login_password"));
		assertEquals(LoginActivity.class, AppDriver.tap(home, R.id.btnMySpace).getClass());
		AppDriver.startApp();
		assertFalse(Home.getInstance().getHomeModel().isLogin());
	}

	@Test
	public void shareSettingSignsInToRenrenAndShowsItBound() throws Exception {
		// The Renren account is bound to u1, alice01, so signing in to it later matches the
		// logged-in user.
		m_server.bind("renren_weibo", StandInAccount.authorize(m_app, "renren").getString("uid"), "u1");
		AppDriver.saveLogin("alice01", "alice123");
		Activity info = AppDriver.tap(AppDriver.tap(AppDriver.startApp(), R.id.btnMySpace), R.id.ivSpaceHome);
		AppDriver.settle(500);
		((ListView) info.findViewById(R.id.lvShow)).getChildAt(1).findViewById(R.id.tvComment).performClick();
		Activity person = AppDriver.tap(AppDriver.follow(info, 5000), R.id.ivWorksCommentBack);
		person.onBackPressed();
		Activity domain = AppDriver.follow(person, 5000);
		Activity share = AppDriver.tap(domain, R.id.btnPersonDomainShare);
		assertEquals("未绑定", ((TextView) share.findViewById(R.id.tvRenRneBundle)).getText().toString());
		// Tapping the Renren row signs in and returns to the domain screen; the player stays u1.
		domain = AppDriver.tap(share, R.id.layoutShareRenRen);
		assertEquals(PersonDomainActivity.class, domain.getClass());
		assertEquals("u1", Home.getInstance().getHomeModel().m_player_info.m_user_id);
		share = AppDriver.tap(domain, R.id.btnPersonDomainShare);
		// Only Renren turns bound; Sina, never signed in, stays unbound.
		assertEquals("已绑定", ((TextView) share.findViewById(R.id.tvRenRneBundle)).getText().toString());
		assertEquals("未绑定", ((TextView) share.findViewById(R.id.tvSinaBundle)).getText().toString());
	}

	/** Types a name and password into the login or the registration screen. */
	private static void type(Activity screen, int nameField, String name, String password) {
		((EditText) screen.findViewById(nameField)).setText(name);
		((EditText) screen.findViewById(R.id.edtAccountPwd)).setText(password);
	}

	/** Taps the button and checks that no other screen opens: a request would be answered well within the wait. */
	private static void assertStays(Activity screen, int button) throws Exception {
		// performClick runs the button's handler at once; a screen the handler opens only after a
		// server answer is caught by the wait.
		screen.findViewById(button).performClick();
		// 500 is passed as the bound on the wait for a next screen; a null result means the screen
		// stayed.
		assertNull(AppDriver.waitForNextScreen(screen, 500));
	}

	/**
	 * Sets the subscriber ID the phone login reads, with a fixed device ID alongside.
	 */
	private void insertSim(String imsi) {
		ShadowTelephonyManager sim = shadowOf((TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE));
		sim.setSubscriberId(imsi);
		sim.setDeviceId("861234050000017");
	}

	private String weiboInfo(String key) {
		// The empty default makes a missing key read as "", which the tests compare against.
		return CommonTools.readPreference(key, "", m_app, "weibo_info.dat");
	}

	private String config(String key) {
		return CommonTools.readPreference(key, "", m_app, "config.dat");
	}
}
