package lorreren.kalaok.lutongnet;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's microphone for AudioRecord. Robolectric's ShadowAudioRecord, to which this shadow hands the minimum
 * buffer size and the reads, answers read() from the source set with ShadowAudioRecord.setSource; setLevel sets a tone
 * of that amplitude as the source (silence until then). What Robolectric leaves out is played here as a device's audio
 * input plays it: while recording, each time a period of frames (setPositionNotificationPeriod) has come in at the
 * sample rate, on Robolectric's clock (ShadowLooper idleFor), the native side posts its new-position event
 * (postEventFromNative), which AudioRecord hands to the OnRecordPositionUpdateListener on its looper. Registered in
 * robolectric.properties.
 */
@Implements(AudioRecord.class)
public class DeviceMicrophone {

	/** Samples a half wave of the tone lasts: 441 Hz at 22050 Hz. */
	static final int HALF_WAVE = 25;

	@RealObject
	AudioRecord m_record;

	int m_period;
	int m_recording;

	/** The microphone hears a tone of that amplitude (0 to 32767): a square wave, so that every sample is that loud. */
	public static void setLevel(int amplitude) {
		int[] sample = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = offset; i < offset + size; i++, sample[0]++) {
					data[i] = (short) (sample[0] / HALF_WAVE % 2 == 0 ? amplitude : -amplitude);
				}
				return size;
			}
		});
	}

	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		return ReflectionHelpers.callStaticMethod(ShadowAudioRecord.class, "native_get_min_buff_size",
				ClassParameter.from(int.class, sampleRate), ClassParameter.from(int.class, channelCount),
				ClassParameter.from(int.class, audioFormat));
	}

	@Implementation
	protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
		ShadowAudioRecord input = new ShadowAudioRecord();
		ReflectionHelpers.setField(input, "audioRecord", m_record);
		return ReflectionHelpers.callInstanceMethod(input, "native_read_in_short_array", ClassParameter.from(short[].class, data),
				ClassParameter.from(int.class, offset), ClassParameter.from(int.class, size),
				ClassParameter.from(boolean.class, blocking));
	}

	@Implementation
	protected int native_set_pos_update_period(int frames) {
		m_period = frames;
		return AudioRecord.SUCCESS;
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		int recording = ++m_recording;
		notifyPeriods(recording, SystemClock.uptimeMillis(), 1);
		return AudioRecord.SUCCESS;
	}

	@Implementation
	protected void native_stop() {
		m_recording++;
	}

	@Implementation
	protected void native_release() {
		m_recording++;
	}

	/** Posts the new-position event once the period-th period of this recording has come in, and so on while it lasts. */
	void notifyPeriods(int recording, long start, long period) {
		if (m_period <= 0) {
			return;
		}
		long due = start + period * m_period * 1000 / m_record.getSampleRate();
		new Handler(Looper.getMainLooper()).postAtTime(() -> {
			if (recording == m_recording) {
				ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
						ClassParameter.from(Object.class, new WeakReference<AudioRecord>(m_record)),
						ClassParameter.from(int.class, ReflectionHelpers.getStaticField(AudioRecord.class, "NATIVE_EVENT_NEW_POS")),
						ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
						ClassParameter.from(Object.class, null));
				notifyPeriods(recording, start, period + 1);
			}
		}, due);
	}
}
