package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * A device's SoundPool, which Robolectric's never reports loaded: a sample loaded from a resource is ready a moment
 * later, and the OnLoadCompleteListener hears it on the main looper (status 0), as a device's decoder reports it.
 * What was played stays recorded (wasResourcePlayed). Registered in robolectric.properties.
 */
@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {

	@RealObject
	SoundPool m_pool;

	SoundPool.OnLoadCompleteListener m_listener;

	@Implementation
	@Override
	protected int load(Context context, int resId, int priority) {
		int sampleId = super.load(context, resId, priority);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (m_listener != null) {
				m_listener.onLoadComplete(m_pool, sampleId, 0);
			}
		});
		return sampleId;
	}

	@Implementation
	@Override
	protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
		super.setOnLoadCompleteListener(listener);
		m_listener = listener;
	}
}
