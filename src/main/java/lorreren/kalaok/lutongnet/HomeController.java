/*
 * Plays short sound effects through a one-stream SoundPool and scales drawable bitmaps to the
 * screen. playSound only starts loading, and the listener plays each sample once its load
 * completes. loadScreenBitmap decodes a resource and scales it by the ratio of the current screen
 * to a 480x800 base at density 1.5, leaving it unchanged at that size in either orientation.
 */
package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class HomeController {

	SoundPool m_soundPool;	//相当于一个声音池，可以将多个声音文件加载到其中，主要用于播放特效声音。
	
	public HomeController() {
		// One stream at a time on the music stream, so only one effect plays at once.
		m_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); //最大同时播放数
	}
	
	public void playSound(Context context, int id) {
		// Each call loads the resource again under a new sample id, and the listener is replaced
		// on every call.
		m_soundPool.load(context, id, 2);  //第三个参数为优先级
		m_soundPool.setOnLoadCompleteListener(new OnSoundPoolLoadCompleteListener());
	}
	
	public Bitmap loadScreenBitmap(Context context, int id) {
		
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		if (bitmap == null) return null;
		Bitmap bmp = null;
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics metrics = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(metrics);
		System.out.println("display metrics " 
				+ metrics.widthPixels
				+ " * "
				+ metrics.heightPixels
				+ " density:"
				+ metrics.density
				+ " densityDPI:"
				+ metrics.densityDpi);
		System.out.println("bitmap metrics " 
				+ bitmap.getWidth()
				+ " * "
				+ bitmap.getHeight()
				+ " density:"
				+ bitmap.getDensity());
		
		if (!((metrics.heightPixels == HomeConstant.DISP_BASE_HEIGHT && metrics.widthPixels == HomeConstant.DISP_BASE_WIDTH) ||
			(metrics.widthPixels == HomeConstant.DISP_BASE_HEIGHT && metrics.heightPixels == HomeConstant.DISP_BASE_WIDTH))) 
		{
			// Width is always measured against 480 and height against 800; e.g. a 720x1280 screen
			// at density 2.0 gives 720×1.5/960 = 1.125 and 1280×1.5/1600 = 1.2, so a 100x100
			// bitmap becomes 112x120.
			float fScaleWidth = (float) metrics.widthPixels * HomeConstant.DISP_BASE_DENSITY / (HomeConstant.DISP_BASE_WIDTH * metrics.density);
			float fScaleHeight = (float) metrics.heightPixels * HomeConstant.DISP_BASE_DENSITY / (HomeConstant.DISP_BASE_HEIGHT * metrics.density);
			bmp = Bitmap.createScaledBitmap(bitmap, 
						(int)(bitmap.getWidth()*fScaleWidth), 
						(int)(bitmap.getHeight()*fScaleHeight), 
						true);
		} else {
			bmp = bitmap;
		}
		return bmp;
	}
	
	protected class OnSoundPoolLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Plays at full left and right volume, priority 0, no loop, normal rate.
			soundPool.play(sampleId, 1, 1, 0, 0, 1);
		}
	}
}
