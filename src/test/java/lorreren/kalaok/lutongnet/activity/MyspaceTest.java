/*
 * Drives alice's my-space screens from the app's start and checks each one against the
 * TestServer's Store. It covers the hub and its buttons, head pictures from the gallery or camera
 * (moved, scaled, cut and uploaded), the pictures page, the info page with its works, profile
 * editing, achievements, K money, the person domain page and experience. openMySpace logs in and
 * waits for the hub's picture, and later steps read the Store after a settle so that the app's
 * requests have been answered. Picture checks go by colour: twoColours builds the inputs, shown
 * and headerColour read what the screen drew, uploaded decodes what the server stored, and
 * assertNear allows for JPEG's drift.
 */
package lorreren.kalaok.lutongnet.activity;

import static lorreren.kalaok.lutongnet.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.DevicePictures;
import lorreren.kalaok.lutongnet.DeviceSurfaceView;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeController;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.download.DownloadDatabase;
import lorreren.kalaok.lutongnet.model.PictureInfo;
import stubserver.Store;

/** The jobs of my space, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyspaceTest {

	/**
	 * A new TestServer for each test; Store changes made before a screen opens are what that
	 * screen's requests see.
	 */
	@Rule
	public TestServer m_server = new TestServer();

	@Test
	public void theHubShowsMyPictureAndNameAndItsButtonsOpenTheirScreens() throws Exception {
		MyspaceHomeActivity hub = openMySpace();
		assertTrue(AppDriver.describe(hub).contains("小雨滴\n"));
		// The hub's header background shows alice's seeded head picture, checked by its middle
		// pixel.
		assertEquals(0xffdc3c3c, headerColour(hub.findViewById(R.id.ivHeader)));
		hub.findViewById(R.id.ivHeader).performClick();
		// Tapping the header opens the picture popup, whose buttons the other tests use.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.layoutPopup).getVisibility());
		// The buttons and screens arrays pair by index. Each click only starts the next screen's
		// intent, so the hub stays in front for the next button.
		int[] buttons = {R.id.ivSpaceHome, R.id.ivSpaceAchievement, R.id.ivSpaceKMoney, R.id.ivSpaceAttention,
				R.id.ivSpaceFans, R.id.ivSpaceFind, R.id.btnMyDownload, R.id.btnSing, R.id.btnPersonDomainAddPicEdit};
		Class<?>[] screens = {MyspaceHomeInfoActivity.class, MyspaceAchievementActivty.class, MyspaceKMoneyActivity.class,
				MyspaceAttentionActivity.class, MyspaceFansActivity.class, FindFriendActivity.class,
				MyspaceDownloadListActivity.class, FindSingerActivity.class, PersonEditPicActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), AppDriver.waitForNextScreen(hub, 1000).getComponent().getClassName());
		}
	}

	@Test
	public void aHeadPictureFromTheGalleryIsMovedScaledCutAndUploadedAndOneFromTheCameraToo() throws Exception {
		// Pictures are appended to the Store's list, so this test's uploads land at index seeded
		// and then seeded + 1.
		int seeded = m_server.getStore().m_pictures.size();
		MyspaceHomeActivity hub = openMySpace();
		hub.findViewById(R.id.ivHeader).performClick();
		Activity photo = AppDriver.tap(hub, R.id.btnPersonDomainAddPicPhoto);
		// A 600 × 1000 picture, red in rows 0–499 and blue below them.
		DevicePictures.answerGallery(photo, twoColours(600, 1000, RED, BLUE));
		SurfaceView preview = photo.findViewById(R.id.svPreview);
		// At first the preview point (240, 450) falls in the red half.
		assertNear(RED, shown(preview, 240, 450));
		// Dragging up 300 px moves the picture up, so the same point now shows blue from the lower
		// half.
		drag(photo.findViewById(R.id.ivSetting), 300);
		assertNear(BLUE, shown(preview, 240, 450));
		photo.findViewById(R.id.btnScaleToSmall).performClick();
		// Once shrunk, the picture no longer reaches (240, 630), and the white backdrop shows
		// there.
		assertNear(WHITE, shown(preview, 240, 630));
		photo.findViewById(R.id.btnCut).performClick();
		// The settle lets the cut's sound be played before it is checked.
		AppDriver.settle(50);
		assertTrue(soundPlayed(R.raw.cut_sound));
		hub = (MyspaceHomeActivity) AppDriver.tap(photo, R.id.btnPersonAddPicPhotoUp);
		Bitmap cut = uploaded(seeded);
		// The cut upload is a 480 × 480 square: blue at the top and white at the bottom, the moved
		// and shrunk framing as it was cut.
		assertEquals(480, cut.getWidth());
		assertEquals(480, cut.getHeight());
		assertNear(BLUE, cut.getPixel(240, 5));
		assertNear(WHITE, cut.getPixel(240, 474));

		hub.findViewById(R.id.ivHeader).performClick();
		photo = AppDriver.tap(hub, R.id.btnPersonDomainAddPicCamera);
		DevicePictures.answerCamera(photo, twoColours(480, 800, GREEN, GREEN));
		hub = (MyspaceHomeActivity) AppDriver.tap(photo, R.id.btnPersonAddPicPhotoUp);
		// The camera upload, all green, is the next picture in the list.
		assertNear(GREEN, uploaded(seeded + 1).getPixel(240, 240));

		hub.findViewById(R.id.ivHeader).performClick();
		Activity pictures = AppDriver.tap(hub, R.id.btnPersonDomainAddPicEdit);
		AppDriver.settle(300);
		ViewFlipper flipper = pictures.findViewById(R.id.vfPersonEditPic);
		// Three head pictures: the one seeded for alice and the two uploads, with the camera one
		// last in the flipper.
		assertEquals(3, flipper.getChildCount());
		String camera = m_server.getStore().m_pictures.get(seeded + 1).m_file;
		assertTrue(((PictureInfo) flipper.getChildAt(2).getTag()).m_picture_url.endsWith("/" + camera));
	}

	@Test
	public void myPicturesPageAndOneBecomesMyHeadPictureAndAnotherIsDeleted() throws Exception {
		Store store = m_server.getStore();
		// A second head picture for alice that uses u3's picture file, so its colour differs from
		// her own.
		Store.Picture green = new Store.Picture();
		green.m_id = store.newId("p");
		green.m_user_id = "u1";
		green.m_type = "head";
		green.m_file = "pic/u3.png";
		store.m_pictures.add(green);
		MyspaceHomeActivity hub = openMySpace();
		hub.findViewById(R.id.ivHeader).performClick();
		Activity pictures = AppDriver.tap(hub, R.id.btnPersonDomainAddPicEdit);
		AppDriver.settle(300);
		ViewFlipper flipper = pictures.findViewById(R.id.vfPersonEditPic);
		assertEquals(2, flipper.getChildCount());
		// A right-to-left fling shows the next picture, child 1.
		fling(flipper);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(0xff28aa50, headerColour(flipper.getCurrentView()));

		// Setting it as the header changes alice's logo on the server at once; the hub's header
		// shows it after a settle.
		hub = (MyspaceHomeActivity) AppDriver.tap(pictures, R.id.ivPersonEditPicSetHeader);
		assertEquals("pic/u3.png", store.user("u1").m_logo);
		AppDriver.settle(300);
		assertEquals(0xff28aa50, headerColour(hub.findViewById(R.id.ivHeader)));

		hub.findViewById(R.id.ivHeader).performClick();
		pictures = AppDriver.tap(hub, R.id.btnPersonDomainAddPicEdit);
		AppDriver.settle(300);
		flipper = pictures.findViewById(R.id.vfPersonEditPic);
		// The id of the picture on show is taken before the delete, so the Store can be checked
		// for exactly that one.
		String shown = ((PictureInfo) flipper.getCurrentView().getTag()).m_picture_id;
		pictures.findViewById(R.id.ivPersonEditPicDelete).performClick();
		AppDriver.settle(300);
		assertEquals(1, flipper.getChildCount());
		// One head picture of alice's remains on the server, matching the single flipper child.
		assertEquals(1, store.m_pictures.stream().filter(p -> p.m_user_id.equals("u1") && p.m_type.equals("head")).count());
		assertTrue(store.m_pictures.stream().noneMatch(p -> p.m_id.equals(shown)));
	}

	@Test
	public void myInfoPageShowsMeMyEncouragementsAndMyWorksOneOfWhichPlaysAndOneIsDeleted() throws Exception {
		// Encouragements now total 1 cheer, 2 hugs and 3 kisses, which the three counters must
		// show.
		encourageMore();
		Activity info = AppDriver.tap(openMySpace(), R.id.ivSpaceHome);
		AppDriver.settle(500);
		String shown = AppDriver.describe(info);
		assertTrue(shown, shown.contains("小雨滴\n") && shown.contains("上海\n") && shown.contains("爱唱歌的女孩\n"));
		assertEquals("1", text(info, R.id.tvPersonInfoCheer));
		assertEquals("2", text(info, R.id.tvPersonInfoHag));
		assertEquals("3", text(info, R.id.tvPersonInfoKiss));
		ListView works = info.findViewById(R.id.lvShow);
		// One row stands above the six work rows, so work rows start at child 1.
		assertEquals(1 + 6, works.getAdapter().getCount());
		assertEquals("月光小路", text(works.getChildAt(1), R.id.tvWorksName));
		String counts = AppDriver.describe(works.getChildAt(1)); // each count beside its label: 1 applause, 1 kiss
		assertTrue(counts, counts.contains("掌声\n1\n拥抱\n0\n吻\n1\n"));

		// The trash icon on 月光小路 (w1) asks first; only the dialog's positive button deletes.
		works.getChildAt(1).findViewById(R.id.ivWorksTrash).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认删除该歌曲？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(300);
		assertEquals(null, m_server.getStore().m_works.get("w1"));
		assertEquals(6, m_server.getStore().worksOf("u1", true).size());
		// The list loses one work row, and 十月的街 moves up to child 1.
		assertEquals(1 + 5, works.getAdapter().getCount());
		assertEquals("十月的街", text(works.getChildAt(1), R.id.tvWorksName));

		// That row's info block opens the player for w5, the work now shown first.
		works.getChildAt(1).findViewById(R.id.layoutInfo).performClick();
		Intent play = AppDriver.waitForNextScreen(info, 1000);
		assertEquals(WorksPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("w5", play.getStringExtra("works_id"));
	}

	@Test
	public void myProfileEditIsSavedOnTheServerAndShownOnMyInfoPage() throws Exception {
		Activity info = AppDriver.tap(openMySpace(), R.id.ivSpaceHome);
		Activity edit = AppDriver.tap(info, R.id.btnEdit);
		// The edit screen's own field ids; editProfile works on any screen that has these four
		// fields.
		editProfile(edit, R.id.etNickname, R.id.etAddress, R.id.etLabel, R.id.etBirthday);
		edit.findViewById(R.id.btnSave).performClick();
		AppDriver.settle(300);
		// The server keeps the new nickname, the picked birthday as yyyy-MM-dd, the city and the
		// signature.
		assertEquals("小雨点|2000-01-05|杭州|每天唱一首", storedProfile());
		// Saving the profile leaves the logo as it was seeded.
		assertEquals("pic/u1.png", m_server.getStore().user("u1").m_logo);
		// The app's own user info takes the new nickname too, not only the server.
		assertEquals("小雨点", Home.getInstance().getHomeModel().getUserInfo().m_nick_name);

		// Back returns to the info page, which must reload to show the new values.
		edit.onBackPressed();
		info = AppDriver.follow(edit, 1000);
		AppDriver.settle(300);
		String shown = AppDriver.describe(info);
		assertTrue(shown, shown.contains("小雨点\n") && shown.contains("杭州\n") && shown.contains("每天唱一首\n"));
		Calendar today = Calendar.getInstance();
		// Years since 2000, less one while the birthday on day 5 is still ahead: days 1 to 4 of a
		// year fall before it. For example, on day 3 of a year 30 years after 2000, the age is 30
		// − 1 = 29.
		int age = today.get(Calendar.YEAR) - 2000 - (today.get(Calendar.DAY_OF_YEAR) < 5 ? 1 : 0);
		assertTrue(shown, shown.contains(age + " 岁"));
	}

	@Test
	public void myAchievementsComeFromMyWorksListensAndEncouragements() throws Exception {
		encourageMore();
		Activity achievements = AppDriver.tap(openMySpace(), R.id.ivSpaceAchievement);
		AppDriver.settle(300);
		// Each counter shows its label and its count on two lines.
		assertEquals("掌声\n1", text(achievements, R.id.tvEncourgeType1));
		assertEquals("拥抱\n2", text(achievements, R.id.tvEncourgeType2));
		assertEquals("吻\n3", text(achievements, R.id.tvEncourgeType3));
		ListView list = achievements.findViewById(R.id.lvShow);
		// One row for each achievement the Store computes for alice.
		assertEquals(m_server.getStore().achievements("u1").size(), list.getAdapter().getCount());
		// The date of w9, alice's fifth work, formatted in the default time zone; it dates the
		// five-works achievement.
		String fifthWork = new SimpleDateFormat("yyyy-MM-dd").format(new Date(m_server.getStore().m_works.get("w9").m_time));
		String shown = AppDriver.describe(achievements);
		assertTrue(shown, shown.contains(fifthWork + " 勤奋歌手：发布了5个作品\n") && shown.contains(" 掌声响起：收到第一次鼓励\n"));
	}

	@Test
	public void myKMoneyIsTheBalanceOfMyPlayerInfo() throws Exception {
		encourageMore();
		Activity kMoney = AppDriver.tap(openMySpace(), R.id.ivSpaceKMoney);
		// Read with no settle, so the balance is already in the app's player info once login is
		// done.
		assertEquals(m_server.getStore().figures("u1").get("k_money") + "", text(kMoney, R.id.tvMySpaceKMoneyValue));
	}

	@Test
	public void thePersonDomainPageEditsMyProfileAndShowsMyPicturesCountersAndDownloads() throws Exception {
		// The download URLs point at the TestServer's own port.
		String files = "http://127.0.0.1:" + m_server.getPort() + "/mobile-api/files/song/";
		// One download row in the app's database, counted as the page's download number: the
		// trailing 1 below.
		new DownloadDatabase(RuntimeEnvironment.getApplication()).insertDownload("S0002", "星星的歌", "林小雨",
				files + "S0002_ori.mp3", files + "S0002_acc.mp3", files + "S0002.ksc");
		Activity domain = openPersonDomain();
		Store store = m_server.getStore();
		HashMap<String, Integer> figures = store.figures("u1");
		// All seven values are joined with | in one assert, so a failure shows every field at
		// once.
		assertEquals(store.exp(figures) + "|" + figures.get("k_money") + "|" + figures.get("follows") + "|" + figures.get("fans")
				+ "|" + store.achievements("u1").size() + "|" + figures.get("works") + "|1",
				text(domain, R.id.tvPersonDomainExp) + "|" + text(domain, R.id.tvPersonDomainKB) + "|"
				+ text(domain, R.id.tvPersonDomainAttention) + "|" + text(domain, R.id.tvPersonDomainFans) + "|"
				+ text(domain, R.id.tvPersonDomainAchievementNumber) + "|" + text(domain, R.id.tvPersonDomainWorksNumber) + "|"
				+ text(domain, R.id.tvPersonDomainDownloadNumber));
		ViewGroup gallery = domain.findViewById(R.id.layoutPersonDomainGallery);
		// Alice's one head picture makes one tile, and the gallery has one more child besides it.
		assertEquals(1 + 1, gallery.getChildCount());
		ImageView picture = gallery.getChildAt(0).findViewById(R.id.ivPersonDomainItemImage);
		Bitmap tile = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// The tile shows the same picture as the hub's header, by the colour of its middle pixel.
		assertEquals(0xffdc3c3c, tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2));

		// The domain page has its own field ids; its birthday field opens the date picker like the
		// edit screen's does.
		editProfile(domain, R.id.edtPersonDomainNickname, R.id.edtPersonDomainAddress, R.id.edtPersonDomainLabel,
				R.id.tvPersonDomainBirthday);
		// This button saves to the server, and the Store is read after the settle.
		domain.findViewById(R.id.ivPersonDomainModifyInfo).performClick();
		AppDriver.settle(300);
		assertEquals("小雨点|2000-01-05|杭州|每天唱一首", storedProfile());
		assertEquals("小雨点", text(domain, R.id.tvPersonDomainAuthorName));
	}

	@Test
	public void myExperienceIsTheValueOfMyPlayerInfo() throws Exception {
		Activity experience = AppDriver.tap(openPersonDomain(), R.id.layoutPersonDomainEXPInfo);
		// The shown experience is the Store's exp, computed from alice's figures.
		assertEquals(m_server.getStore().exp(m_server.getStore().figures("u1")) + "", text(experience, R.id.tvMySpaceEXPValue));
	}

	/**
	 * The personal domain page, as the app reaches it: my info page → the comments of my newest work, whose way back
	 * names the person page → back: the person page, with no person saved for it → back: its fallback.
	 */
	Activity openPersonDomain() throws Exception {
		Activity info = AppDriver.tap(openMySpace(), R.id.ivSpaceHome);
		// After this settle, child 1 of the list is the first work row, whose comment link opens
		// the comments screen.
		AppDriver.settle(500);
		((ListView) info.findViewById(R.id.lvShow)).getChildAt(1).findViewById(R.id.tvComment).performClick();
		Activity comments = AppDriver.follow(info, 1000);
		comments.onBackPressed();
		Activity person = AppDriver.follow(comments, 1000);
		assertEquals(MyspacePersonInfoActivity.class, person.getClass());
		person.onBackPressed();
		Activity domain = AppDriver.follow(person, 1000);
		// The domain page loads its figures and gallery during this settle.
		AppDriver.settle(500);
		return domain;
	}

	/** Types a new nickname, city and signature into the screen's fields and picks 2000-01-05 as the birthday. */
	static void editProfile(Activity screen, int nickname, int city, int signature, int birthday) throws Exception {
		((EditText) screen.findViewById(nickname)).setText("小雨点");
		((EditText) screen.findViewById(city)).setText("杭州");
		((EditText) screen.findViewById(signature)).setText("每天唱一首");
		// The birthday field opens a DatePickerDialog, which is taken as the latest dialog shown.
		screen.findViewById(birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so this picks January 5, 2000, as storedProfile expects.
		picker.updateDate(2000, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(0);
	}

	/** What the server keeps of my profile: nickname|birthday|city|signature. */
	String storedProfile() {
		Store.User me = m_server.getStore().user("u1");
		// The fields are joined by | in the order that the assertions spell out.
		return me.m_nick + "|" + me.m_birth + "|" + me.m_city + "|" + me.m_sign;
	}

	/** More encouragements on alice's 雨后彩虹 (w9): her works then have 1 cheer, 2 hugs and 3 kisses. */
	void encourageMore() {
		Store.Work work = m_server.getStore().m_works.get("w9");
		// Each pair is a giver and an encouragement type. One type 2 and two type 3 raise the
		// totals from 1/1/1 to 1/2/3, so type 2 counts as a hug and type 3 as a kiss.
		String[][] given = {{"u2", "2"}, {"u2", "3"}, {"u4", "3"}};
		for (String[] one : given) {
			Store.Encourage encourage = new Store.Encourage();
			encourage.m_user_id = one[0];
			encourage.m_type = Integer.parseInt(one[1]);
			work.m_encourages.add(encourage);
		}
	}

	/** Flings a finger from right to left across the view. */
	static void fling(View view) {
		long now = SystemClock.uptimeMillis();
		// Down at x 400, moving to 300 and then 200, and up at 100, all at y 200 within 30 ms: a
		// 300 px leftward fling.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/**
	 * Test colours; the uploaded ones are compared with assertNear, since the stored pictures may
	 * be JPEG-compressed.
	 */
	static final int RED = 0xffe02020, BLUE = 0xff2020e0, GREEN = 0xff20c040, WHITE = 0xffffffff;

	/** A picture of two colours, the top half one, the bottom half the other. */
	static Bitmap twoColours(int width, int height, int top, int bottom) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The whole picture is filled with the bottom colour first, then the top rectangle is
		// painted over rows 0 to height/2 − 1; for a height of 1000, that is rows 0–499.
		picture.eraseColor(bottom);
		new Canvas(picture).drawRect(0, 0, width, height / 2, paint(top));
		return picture;
	}

	static Paint paint(int colour) {
		Paint paint = new Paint();
		paint.setColor(colour);
		return paint;
	}

	/** Drags a finger up the view by dy pixels. */
	static void drag(View view, int dy) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
		// From (240, 400) the finger goes up to 400 − dy/2 and then to 400 − dy, 50 ms apart, and
		// is released there. For dy = 300, that is y 250 and then y 100.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 240, 400 - dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 240, 400 - dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 240, 400 - dy, 0));
	}

	/** The colour the surface shows at x, y. */
	static int shown(SurfaceView surface, int x, int y) {
		// DeviceSurfaceView is the surface's shadow, and its last posted bitmap is what the
		// surface drew.
		return ((DeviceSurfaceView) Shadow.extract(surface)).getPostedBitmap().getPixel(x, y);
	}

	/** The picture the server keeps at that index of its list: one of my head pictures, as it was uploaded. */
	Bitmap uploaded(int index) throws Exception {
		// Checks that the picture at that index is alice's head picture before decoding the stored
		// file.
		Store.Picture picture = m_server.getStore().m_pictures.get(index);
		assertEquals("u1", picture.m_user_id);
		assertEquals("head", picture.m_type);
		return BitmapFactory.decodeFile(m_server.getStore().file(picture.m_file).getPath());
	}

	static boolean soundPlayed(int resId) throws Exception {
		// m_soundPool is private to HomeController and is read by reflection; its Robolectric
		// shadow records which resource ids were played.
		Field pool = HomeController.class.getDeclaredField("m_soundPool");
		pool.setAccessible(true);
		return ((ShadowSoundPool) Shadow.extract(pool.get(Home.getInstance().getHomeController()))).wasResourcePlayed(resId);
	}

	/** Colours the same but for what JPEG changes. */
	static void assertNear(int expected, int actual) {
		// Compares the blue, green and red bytes (shifts 0, 8 and 16) but not alpha, each within
		// 23. For example, 0xffe02020 against 0xffd82a1c differs by 8, 10 and 4, so it passes. A
		// failure message shows the actual colour in hex.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 24);
		}
	}

	/** Home → 我的空间 → login as alice: the hub once its picture has come. */
	MyspaceHomeActivity openMySpace() throws Exception {
		Activity home = AppDriver.startApp();
		Activity login = AppDriver.tap(home, R.id.btnMySpace);
		MyspaceHomeActivity hub = (MyspaceHomeActivity) AppDriver.logIn(login, "alice01", "alice123");
		// The settle lets the hub's head picture arrive, which headerColour reads.
		AppDriver.settle(300);
		return hub;
	}

	/** The colour in the middle of the picture a view shows as its background. */
	static int headerColour(View view) {
		// The background must be a BitmapDrawable or the cast throws; only its middle pixel is
		// compared.
		Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
