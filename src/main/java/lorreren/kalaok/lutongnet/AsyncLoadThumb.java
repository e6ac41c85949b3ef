/*
 * Produces micro-size thumbnails for video file paths asynchronously, caching them as soft
 * references in memory and as JPEG files named from the md5 of the path in the cache directory.
 * load checks memory first, then submits a task to a five-thread pool. That task decodes the
 * cached file or builds a thumbnail with ThumbnailUtils, stores it through saveRefrenceBitmap and
 * posts it to a Handler made on the calling thread, which calls the CallBack with the tag. release
 * clears the map and shuts the pool down.
 */
package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadThumb {
	
	/**
	 * 所使用的上下文环境
	 */
	Context m_cContext = null;
	
	/**
	 * 所启动的线程池
	 */
	private ExecutorService m_executorService = Executors.newFixedThreadPool(5);
	
	/**
	 * 缓存已经下载的图片
	 */
	HashMap<String, SoftReference<Bitmap>> m_hashImages = new HashMap<String, SoftReference<Bitmap>>();
		
	public AsyncLoadThumb(Context context) {
		m_cContext = context;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		if (m_hashImages != null) {
			m_hashImages.clear();
			m_hashImages = null;
		}
		if (m_executorService != null) {
			if (!m_executorService.isShutdown()) {
				m_executorService.shutdownNow();
			}
			m_executorService = null;
		}
		System.gc();
	}
	
	/**
	 * 异步读取图片的接口
	 * @param url 文件具体所在的地址
	 * @param tag 图片对应的标记值
	 * @param callBack 图片读取成功后的回调函数
	 * @return 缓存中已有的位图，没有则返回null
	 */
	public Bitmap load(final String url, final Object tag, final CallBack callBack) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> reference = null;
		
		// The lock guards against pool threads that insert entries in saveRefrenceBitmap.
		synchronized (m_hashImages) {
			reference = m_hashImages.get(url);
		}
		
		if (reference != null) {
			bitmap = reference.get();
			if (bitmap != null) {
				// A cache hit calls back synchronously on the calling thread.
				callBack.onLoaded(bitmap, tag);
				return bitmap;
			}
		}
        
		// Bound to the calling thread's Looper, so the callback runs on that thread.
		final Handler m_handler = new Handler() {
			public void handleMessage(Message msg) {
				// Called with null when no thumbnail could be made.
				callBack.onLoaded((Bitmap) msg.obj, tag);
			}
		};
        
    	m_executorService.submit(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = null;
					// The extension is fixed to ".jpg" whatever the video's type.
					String filename = CommonTools.md5(url) + ".jpg";
					File dirFile = new File(HomeConstant.getCacheDir());
					dirFile.mkdirs();
					String fullname = String.format("%s/%s", dirFile.getPath(), filename);
					boolean b_net_load = false;
					File file = new File(fullname);
					if (!file.exists()) {
						b_net_load = true;
					} else {
						// An unreadable cached file leads to a fresh thumbnail being built from
						// the video.
						bitmap = BitmapFactory.decodeFile(fullname);
						if (bitmap == null) {
							b_net_load = true;
						}
					}
					if (b_net_load) {
						// MICRO_KIND asks for the smallest thumbnail size.
						bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MICRO_KIND);
					}
				    if (bitmap != null) {
						saveRefrenceBitmap(url, fullname, bitmap);
					}
				    // The message is posted even when the bitmap is null.
				    Message msg = m_handler.obtainMessage(0, bitmap);
		    	    m_handler.sendMessage(msg);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        });
        
		// Null on a cache miss; the thumbnail arrives through the callback.
		return bitmap;
	}
	
	/**
	 * 参考图片保存的内容
	 */
	class ReferenceParam {
		
		/**
		 * 图片保存的标记值
		 */
		public Object m_tag = null;
		
		/**
		 * 图片保存的位图
		 */
		public Bitmap m_bitmap = null;
		
	}
	
	/**
	 * 异步读取图片的回调函数
	 */
	public interface CallBack {
		
		/**
		 * 图片读取成功，执行的函数
		 * @param bitmap 读取成功的位图
		 * @param tag 图片的标记值
		 */
		public void onLoaded(Bitmap bitmap, Object tag);
		
	}
	
	/**
	 * 当图片读取成功后，保存图片到缓存。
	 * @param url 图片地址
	 * @param fullname 图片保存的具体位置
	 * @param bitmap 图片的内容
	 */
	protected void saveRefrenceBitmap(String url, String fullname, Bitmap bitmap) {
		if (m_hashImages == null || bitmap == null) {
			return;
		}
		
		boolean saveflag = false;		
		synchronized (m_hashImages) {
			SoftReference<Bitmap> ref = m_hashImages.get(url);
			if (ref == null) {
				saveflag = true;
    			m_hashImages.put(url, new SoftReference<Bitmap>(bitmap));
    			
    			File file = new File(fullname);
        		if (!file.exists()) {		    
        			saveflag = true;
        		}
    		}
		}
		
		if (saveflag) {	
			new Thread(new Runnable() {
				public void run() {
					File file = new File(fullname);
	        		if (!file.exists()) {
	    			    // The extension is taken from fullname, which always ends in ".jpg" here,
	    			    // so the JPEG branch is the one taken.
	    			    String extname = CommonTools.getURLExtname(fullname);			
	        			try {
	        				if (extname.equalsIgnoreCase(".jpg")) {
	        					FileOutputStream out = new FileOutputStream(new File(fullname));
	        					// Each stream is closed in its own finally block; an IOException
	        					// from opening, compressing or closing is caught below.
	        					try {
	        						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        					} finally {
	        						out.close();
	        					}
	        				} else if (extname.equalsIgnoreCase(".png")) {
	        					FileOutputStream out = new FileOutputStream(new File(fullname));
	        					try {
	        						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	        					} finally {
	        						out.close();
	        					}
	        				}
	                    } catch (IOException e) {
	                    	e.printStackTrace();
	                    }			    
	    		    }
				}				
			}).start();
		}
	}	

}
