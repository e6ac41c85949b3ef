package lorreren.kalaok.lutongnet;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The decoder's part for Robolectric's MediaPlayer: the duration of a source is read from the media itself (a path,
 * a file: or content: URI read from disk, an http URL fetched from the server) as WAV, MP3 or MP4, and preparation
 * takes no time. A source that can't be read or is none of these fails in setDataSource with an IOException, as a
 * device's player fails on a file it can't open. Player (registered in robolectric.properties) answers the duration
 * before a source and the position during a seek as a device does.
 */
public class DeviceMedia implements ShadowMediaPlayer.MediaInfoProvider {

	static final int[] MP3_KBPS_MPEG1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	static final int[] MP3_KBPS_MPEG2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	static final int[] MP3_RATES_MPEG1 = { 44100, 48000, 32000 };

	@Override
	public MediaInfo get(DataSource source) {
		String uri = ReflectionHelpers.getField(source, "dataSource");
		try {
			return new MediaInfo(durationMs(read(uri)), 0);
		} catch (IOException | RuntimeException e) {
			return failSetDataSource(new IOException("setDataSource failed: " + uri, e));
		}
	}

	/** Throws the IOException that setDataSource declares from a provider, which declares none. */
	@SuppressWarnings("unchecked")
	static <T extends Throwable> MediaInfo failSetDataSource(Throwable e) throws T {
		throw (T) e;
	}

	static byte[] read(String uri) throws IOException {
		Uri parsed = Uri.parse(uri);
		String scheme = parsed.getScheme() == null ? "" : parsed.getScheme();
		if (scheme.startsWith("http")) {
			try (InputStream in = new URL(uri).openStream()) {
				return in.readAllBytes();
			}
		}
		if (scheme.equals("content")) {
			try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(parsed)) {
				return in.readAllBytes();
			}
		}
		return Files.readAllBytes(new File(scheme.equals("file") ? parsed.getPath() : uri).toPath());
	}

	/** The duration in ms of a WAV, MP3 or MP4 file. */
	static int durationMs(byte[] media) throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(media);
		if (media.length >= 12 && tag(buffer, 0).equals("RIFF") && tag(buffer, 8).equals("WAVE")) {
			return wavDurationMs(buffer.order(ByteOrder.LITTLE_ENDIAN));
		}
		if (media.length >= 8 && tag(buffer, 4).equals("ftyp")) {
			return mp4DurationMs(buffer);
		}
		return mp3DurationMs(buffer);
	}

	/** The data chunk's length over the byte rate in the fmt chunk. */
	static int wavDurationMs(ByteBuffer wav) throws IOException {
		long byteRate = 0;
		for (int pos = 12; pos + 8 <= wav.limit(); ) {
			long size = wav.getInt(pos + 4) & 0xFFFFFFFFL;
			if (tag(wav, pos).equals("fmt ")) {
				byteRate = wav.getInt(pos + 16) & 0xFFFFFFFFL;
			} else if (tag(wav, pos).equals("data") && byteRate > 0) {
				return (int) (Math.min(size, wav.limit() - pos - 8) * 1000 / byteRate);
			}
			pos += 8 + size + (size & 1);
		}
		throw new IOException("no fmt and data chunks");
	}

	/** Counts the MPEG audio layer III frames after an ID3v2 tag; an Xing or Info frame holds no sound. */
	static int mp3DurationMs(ByteBuffer mp3) throws IOException {
		int pos = 0;
		if (mp3.limit() >= 10 && tag(mp3, 0).startsWith("ID3")) {
			pos = 10 + ((mp3.get(6) & 0x7F) << 21 | (mp3.get(7) & 0x7F) << 14 | (mp3.get(8) & 0x7F) << 7 | (mp3.get(9) & 0x7F));
			pos += (mp3.get(5) & 0x10) != 0 ? 10 : 0;
		}
		long samples = 0;
		int rate = 0;
		for (boolean first = true; pos + 4 <= mp3.limit(); first = false) {
			int header = mp3.getInt(pos);
			int version = header >> 19 & 3;
			int kbpsIndex = header >> 12 & 15;
			int rateIndex = header >> 10 & 3;
			if ((header & 0xFFE00000) != 0xFFE00000 || version == 1 || (header >> 17 & 3) != 1
					|| kbpsIndex == 0 || kbpsIndex == 15 || rateIndex == 3) {
				break;
			}
			// MPEG 2 halves the rates of MPEG 1, MPEG 2.5 (version 0) quarters them
			rate = MP3_RATES_MPEG1[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int perFrame = version == 3 ? 1152 : 576;
			int kbps = version == 3 ? MP3_KBPS_MPEG1[kbpsIndex] : MP3_KBPS_MPEG2[kbpsIndex];
			int length = perFrame / 8 * kbps * 1000 / rate + (header >> 9 & 1);
			String firstFrame = first ? new String(mp3.array(), pos, Math.min(length, mp3.limit() - pos), StandardCharsets.ISO_8859_1) : "";
			if (!firstFrame.contains("Xing") && !firstFrame.contains("Info")) {
				samples += perFrame;
			}
			pos += length;
		}
		if (samples == 0) {
			throw new IOException("not a WAV, MP3 or MP4 file");
		}
		return (int) (samples * 1000 / rate);
	}

	/** The movie header's duration over its timescale (moov/mvhd). */
	static int mp4DurationMs(ByteBuffer mp4) throws IOException {
		int moov = box(mp4, 0, mp4.limit(), "moov");
		int mvhd = box(mp4, moov + 8, moov + mp4.getInt(moov), "mvhd");
		boolean version1 = mp4.get(mvhd + 8) == 1;
		long timescale = mp4.getInt(mvhd + (version1 ? 28 : 20)) & 0xFFFFFFFFL;
		long duration = version1 ? mp4.getLong(mvhd + 32) : mp4.getInt(mvhd + 24) & 0xFFFFFFFFL;
		return (int) (duration * 1000 / timescale);
	}

	/** The offset of the first box of that type between from and to. */
	static int box(ByteBuffer mp4, int from, int to, String type) throws IOException {
		for (int pos = from; pos + 8 <= Math.min(to, mp4.limit()); ) {
			long size = mp4.getInt(pos) & 0xFFFFFFFFL;
			if (tag(mp4, pos + 4).equals(type)) {
				return pos;
			}
			pos += size == 1 ? mp4.getLong(pos + 8) : size == 0 ? mp4.limit() : size;
		}
		throw new IOException("no " + type + " box");
	}

	static String tag(ByteBuffer buffer, int pos) {
		return new String(buffer.array(), pos, 4, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Robolectric's player as a device's answers: no duration before it has a source (Robolectric's throws), and the
	 * position sought while a seek is under way (Robolectric's answers the position before the seek).
	 */
	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {

		@Implementation
		@Override
		protected int getDuration() {
			return getMediaInfo() == null ? 0 : super.getDuration();
		}

		@Implementation
		@Override
		protected int getCurrentPosition() {
			return getPendingSeek() >= 0 ? getPendingSeek() : super.getCurrentPosition();
		}
	}
}
