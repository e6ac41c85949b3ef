/*
 * Loads bitmaps for URLs off the calling thread, looking first in an in-memory map of soft
 * references, then in a disk cache file named from the md5 of the URL plus its extension, and
 * finally on the network. Each load call creates a Handler on the calling thread and submits a
 * task to a four-thread pool. The task decodes or downloads the image, records it through
 * saveRefrenceBitmap and posts it to that Handler, which passes it to the CallBack with the
 * caller's tag. saveRefrenceBitmap also writes newly loaded JPEG or PNG images to disk on a thread
 * of its own. release clears the map, nulls the pool and the context, and ends the object's use.
 */
package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImage {
	
	/**
	 * 所使用的上下文环境
	 */
	Context m_cContext = null;
	
	/**
	 * 所启动的线程池
	 */
	private ExecutorService m_executorService = Executors.newFixedThreadPool(4);
	
	/**
	 * 加载图片的最大宽度
	 */
	private int m_max_width = 0;
	
	/**
	 * 加载图片的最大高度
	 */
	private int m_max_height = 0;
            
	/**
	 * 缓存已经下载的图片
	 */
	HashMap<String, SoftReference<Bitmap>> m_hashImages = new HashMap<String, SoftReference<Bitmap>>();
		
	/**
	 * With no size limits set, every image decodes at its full size.
	 */
	public AsyncLoadImage(Context context) {
		m_cContext = context;
	}
	
	/**
	 * 构造函数，设定加载图片的大小
	 * @param context 所使用的上下文环境
	 * @param max_width  图片加载后的最大宽度
	 * @param max_height 图片加载后的最大高度
	 */
	public AsyncLoadImage(Context context, int max_width, int max_height) {
		m_cContext = context;
		m_max_width = max_width;
		m_max_height = max_height;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		// A task that is already running can still reach saveRefrenceBitmap, which returns early
		// once the map is null.
		if (m_hashImages != null) {
			m_hashImages.clear();
			m_hashImages = null;
		}
		if (m_executorService != null) {
			if (!m_executorService.isShutdown()) {
				// shutdownNow drops queued tasks and interrupts running ones.
				m_executorService.shutdownNow();
			}
			m_executorService = null;
		}
		// Worker tasks check the context before posting a result, so no callback follows release.
		m_cContext = null;
		System.gc();
	}
	
	/**
	 * 异步读取图片的接口
	 * @param url 图片地址
	 * @param tag 图片对应的标记值
	 * @param callBack 图片读取成功后的回调函数
	 * @return 缓存中已有的位图，没有则返回null
	 */
	public Bitmap load(final String url, final Object tag, final CallBack callBack) {	
		// A null or empty URL returns null, and the callback is never invoked.
		if (url == null || "".equals(url)) {
			return null;
		}
		Bitmap bitmap = null;
		SoftReference<Bitmap> reference = null;
		
		synchronized (m_hashImages) {
			reference = m_hashImages.get(url);
		}
		
		// The entry can exist while its bitmap has been reclaimed; in that case the method falls
		// through and loads again.
		if (reference != null) {
			bitmap = reference.get();
			if (bitmap != null) {
				// On a cache hit the callback runs synchronously on the caller's thread before
				// load returns.
				callBack.onLoaded(bitmap, tag);
				return bitmap;
			}
		}
        
		// A Handler built without a Looper argument binds to the current thread's Looper, so load
		// must be called on a Looper thread, and the callback then runs on that thread.
		final Handler m_handler = new Handler() {
			public void handleMessage(Message msg) {
				if (callBack != null)
					callBack.onLoaded((Bitmap) msg.obj, tag);
			}
		};
        
    	m_executorService.submit(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = null;	
					String extname = CommonTools.getURLExtname(url);
					// The disk cache name is the md5 of the URL followed by its extension, such as
					// "<md5>.png" in the cache directory.
					String filename = CommonTools.md5(url) + extname;
					File dirFile = new File(HomeConstant.getCacheDir());
					dirFile.mkdirs();
					String fullname = String.format("%s/%s", dirFile.getPath(), filename);
					boolean b_net_load = false;
					File file = new File(fullname);
					if (!file.exists()) {
						b_net_load = true;
					} else {
					    // Two-pass decode: the first pass only fills outWidth and outHeight, the
					    // second decodes with the computed sample size.
					    if (m_max_width > 0 && m_max_height > 0) {
					    	BitmapFactory.Options options = new BitmapFactory.Options();
					    	options.inJustDecodeBounds = true;
					        bitmap = BitmapFactory.decodeFile(fullname, options);
					        options.inSampleSize = calculateInSampleSize(options, m_max_width, m_max_height);
					        options.inJustDecodeBounds = false;
					        bitmap = BitmapFactory.decodeFile(fullname, options);
					    } else {
			                bitmap = BitmapFactory.decodeFile(fullname);
					    }
						// An unreadable cache file is treated as missing, and the image is
						// downloaded instead.
						if (bitmap == null) {
							b_net_load = true;
						}
					}
					if (b_net_load) {
						bitmap = loadBitmap(url);
					}
				    // A bitmap read from disk goes through here too; its file already exists, so
				    // no rewrite is made.
				    if (bitmap != null) {
						saveRefrenceBitmap(url, fullname, bitmap);
					}
					// A null bitmap is still posted when the download fails, so callers receive
					// null in that case.
					if (m_cContext != null) {
						Message msg = m_handler.obtainMessage(0, bitmap);
				    	m_handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} // try
			}
        });
        
		// On a cache miss this is always null, because the task fills its own local variable; the
		// result arrives only through the callback.
		return bitmap;
	}
	
	/**
	 * 异步读取图片的接口
	 * @param url 图片地址
	 * @param oldUrl 旧的图片地址。当不存在url对应的图片时，则加载此图片，同时异步读取url对应的图片。
	 * @param tag 图片对应的标记值
	 * @param callBack 图片读取成功后的回调函数
	 * @return 缓存中已有的位图，没有则返回null
	 */
	public Bitmap load(final String url, final String oldUrl, final Object tag, final CallBack callBack) {
		// Same flow as the three-argument load, except that a missing file for url first posts the
		// image cached for oldUrl, if one exists.
		if (url == null || "".equals(url)) {
			return null;
		}
		Bitmap bitmap = null;
		SoftReference<Bitmap> reference = null;
		
		synchronized (m_hashImages) {
			reference = m_hashImages.get(url);
		}
		
		if (reference != null) {
			bitmap = reference.get();
			if (bitmap != null) {
				callBack.onLoaded(bitmap, tag);
				return bitmap;
			}
		}
		
		final Handler m_handler = new Handler() {
			public void handleMessage(Message msg) {
				if (callBack != null)
				    callBack.onLoaded((Bitmap) msg.obj, tag);
			}
		};
		
		m_executorService.submit(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = null;
					String extname = CommonTools.getURLExtname(url);
					String filename = CommonTools.md5(url) + extname;
					String oldExtname = CommonTools.getURLExtname(oldUrl);
					// A null oldUrl is replaced before hashing, so md5 is not given null.
					String oldFilename = CommonTools.md5(oldUrl == null ? "" : oldUrl) + oldExtname;
					File dirFile = new File(HomeConstant.getCacheDir());
					dirFile.mkdirs();
					String fullname = String.format("%s/%s", dirFile.getPath(), filename);
					String oldFullname = String.format("%s/%s", dirFile.getPath(), oldFilename);
					boolean b_net_load = false;
					File file = new File(fullname);
					File oldFile = new File(oldFullname);
					// With no file for url, the old image is shown first and the network load
					// follows. If the old file is missing too, only the network load is made.
					if (!file.exists()) {
						b_net_load = true;
						if (!oldFile.exists()) {
							// Nothing to show before the network load.
						} else if (m_max_width > 0 && m_max_height > 0) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							bitmap = BitmapFactory.decodeFile(oldFullname, options);
						        options.inSampleSize = calculateInSampleSize(options, m_max_width, m_max_height);
						        options.inJustDecodeBounds = false;
						        bitmap = BitmapFactory.decodeFile(oldFullname, options);
				        } else {
				    	    bitmap = BitmapFactory.decodeFile(oldFullname);
				        }
						// The callback can therefore fire twice: first with the old image, then
						// with the network result posted further down.
						if (bitmap != null) {
							Message msg = m_handler.obtainMessage(0, bitmap);
				    	    m_handler.sendMessage(msg);
						}
					} else {
					    if (m_max_width > 0 && m_max_height > 0) {
					    	BitmapFactory.Options options = new BitmapFactory.Options();
					    	options.inJustDecodeBounds = true;
					    	bitmap = BitmapFactory.decodeFile(fullname, options);
					        options.inSampleSize = calculateInSampleSize(options, m_max_width, m_max_height);
					        options.inJustDecodeBounds = false;
					        bitmap = BitmapFactory.decodeFile(fullname, options);
					    } else {
				    	    bitmap = BitmapFactory.decodeFile(fullname);
					    }
						if (bitmap == null) {
							b_net_load = true;
						}
					}
					if (b_net_load) {
						// Here the old image is replaced by the download result; if the download
						// fails, the second callback receives null.
						bitmap = loadBitmap(url);
					}
				    if (bitmap != null) {
						// The image is stored under url and its file name only, never under
						// oldUrl.
						saveRefrenceBitmap(url, fullname, bitmap);
					}
					if (m_cContext != null) {
					    Message msg = m_handler.obtainMessage(0, bitmap);
				    	m_handler.sendMessage(msg);				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        });
        
		// Null on a cache miss; images arrive through the callback.
		return bitmap;
	}
	
	/**
	 * 计算图片的缩放比例。
	 * @param options 图片参数
	 * @param reqWidth 最大宽度
	 * @param reqHeight 最大高度
	 * @return 图片的缩放比例
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {	        
	        // Takes the smaller of the two rounded-up ratios. For example, a 1920x1080 image with
	        // limits of 400 by 300 gives ceil(1080/300)=4 and ceil(1920/400)=5, so the result is
	        // 4; BitmapFactory treats sample sizes as powers of two.
	        inSampleSize = (int)Math.min(Math.ceil((float)height / (float)reqHeight), Math.ceil((float)width / (float)reqWidth));

	        // Ratios of 2 or less mean no reduction. An 800x600 image with limits of 400 by 300
	        // gives 2, which becomes 1 and decodes at full size.
	        if (inSampleSize <= 2) {
	        	inSampleSize = 1;
	        }
	    }
	    return inSampleSize;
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
	 * @param fullname 图片保存到本地的文件全名
	 * @param bitmap 图片的内容
	 */
	protected void saveRefrenceBitmap(String url, String fullname, Bitmap bitmap) {
		// Returns when the loader has been released or nothing was loaded.
		if (m_hashImages == null || bitmap == null) {
			return;
		}
		
		boolean saveflag = false;		
		synchronized (m_hashImages) {
			// If the URL already has an entry, even a reclaimed one, the map is left unchanged and
			// no file write is started.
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
			// The write runs on a new thread outside the pool, so shutdownNow in release does not
			// stop it.
			new Thread(new Runnable() {
				public void run() {
					File file = new File(fullname);
	        		// Existence is checked again on the writer thread, so files that already exist
	        		// are not rewritten.
	        		if (!file.exists()) {
	    			    String extname = CommonTools.getURLExtname(url);			
	        			FileOutputStream fos = null;
	        			try {
	        				// The format follows the URL's extension; any other extension writes
	        				// no file, so such images are cached only in memory.
	        				if (extname.equalsIgnoreCase(".jpg")) {
	        					fos = new FileOutputStream(new File(fullname));
	        					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        				} else if (extname.equalsIgnoreCase(".png")) {
	        					fos = new FileOutputStream(new File(fullname));
	        					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        				}
	                    } catch (FileNotFoundException e) {
	                    	e.printStackTrace();
	                    } finally {
	                    	// The stream is closed whether compress succeeded or the open failed
	                    	// after creating it.
	                    	if (fos != null) {
	                    		try {
	                    			fos.close();
	                    		} catch (IOException e) {
	                    			e.printStackTrace();
	                    		}
	                    	}
	                    }
	    		    }
				}				
			}).start();
		}
	}
	
	/**
	 * 读取网络的图片
	 * @param url 图片的网络地址
	 * @return 读取到的位图
	 */
	public static Bitmap loadBitmap(String url) {
		// Blocking network read, called from pool threads; it returns null for a malformed URL, an
		// I/O error or data that BitmapFactory cannot decode.
		Bitmap bitmap = null;
		
		try {
			URL urlConnect = new URL(url);
			// getContent is cast to an InputStream, and try-with-resources closes it after
			// decoding.
			try (InputStream is = (InputStream) urlConnect.getContent()) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

}
