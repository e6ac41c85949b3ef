package lorreren.kalaok.lutongnet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A device window's part for SurfaceView, which Robolectric leaves out: once the view is attached and laid out with
 * a size the holder's callbacks hear surfaceCreated and surfaceChanged (and surfaceChanged again when the size
 * changes), and surfaceDestroyed when it is detached. lockCanvas gives a canvas on a bitmap the size of the view
 * that starts from the last posted picture; the last bitmap posted (unlockCanvasAndPost) is what the surface shows:
 * ((DeviceSurfaceView) Shadow.extract(surfaceView)).getPostedBitmap(). Registered in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView implements ViewTreeObserver.OnPreDrawListener,
		View.OnAttachStateChangeListener {

	@RealObject
	SurfaceView m_view;

	final Holder m_holder = new Holder();
	final CopyOnWriteArrayList<SurfaceHolder.Callback> m_callbacks = new CopyOnWriteArrayList<>();
	ViewTreeObserver m_observer;
	int m_format = PixelFormat.RGB_565;
	volatile Rect m_frame;
	volatile boolean m_creating;
	volatile Bitmap m_locked;
	volatile Bitmap m_posted;

	/** The picture the surface shows: the bitmap last posted by unlockCanvasAndPost, null before the first. */
	public Bitmap getPostedBitmap() {
		return m_posted;
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return m_holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		m_observer = m_view.getViewTreeObserver();
		m_observer.addOnPreDrawListener(this);
		m_view.removeOnAttachStateChangeListener(this);
		m_view.addOnAttachStateChangeListener(this);
	}

	@Override
	public boolean onPreDraw() {
		int width = m_view.getWidth();
		int height = m_view.getHeight();
		if (width > 0 && height > 0 && (m_frame == null || m_frame.width() != width || m_frame.height() != height)) {
			boolean created = m_frame != null;
			m_frame = new Rect(0, 0, width, height);
			m_creating = true;
			if (!created) {
				for (SurfaceHolder.Callback callback : m_callbacks) {
					callback.surfaceCreated(m_holder);
				}
			}
			for (SurfaceHolder.Callback callback : m_callbacks) {
				callback.surfaceChanged(m_holder, m_format, width, height);
			}
			m_creating = false;
		}
		return true;
	}

	@Override
	public void onViewAttachedToWindow(View view) {
	}

	@Override
	public void onViewDetachedFromWindow(View view) {
		m_observer.removeOnPreDrawListener(this);
		if (m_frame != null) {
			for (SurfaceHolder.Callback callback : m_callbacks) {
				callback.surfaceDestroyed(m_holder);
			}
			m_frame = null;
		}
	}

	/** The holder: callbacks, and canvases on bitmaps. */
	class Holder implements SurfaceHolder {

		@Override
		public void addCallback(SurfaceHolder.Callback callback) {
			m_callbacks.addIfAbsent(callback);
		}

		@Override
		public void removeCallback(SurfaceHolder.Callback callback) {
			m_callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return m_creating;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
			m_format = format;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		/** A canvas on a copy of the picture last posted, clipped to dirty; null while there is no surface. */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			Rect frame = m_frame;
			if (frame == null) {
				return null;
			}
			Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Bitmap posted = m_posted;
			if (posted != null) {
				canvas.drawBitmap(posted, 0, 0, null);
			}
			if (dirty != null) {
				canvas.clipRect(dirty);
			}
			m_locked = bitmap;
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			m_posted = m_locked;
		}

		@Override
		public Rect getSurfaceFrame() {
			Rect frame = m_frame;
			return frame == null ? new Rect() : new Rect(frame);
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
