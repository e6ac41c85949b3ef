/*
 * Holds shared key names, file names and folder names, and builds storage paths under a hidden
 * home folder, which sits on external storage when it is mounted and under the data directory
 * otherwise. getStorageHomeDir creates the home folder, and the photo, music and cache getters
 * also create their own subfolder, but the record getters only build the path. An empty string
 * from getStorageHomeDir means there is no base directory, and the getters built on it return
 * empty too. The memory helpers multiply StatFs block counts by block size, and the external ones
 * return -1 when external storage is not mounted.
 */
package lorreren.kalaok.lutongnet;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class HomeConstant {

	public static final String PROFILE_PARAMETER = "config.dat";				//常量文件
	
	public static final String LOGIN_SYS_NAME = "user_name";
	
	public static final String SEARCH_TYPE_ALL = "all";
	
	public static final String SEX_MALE = "m";
	public static final String SEX_FEMALE = "f";
	
	/**
	 * Base screen used by HomeController.loadScreenBitmap: a 480x800 display at density 1.5 needs
	 * no bitmap scaling.
	 */
	public static final float DISP_BASE_DENSITY = 1.5F;
	public static final int DISP_BASE_HEIGHT = 800;
	public static final int DISP_BASE_WIDTH = 480;
	
	public static final String KEY_NAME_CLASS_NAME = "class_name";				//动态启动的类名，用于从数据库读取参数
	public static final String KEY_NAME_LOGIN_NAME = "login_name";				//用户名
	public static final String KEY_NAME_LOGIN_PASSWORD= "login_password";			//登录密码
	public static final String KEY_NAME_PICTURE_TYPE= "pickture_type";			//图片类型
	
	public static final String HOT_OR_NEW_MV = "hot_or_new_mv";
	public static final String STAR_OF_MV = "star_of_mv";
	public static final String DETAIL_LIST_MV = "detail_list_mv";
	public static final String PATTERN_DETAIL_MV = "pattern_detail_mv";
	public static final String HOME_SCROLL_MESSAGE_POSITION = "home_position";
	
	public static final String FILENAME_HOME_WORKS_CACHE = "hot_works.txt";				//作品缓存文件
	public static final String PATH_HOME = ".mobile_kala_ok";					//自动生成目录
	public static final String PATH_MEDIA = "music";
	public static final String PATH_PHOTO = "photo";
	public static final String PATH_RECORD = "record";
	public static final String PATH_CACAHE = "cache";
	
	public static final String RECORD_TMP_FILENAME = "tmp_record.wav";
	public static final String RECORD_MP3_FILENAME = "tmp_record.mp3";
	public static final String CAMERA_TMP_FILENAME = "tmp_picture.jpg";
	
	public static final String HEADIMAGE_TMP_FILENAME = "tmp_head_image.jpg";  //个人头像缓存文件
	
	public static final String MEDIA_FORMAT_MP3 = "mp3";
	public static final String MEDIA_FORMAT_MV = "mv";
	public static final String MEDIA_SPEED_CODE = "hight";
	
	public static final String CALL_BACK_SINA_URL= "http://www.callback-site.example";  //新浪接口相关

	/**
	 * Returned by the external-memory getters when storage is not mounted, so a size of -1 means
	 * unavailable and not zero bytes.
	 */
	private static final int ERROR = -1;
	
	
	public HomeConstant() {	}
	
	public static String getStorageHomeDir() {			//应用存储主目录
		File dir = null;
		if (externalMemoryAvailable())
		{
			dir = Environment.getExternalStorageDirectory();
		}
		else
		{
			dir = Environment.getDataDirectory();
		}
		if (dir == null) return "";
		
		// The format puts a slash before an already absolute path, e.g. /mnt/sdcard gives
		// //mnt/sdcard/.mobile_kala_ok.
		String dirname = String.format("/%s/%s", dir.getAbsolutePath(), PATH_HOME);
		if (!(new File(dirname)).exists())
		{
			File file = new File(dirname);
			// mkdir makes only the last folder, and its result is not checked, so the path is
			// returned even if creation fails.
			file.mkdir();
		}
		return dirname;
	}
	
	public static String getPhotoDir() {
		String dir = getStorageHomeDir();
		// An empty home path gives an empty result rather than a relative "photo" path.
		if (dir.length() <= 0) return "";
		
		String str = String.format("%s/%s", dir, PATH_PHOTO);
		File file = new File(str);	//相机目录
		if (!file.exists()) {
			file.mkdir();
		}
		return str; 
	}
	
	public static String getMusicDir() {
		String dir = getStorageHomeDir();
		if (dir.length() <= 0) return "";
		if (!(new File(dir)).exists())
		{
			File file = new File(dir);
			file.mkdir();
		}
		
		String str = String.format("%s/%s", dir, PATH_MEDIA);
		if (!(new File(str)).exists())
		{
			File file = new File(str);
			file.mkdir();
		}
		return str;
	}
	
	public static String getRecordDir() {
		String str = "";
		String dir = getStorageHomeDir();
		if (dir.length() <= 0) return str;
		
		// Unlike the photo, music and cache getters, this one does not create the record folder.
		str = String.format("%s/%s", dir, PATH_RECORD);
		
		return str;
	}
	
	public static String getRecordTmpfilename() {
		String str = "";
		String dir = getRecordDir();
		// getRecordDir returns "" rather than null when there is no home folder, so the empty
		// check is the one that applies.
		if (dir == null || dir.length() == 0) return str;
		
		str = String.format("%s/%s", dir, RECORD_TMP_FILENAME);
		return str;
	}
	
	public static String getRecordMp3filename() {
		String str = "";
		String dir = getRecordDir();
		if (dir == null || dir.length() == 0) return str;
		
		str = String.format("%s/%s", dir, RECORD_MP3_FILENAME);
		return str;
	}
	
	public static String getCameraTmpfilename() {
		String str = "";
		String dir = getPhotoDir();
		if (dir == null || dir.length() == 0) return str;
		
		str = String.format("%s/%s", dir, CAMERA_TMP_FILENAME);
		return str;
	}
	
	public static String getHeadImagefilename() {
		String str = "";
		String dir = getPhotoDir();
		if (dir == null || dir.length() == 0) return str;
		
		str = String.format("%s/%s", dir, HEADIMAGE_TMP_FILENAME);
		return str;
	}
	
	public static String getCacheDir() {
		String dir = getStorageHomeDir();
		if (dir == null || dir.length() == 0) return "";
		
		String str = String.format("%s/%s", dir, PATH_CACAHE);
		if (!(new File(str)).exists()) {
			File file = new File(str);
			file.mkdir();
		}
		return str;
	}
	
	/**
	 * Storage counts as available only when its state equals MEDIA_MOUNTED, so read-only or
	 * missing media count as unavailable.
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);
	}
	
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Block size is widened to long before multiplying, e.g. 4096 × 1,000,000 blocks =
		// 4,096,000,000 bytes with no int overflow.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return ERROR;
		}
	}
	
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return ERROR;
		}
	}
	
	/**
	 * Checks the same mount state that getStorageHomeDir uses, so it reports free space on the
	 * storage that home files go to.
	 */
	public static long getAvailableMemorySize() {
		if (externalMemoryAvailable()) {
			return getAvailableExternalMemorySize();
		} else {
			return getAvailableInternalMemorySize();
		}
	}
}
