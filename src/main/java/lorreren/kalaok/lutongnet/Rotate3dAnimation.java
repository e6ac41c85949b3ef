package lorreren.kalaok.lutongnet;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around the vertical axis through (centerX, centerY) from fromDegrees to toDegrees,
 * moving it depthZ away from the viewer on the way: outwards when reverse, back in otherwise.
 */
public class Rotate3dAnimation extends Animation {
	private final float m_fromDegrees;
	private final float m_toDegrees;
	private final float m_centerX;
	private final float m_centerY;
	private final float m_depthZ;
	private final boolean m_reverse;
	private final Camera m_camera = new Camera();

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		m_fromDegrees = fromDegrees;
		m_toDegrees = toDegrees;
		m_centerX = centerX;
		m_centerY = centerY;
		m_depthZ = depthZ;
		m_reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = m_fromDegrees + (m_toDegrees - m_fromDegrees) * interpolatedTime;
		// 远离程度: reverse 时由 0 到 depthZ, 否则由 depthZ 回到 0
		float z = m_depthZ * (m_reverse ? interpolatedTime : 1.0f - interpolatedTime);
		Matrix matrix = t.getMatrix();

		m_camera.save();
		m_camera.translate(0.0f, 0.0f, z);
		m_camera.rotateY(degrees);
		m_camera.getMatrix(matrix);
		m_camera.restore();

		// 以 (centerX, centerY) 为轴心
		matrix.preTranslate(-m_centerX, -m_centerY);
		matrix.postTranslate(m_centerX, m_centerY);
	}
}
