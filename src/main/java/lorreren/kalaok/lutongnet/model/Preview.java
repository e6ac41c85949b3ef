/*
 * Ties the camera's life to the surface's callbacks: surfaceCreated opens the camera and binds it
 * to the holder, surfaceChanged starts the preview, and surfaceDestroyed stops and releases it.
 * m_previewing, shared by takePicture and the JPEG callback, is cleared while a shot is under way,
 * so a second tap before onPictureTaken returns does nothing.
 */
package lorreren.kalaok.lutongnet.model;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

import lorreren.kalaok.lutongnet.HomeConstant;

/**
 * Full-window camera preview. takePicture saves a JPEG to HomeConstant.getCameraTmpfilename()
 * and then resumes the preview. Without a camera the view stays empty and takes no picture.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder m_holder;
	private Camera m_camera = null;
	// The camera accepts takePicture only while its preview runs.
	private boolean m_previewing = false;

	public Preview(Context context) {
		super(context);
		m_holder = getHolder();
		m_holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			m_camera = Camera.open();
			if (m_camera != null) {
				m_camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A camera that opened but failed setPreviewDisplay is released here, so the later
			// callbacks see null and leave it alone.
			if (m_camera != null) {
				m_camera.release();
				m_camera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (m_camera != null) {
			m_camera.startPreview();
			m_previewing = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_camera != null) {
			m_camera.stopPreview();
			m_previewing = false;
			m_camera.release();
			m_camera = null;
		}
	}

	public void takePicture() {
		if (m_camera == null || !m_previewing) return;

		// Cleared before the call, so a repeat tap is ignored until the callback restarts the
		// preview.
		m_previewing = false;
		m_camera.takePicture(null, null, m_jpegCallback);
	}

	private Camera.PictureCallback m_jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try (FileOutputStream out = new FileOutputStream(HomeConstant.getCameraTmpfilename())) {
				out.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The camera stops its preview after a shot; restarting it here, even when the write
			// failed, lets takePicture work again.
			camera.startPreview();
			m_previewing = true;
		}
	};
}
