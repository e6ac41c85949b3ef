/*
 * Drives the record screen for 月光小路 from the app's start and checks singing and publishing. It
 * covers the accompaniment and lyric strip, the frequency bars and scores against the microphone
 * level, pausing, the original-song popup, recording again, returning to the app, finishing into
 * the score screen and its MP3 conversion, listening, background pictures, uploading and sharing.
 * Time moves only on Robolectric's main-looper clock, advanced by sing, singUntil and heldUntil,
 * while DeviceMicrophone.setLevel sets how loud the user sings. Recording is checked by the WAV
 * file's length: a 44-byte header plus WAV_SECOND bytes for each second the accompaniment moved
 * on, as assertRecordedSince computes. recordScreen, finishedRecording and uploadScreen build on
 * one another to reach each later screen.
 */
package lorreren.kalaok.lutongnet.activity;

import static lorreren.kalaok.lutongnet.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lorreren.kalaok.lutongnet.AppDriver;
import lorreren.kalaok.lutongnet.AudioPlayerService;
import lorreren.kalaok.lutongnet.AutoTransformService;
import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.DeviceMicrophone;
import lorreren.kalaok.lutongnet.DevicePictures;
import lorreren.kalaok.lutongnet.DeviceSurfaceView;
import lorreren.kalaok.lutongnet.Home;
import lorreren.kalaok.lutongnet.HomeConstant;
import lorreren.kalaok.lutongnet.MusicPlayer;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.TestServer;
import lorreren.kalaok.lutongnet.WeiboShare;
import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;
import stubserver.Store;
import weibo.standin.StandInAccount;

/** Singing over a downloaded accompaniment and publishing the recording, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SingTest {

	/** The colours of the lyrics' sung part and of a bar sung loudly (R.drawable.lvshen). */
	static final int SUNG = Color.rgb(0, 192, 255);
	static final int LOUD_BAR = Color.rgb(0x43, 0xa0, 0x47);
	/** Bytes of WAV a second of the microphone's 22050 Hz 16-bit mono gives. */
	static final int WAV_SECOND = 44100;

	@Rule
	public TestServer m_server = new TestServer();

	@Before
	public void silence() {
		// Each test starts silent. The level is set through a static call, so otherwise one test's
		// level would still be in force in the next.
		DeviceMicrophone.setLevel(0);
	}

	@Test
	public void theAccompanimentPlaysWithTheLyricsLitAsSungTheBarsAndAScoreThatFollowsTheVoice() throws Exception {
		WorksRecordActivity record = recordScreen();
		MusicPlayer accompaniment = record.m_playerSingle;
		assertTrue(accompaniment.isPlaying());
		// m_uri is read by reflection: the accompaniment plays from the locally downloaded file.
		assertEquals(SongsTest.music("S0001_acc.mp3"), new File((String) ReflectionHelpers.getField(accompaniment, "m_uri")));

		singUntil(record, 14300, 0); // the third line, 13.3 s to 15.3 s, half sung: the lines before it scored silent
		// Halfway through the line, the strip holds both pixels in the sung colour and white
		// unsung ones.
		assertTrue(pixels(words(record), SUNG) > 0);
		assertTrue(pixels(words(record), Color.WHITE) > 0);
		singUntil(record, 16300, 0); // past its end: the silence is scored, the next lines wait
		// Silent lines score 0 and leave the total at 0; no lyric is lit and no bar is loud.
		assertEquals("0", text(record, R.id.tvWordScoreValue));
		assertEquals("0", text(record, R.id.tvTotalScoreValue));
		assertEquals(0, pixels(words(record), SUNG));
		assertEquals(0, pixels(bars(record), LOUD_BAR));

		int sum = 0; // sung at a level whose line scores stay under the loud lines' random ones
		// Seconds 17 to 29, each step singing at level 9400 up to that accompaniment time.
		for (int second = 17; second <= 29; second++) {
			singUntil(record, second * 1000, 9400);
			if (second == 23 || second == 29) { // the fourth line scored as it ends (22.3 s), the fifth as it does (28.1 s)
				int word = Integer.parseInt(text(record, R.id.tvWordScoreValue));
				assertTrue(word > 0);
				sum += word;
			}
		}
		// The total is the sum of the two scored lines, since the earlier lines scored 0.
		assertEquals(sum, Integer.parseInt(text(record, R.id.tvTotalScoreValue)));
		singUntil(record, 30000, 20000); // out loud
		assertTrue(pixels(bars(record), LOUD_BAR) > 0);
		// Counted from the start: 44 header bytes plus 44100 bytes for each second of
		// accompaniment time.
		assertRecordedSince(record, 44, 0);

		// Pausing stops both the accompaniment and the recording: over 3 s of clock, neither the
		// position nor the WAV length moves.
		record.findViewById(R.id.btnStartOrPause).performClick();
		int position = accompaniment.getCurrentTime();
		long recorded = wav().length();
		sing(3000, 20000);
		assertFalse(accompaniment.isPlaying());
		assertEquals(position, accompaniment.getCurrentTime());
		assertEquals(recorded, wav().length());
		// Once resumed, both go on from where they stopped, so growth is counted from position and
		// recorded.
		record.findViewById(R.id.btnStartOrPause).performClick();
		sing(2000, 20000);
		assertTrue(accompaniment.isPlaying());
		assertRecordedSince(record, recorded, position);
	}

	@Test
	public void theOriginalPlaysWhileTheRecorderRestsAndTheAccompanimentGoesOnWhereItStopped() throws Exception {
		WorksRecordActivity record = recordScreen();
		singUntil(record, 5000, 20000);
		long recorded = wav().length();
		// The original button stops the accompaniment and opens the popup that plays the original
		// song.
		record.findViewById(R.id.btnOrginal).performClick();
		int stopped = record.m_playerSingle.getCurrentTime();
		assertFalse(record.m_playerSingle.isPlaying());
		View popup = record.m_popSpecalWindow.getContentView();
		// Waits for the popup's timer to fill in the duration, whose total is 01:15.
		heldUntil(() -> text(popup, R.id.tvRecordDurationInfo).endsWith("/01:15"));
		assertTrue(record.m_popSpecalWindow.isShowing());
		assertEquals("月光小路-林小雨", text(popup, R.id.tvRecordTotalInfo));
		// The elapsed time shown is under ten seconds.
		assertTrue(text(popup, R.id.tvRecordDurationInfo).matches("00:0\\d/01:15"));
		MusicPlayer original = record.m_playerStereo;
		assertTrue(original.isPlaying());
		String uri = ReflectionHelpers.getField(original, "m_uri");
		// The original streams over HTTP from the TestServer, at the address passed in the
		// screen's stereo_filename extra.
		assertEquals(record.getIntent().getStringExtra("stereo_filename"), uri);
		assertTrue(uri, uri.startsWith("http://127.0.0.1:" + m_server.getPort() + "/") && uri.endsWith("/song/S0001_ori.mp3"));

		int heard = original.getCurrentTime();
		sing(4000, 20000);
		// The original moves on with the clock while the accompaniment's position and the WAV
		// length stay put.
		assertTrue(original.getCurrentTime() >= heard + 4000);
		assertEquals(stopped, record.m_playerSingle.getCurrentTime());
		assertEquals(recorded, wav().length());

		// Back to recording: the popup closes, the original stops and the accompaniment resumes
		// from the position where it stopped.
		popup.findViewById(R.id.btnRecordToRecord).performClick();
		assertFalse(record.m_popSpecalWindow.isShowing());
		assertFalse(original.isPlaying());
		assertTrue(record.m_playerSingle.isPlaying());
		assertEquals(stopped, record.m_playerSingle.getCurrentTime());
		heldUntil(() -> !(boolean) ReflectionHelpers.getField(record.m_wave_record, "ispause")); // the screen's second timer
		sing(2000, 20000);
		// The recording grows from where it left off, at stopped.
		assertRecordedSince(record, recorded, stopped);
	}

	@Test
	public void afterTheOriginalIsOpenedWhilePausedRecordingAgainGoesOnWithTheAccompanimentsTimeAndButton() throws Exception {
		WorksRecordActivity record = recordScreen();
		singUntil(record, 5000, 20000);
		// Paused first, then the original is opened and closed; the accompaniment must still play
		// afterwards.
		record.findViewById(R.id.btnStartOrPause).performClick();
		record.findViewById(R.id.btnOrginal).performClick();
		record.m_popSpecalWindow.getContentView().findViewById(R.id.btnRecordToRecord).performClick();
		assertTrue(record.m_playerSingle.isPlaying());
		singUntil(record, 7000, 20000);
		// Waits for the time label's tick to reach 7 s before checking the whole label.
		heldUntil(() -> text(record, R.id.tvTimeValue).startsWith("00:07/"));
		assertEquals("00:07/01:15", text(record, R.id.tvTimeValue));
		// The pause button now toggles the playing accompaniment: first pause, then play.
		record.findViewById(R.id.btnStartOrPause).performClick();
		assertFalse(record.m_playerSingle.isPlaying());
		record.findViewById(R.id.btnStartOrPause).performClick();
		assertTrue(record.m_playerSingle.isPlaying());
	}

	@Test
	public void afterLeavingTheAppAndComingBackTheSongStartsOverWithItsLyricsAndANewRecording() throws Exception {
		WorksRecordActivity record = recordScreen();
		singUntil(record, 5000, 20000);
		AppDriver.leaveAndComeBack(record);
		AppDriver.settle(200);
		// After coming back the accompaniment plays again from the start, so 14.3 s once more
		// reaches the half-sung third line.
		assertTrue(record.m_playerSingle != null && record.m_playerSingle.isPlaying());
		singUntil(record, 14300, 0);
		assertTrue(pixels(words(record), SUNG) > 0);
		// The WAV restarts too, at its 44-byte header from position 0.
		assertRecordedSince(record, 44, 0);
	}

	@Test
	public void finishingUnderAMinuteIsRefusedThenTheScoreShowsWhileTheRecordingBecomesAnMp3() throws Exception {
		WorksRecordActivity record = recordScreen();
		singUntil(record, 30000, 20000);
		// At 30 s, 完成 is refused with a dialog and no screen starts.
		record.findViewById(R.id.btnFinish).performClick();
		AppDriver.settle(100);
		assertEquals("录制时间不足一分钟将不能上传!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(record).getNextStartedActivity());

		// 61 s passes the one-minute rule.
		singUntil(record, 61000, 20000);
		int score = Integer.parseInt(text(record, R.id.tvTotalScoreValue));
		Activity complete = finish(record);
		assertEquals("月光小路 / 林小雨", text(complete, R.id.textWorksInfo));
		// The score screen shows the record screen's total followed by 分.
		assertEquals(score + " 分", text(complete, R.id.textWorkScore));
		assertTrue(score < 1000);
		// Under 1000 points the score icon is R.drawable.bad, checked by the resource its
		// background was made from.
		assertEquals(R.drawable.bad, shadowOf(complete.findViewById(R.id.ivWorksScore).getBackground()).getCreatedFromResId());

		// The conversion runs in AutoTransformService; percent reaches 100 when it ends, and the
		// test waits up to 10 s for that.
		assertTrue(SongsTest.waitFor(() -> AutoTransformService.percent == 100, 10000));
		byte[] mp3 = Files.readAllBytes(mp3().toPath());
		// An MP3 frame starts with 11 set sync bits: all of byte 0 and the top three bits of byte
		// 1.
		assertTrue((mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
		// The MP3 lasts as long as the WAV's audio, (length − 44) × 1000 / 44100 ms, within 200
		// ms. For example, 61 s of sound is 2,690,100 bytes after the header, which gives 61000
		// ms.
		assertEquals((wav().length() - 44) * 1000 / WAV_SECOND, durationMs(mp3()), 200);
	}

	@Test
	public void recordingAgainStartsTheSongAndANewRecordingOverOnTheRecordScreenAndFromTheScoreScreen() throws Exception {
		WorksRecordActivity record = recordScreen();
		singUntil(record, 10000, 20000);
		// Record again cuts the WAV back to its header and sets the accompaniment back to 0.
		record.findViewById(R.id.btnRecordAgain).performClick();
		assertEquals(44, wav().length());
		assertTrue(record.m_playerSingle.isPlaying());
		assertEquals(0, record.m_playerSingle.getCurrentTime());
		sing(2000, 20000);
		assertRecordedSince(record, 44, 0);

		singUntil(record, 61000, 20000);
		Activity complete = finish(record);
		assertTrue(SongsTest.waitFor(() -> AutoTransformService.percent == 100, 10000));
		// From the score screen, record again opens a fresh record screen for the same song.
		record = (WorksRecordActivity) AppDriver.tap(complete, R.id.layoutRecordAgain);
		assertEquals("月光小路/林小雨", text(record, R.id.tvSongInfo));
		sing(2000, 20000);
		assertTrue(record.m_playerSingle.isPlaying());
		assertRecordedSince(record, 44, 0); // the song and the recording both from the beginning
	}

	@Test
	public void myBackgroundsShowWhileISingAndOneAddedFromTheGalleryJoinsThem() throws Exception {
		// A saved login lets the record screen load alice's background pictures.
		AppDriver.saveLogin("alice01", "alice123");
		WorksRecordActivity record = recordScreen();
		AppDriver.settle(300);
		ViewFlipper flipper = record.findViewById(R.id.vfImage);
		assertEquals(1, flipper.getChildCount());
		// The one background shown is her stored pic/u1_bg.png, compared by middle colour.
		assertEquals(storedColour("pic/u1_bg.png"), MyspaceTest.headerColour(flipper.getChildAt(0)));

		record.findViewById(R.id.ivAddPic).performClick();
		assertEquals(View.VISIBLE, record.findViewById(R.id.layoutPopup).getVisibility());
		Activity photo = AppDriver.tap(record, R.id.btnPersonDomainAddPicPhoto);
		// The photo screen is told that it is picking a background, not a head picture.
		assertEquals("background", photo.getIntent().getStringExtra("pickture_type"));
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		DevicePictures.answerGallery(photo, picture);
		record = (WorksRecordActivity) AppDriver.tap(photo, R.id.btnPersonAddPicPhotoUp);
		AppDriver.settle(300);
		// The upload is the last picture the Store holds, kept as alice's background.
		Store.Picture added = m_server.getStore().m_pictures.get(m_server.getStore().m_pictures.size() - 1);
		assertEquals("u1 background", added.m_user_id + " " + added.m_type);
		flipper = record.findViewById(R.id.vfImage);
		assertEquals(2, flipper.getChildCount());
		int addedColour = storedColour(added.m_file);
		// The stored green stays within 8 of 0, 255, 0 after compression.
		assertTrue(Color.red(addedColour) < 8 && Color.green(addedColour) > 247 && Color.blue(addedColour) < 8);
		// each picture joins the flipper as its download ends
		assertEquals(new HashSet<>(Arrays.asList(storedColour("pic/u1_bg.png"), addedColour)), new HashSet<>(Arrays.asList(
				MyspaceTest.headerColour(flipper.getChildAt(0)), MyspaceTest.headerColour(flipper.getChildAt(1)))));

		record.findViewById(R.id.ivAddPic).performClick();
		Activity pictures = AppDriver.tap(record, R.id.btnPersonDomainAddPicEdit);
		AppDriver.settle(300);
		// The pictures page opened from here is for backgrounds too, and it lists both of them.
		assertEquals("background", pictures.getIntent().getStringExtra("pickture_type"));
		assertEquals(2, ((ViewFlipper) pictures.findViewById(R.id.vfPersonEditPic)).getChildCount());
	}

	@Test
	public void aGuestListensToTheRecordingOnThePlayerScreenOnceItIsAnMp3() throws Exception {
		Activity complete = finishedRecording();
		complete.findViewById(R.id.layoutRecordListen).performClick();
		// Waits up to 10 s for the player screen, which has opened by the time the conversion
		// reaches 100.
		WorksPlayActivity play = (WorksPlayActivity) AppDriver.follow(complete, 10000);
		assertEquals(100, AutoTransformService.percent);
		// Waits until the service is bound to the screen and reports that it is playing.
		AppDriver.settleUntil(() -> play.m_play_service != null && play.m_play_service.getPlayStatus().getBoolean("is_playing"), 10000);
		AudioPlayerService player = play.m_play_service;
		// The service plays the converted MP3; its m_media_url is read by reflection.
		assertEquals(mp3(), new File((String) ReflectionHelpers.getField(player, "m_media_url")));
		Bundle status = player.getPlayStatus();
		assertTrue(status.getBoolean("is_playing"));
		// Its duration matches what a MediaPlayer gives for the same file.
		assertEquals(durationMs(mp3()), status.getInt("duration"));
	}

	@Test
	public void aRefusedUploadIsToldThenTheRecordingIsUploadedAsMyPublicWorkAndListedFirstAmongMyWorks() throws Exception {
		Activity login = AppDriver.tap(finishedRecording(), R.id.layoutUpWork); // a guest logs in first
		Activity upload = AppDriver.logIn(login, "alice01", "alice123");
		// The title defaults to alice's nickname joined to the song name, and the public box
		// starts checked.
		assertEquals("小雨滴之月光小路", text(upload, R.id.edtUpWorksContentEditText));
		assertTrue(((CheckBox) upload.findViewById(R.id.chbUpWorksPremissCheckBox)).isChecked());
		assertTrue(SongsTest.waitFor(() -> AutoTransformService.percent == 100, 10000));
		Store store = m_server.getStore();
		// Counts taken before uploading, to check that the failed try adds nothing and the good
		// one adds one.
		int stored = store.worksOf("u1", true).size();
		int counted = Home.getInstance().getHomeModel().getPlayerInfo().m_my_works_count;

		Store.User me = store.m_users.remove("u1"); // the server refuses: it knows me no more
		upload.findViewById(R.id.btnUpWorksUpImageView).performClick();
		// Waits until the latest dialog is no longer the progress dialog, that is, until the
		// failure message has replaced it.
		AppDriver.settleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
		assertEquals("-^-上传失败!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(upload).getNextStartedActivity());
		assertEquals(counted, Home.getInstance().getHomeModel().getPlayerInfo().m_my_works_count);

		store.m_users.put("u1", me);
		// With alice back, the same button uploads and opens her works list.
		Activity list = AppDriver.tap(upload, R.id.btnUpWorksUpImageView);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在为您上传...", shadowOf(progress).getMessage());
		// The progress dialog reached 100 before the list opened.
		assertEquals(100, progress.getProgress());
		assertEquals(counted + 1, Home.getInstance().getHomeModel().getPlayerInfo().m_my_works_count);
		List<Store.Work> works = store.worksOf("u1", true);
		assertEquals(stored + 1, works.size());
		// The new work comes first among alice's works in the Store.
		Store.Work work = works.get(0);
		assertEquals("小雨滴之月光小路", work.m_name);
		assertEquals("S0001", work.m_media_code);
		// An m_is_open of 1 comes from the checked public box.
		assertEquals(1, work.m_is_open);
		byte[] mp3 = Files.readAllBytes(mp3().toPath());
		// The server serves the uploaded file byte for byte the same as the local MP3.
		try (InputStream served = new URL("http://127.0.0.1:" + m_server.getPort() + "/mobile-api/files/" + work.m_file).openStream()) {
			assertArrayEquals(mp3, served.readAllBytes());
		}

		assertEquals(MyspaceWorksListActivty.class, list.getClass());
		sing(1000, 0); // the list loads a second after it opens
		// Rows appear once the list's reply has been handled, waited for up to 10 s.
		AppDriver.settleUntil(() -> ((ListView) list.findViewById(R.id.lvShow)).getChildCount() > 0, 10000);
		String first = AppDriver.describe(((ListView) list.findViewById(R.id.lvShow)).getChildAt(0));
		assertTrue(first, first.contains("小雨滴之月光小路\n"));
	}

	@Test
	public void theWorkIsToldOnSinaWithTheSavedTokenWhileRenrenAndQqSignInFirst() throws Exception {
		AppDriver.saveLogin("alice01", "alice123");
		Bundle sina = new Bundle();
		sina.putString("uid", "5001");
		sina.putString("access_token", "sina-token");
		// expires_in holds now plus one hour, in milliseconds.
		sina.putString("expires_in", System.currentTimeMillis() + 3600000 + "");
		new WeiboShare().writeAuthInfo(RuntimeEnvironment.getApplication(), "sina_weibo", sina);
		// uploadScreen sings 61 s and finishes before it opens the upload screen.
		Activity upload = uploadScreen();
		List<String> sinaPosts = StandInAccount.posts("sina");

		upload.findViewById(R.id.ivUpWorksSinaImageView).performClick();
		AppDriver.settle(100);
		// One new Sina post, sent straight away with the saved token and no sign-in.
		assertEquals(sinaPosts.size() + 1, StandInAccount.posts("sina").size());
		String post = StandInAccount.posts("sina").get(sinaPosts.size());
		String told = "来听听本大侠 唱的《月光小路》,唱的不错哟!" + KalaOKProtocol.getFullURL("us") + "/";
		// The post is the fixed text and base URL, followed by a 16-digit lowercase hex code.
		assertTrue(post, post.startsWith(told) && post.substring(told.length()).matches("[0-9a-f]{16}"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// The Renren and QQ accounts are alice01's, so their sign-ins log her in and the screen stays.
		m_server.bind("renren_weibo", StandInAccount.authorize(upload, "renren").getString("uid"), "u1");
		m_server.bind("qq_weibo", StandInAccount.authorize(upload, "qq").getString("uid"), "u1");
		List<String> renrenPosts = StandInAccount.posts("renren");
		upload.findViewById(R.id.ivUpWorksRenRenImageView).performClick();
		AppDriver.settle(300);
		// Renren's tap only signs in: there is no new post, but its token and last_login are saved
		// in weibo_info.dat.
		assertEquals(renrenPosts, StandInAccount.posts("renren"));
		Bundle renren = StandInAccount.authorize(upload, "renren");
		assertEquals(renren.getString("access_token"), weiboInfo("renren_weibo_access_token"));
		assertEquals("renren_weibo", weiboInfo("last_login"));

		List<String> qqPosts = StandInAccount.posts("qq");
		// QQ signs in through a screen of its own, whose result is handed back to the upload
		// screen.
		Activity auth = AppDriver.tap(upload, R.id.ivUpWorksTencentImageView);
		AppDriver.returnResult(upload, auth);
		AppDriver.settle(300);
		assertEquals(StandInAccount.authorize(upload, "qq").getString("uid"), weiboInfo("qq_weibo_uid"));
		assertEquals("qq_weibo", weiboInfo("last_login"));
		assertEquals(qqPosts, StandInAccount.posts("qq"));
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		// A successful sign-in keeps the upload screen open.
		assertFalse(upload.isFinishing());
	}

	@Test
	public void sharingOnSinaWithAnAccountNoUserHasBoundOpensTheFillInScreen() throws Exception {
		AppDriver.saveLogin("alice01", "alice123");
		// No Sina token is saved here, so the tap leads to FillInfoActivity; a failure message
		// names the screen that was reached instead.
		Activity fill = AppDriver.tap(uploadScreen(), R.id.ivUpWorksSinaImageView);
		assertTrue(String.valueOf(fill), fill instanceof FillInfoActivity);
	}

	/** Start → 唱 → 找歌手 → 女歌手 → 林小雨 → 月光小路 downloaded → its record screen. */
	static WorksRecordActivity recordScreen() throws Exception {
		// downloadSongs(1) gives the song list with 月光小路 downloaded; its row's download area opens
		// the record screen, waited for up to 3 s.
		Activity songs = SongsTest.downloadSongs(1);
		SongsTest.songRow(songs, 0).findViewById(R.id.layoutDownload).performClick();
		WorksRecordActivity record = (WorksRecordActivity) AppDriver.follow(songs, 3000);
		AppDriver.settle(200);
		return record;
	}

	/** The record screen, 61 s sung out loud, then 完成: the score screen. */
	static Activity finishedRecording() throws Exception {
		WorksRecordActivity record = recordScreen();
		// 61 s passes the one-minute minimum that 完成 requires.
		singUntil(record, 61000, 20000);
		return finish(record);
	}

	/** The score screen's 上传作品: the upload screen (for a user logged in). */
	static Activity uploadScreen() throws Exception {
		Activity complete = finishedRecording();
		// For a guest, the same tap opens the login screen instead, as the upload test shows.
		return AppDriver.tap(complete, R.id.layoutUpWork);
	}

	/**
	 * The user sings at that level for ms of the song's time (Robolectric's clock, which moves the players and the
	 * microphone). Frames wait for the clock meanwhile: unpaused, each frame of the backgrounds' slide moves it on.
	 */
	static void sing(long ms, int level) {
		DeviceMicrophone.setLevel(level);
		// While paused, the choreographer keeps frames from running ahead of the clock.
		ShadowChoreographer.setPaused(true);
		// A frame at a time: a frame the screen asked for holds the messages behind it until the clock reaches it.
		for (long step; ms > 0; ms -= step) {
			// Each step is at most one frame delay, with the last step taking the rest: for a
			// delay d, ms runs as full steps of d and then the remainder.
			step = Math.min(ms, ShadowChoreographer.getFrameDelay().toMillis());
			// idleFor moves the clock on by step and runs whatever falls due, including the
			// players and the microphone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
		ShadowChoreographer.setPaused(false);
		// Frames asked for during the pause are drawn once the choreographer is released.
		AppDriver.drawAskedFrames();
	}

	/** The user sings at that level until the accompaniment has come to that position; then the screen draws once. */
	static void singUntil(WorksRecordActivity record, int position, int level) throws InterruptedException {
		// A position already passed sings nothing. For example, going from 5000 to 14300 sings
		// 9300 ms.
		sing(Math.max(0, position - record.m_playerSingle.getCurrentTime()), level);
		// The lyric strip's drawable is replaced when the screen redraws it, so waiting for a new
		// one makes the strip match the position.
		Drawable shown = ((ImageView) record.findViewById(R.id.svMusicWords)).getDrawable();
		heldUntil(() -> ((ImageView) record.findViewById(R.id.svMusicWords)).getDrawable() != shown);
	}

	/**
	 * Runs the main looper until done holds (the screen's timers have ticked), the clock all but held: a millisecond a
	 * turn, for the frames that lay the screen out. Frames wait for the clock meanwhile, as each frame moves it on.
	 */
	static void heldUntil(BooleanSupplier done) throws InterruptedException {
		ShadowChoreographer.setPaused(true);
		// Gives up after 10 s of real time; if done never holds, the caller's own checks then
		// fail.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			// One millisecond per turn keeps the song's time nearly still while posted work runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			// The 20 ms real sleep lets other threads run between turns.
			Thread.sleep(20);
		}
		ShadowChoreographer.setPaused(false);
		AppDriver.drawAskedFrames();
	}

	/**
	 * Taps 完成 on the record screen and returns the score screen it opens, once it shows (its conversion started); the
	 * record screen closes, as on a device.
	 */
	static Activity finish(Activity record) throws Exception {
		Activity complete = AppDriver.tap(record, R.id.btnFinish);
		// idle runs what is due on the main looper without moving the clock, so the score screen
		// has drawn and its conversion has started.
		shadowOf(Looper.getMainLooper()).idle();
		return complete;
	}

	static File mp3() {
		// The recording's MP3 path, as HomeConstant names it.
		return new File(HomeConstant.getRecordMp3filename());
	}

	/** The duration a media player gives the file. */
	static int durationMs(File media) throws Exception {
		MediaPlayer player = new MediaPlayer();
		// prepare reads the file, so that getDuration has a value.
		player.setDataSource(media.getPath());
		player.prepare();
		return player.getDuration();
	}

	/** The recording has grown by what the microphone heard while the accompaniment went on from that position. */
	static void assertRecordedSince(WorksRecordActivity record, long wavLength, int position) {
		// The long cast keeps the product in long arithmetic; in int, times past about 48,695 ms
		// would overflow at 44100 bytes a second. For example, 5000 ms heard gives 220,500 bytes.
		long heard = (record.m_playerSingle.getCurrentTime() - position) * (long) WAV_SECOND / 1000;
		// Allows a third of a second's bytes, 14,700, either way.
		assertEquals(wavLength + heard, wav().length(), WAV_SECOND / 3);
	}

	static File wav() {
		return new File(HomeConstant.getRecordTmpfilename());
	}

	/** The lyric strip as shown. */
	static Bitmap words(Activity record) {
		return ((BitmapDrawable) ((ImageView) record.findViewById(R.id.svMusicWords)).getDrawable()).getBitmap();
	}

	/** The bars as the surface shows them. */
	static Bitmap bars(Activity record) {
		return ((DeviceSurfaceView) Shadow.extract(record.findViewById(R.id.svFrequency))).getPostedBitmap();
	}

	/** How many opaque pixels of that colour the picture has. */
	static int pixels(Bitmap picture, int color) {
		int count = 0;
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				// An exact ARGB match, so with the opaque test colours only opaque pixels are
				// counted.
				count += picture.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return count;
	}

	/** The colour in the middle of a picture the server keeps. */
	int storedColour(String file) throws Exception {
		// Decodes the file the Store keeps at that path and reads its middle pixel.
		Bitmap picture = BitmapFactory.decodeFile(m_server.getStore().file(file).getPath());
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}

	static String weiboInfo(String key) {
		// Reads a key from the weibo_info.dat preferences, giving "" when the key is absent.
		return CommonTools.readPreference(key, "", RuntimeEnvironment.getApplication(), "weibo_info.dat");
	}
}
