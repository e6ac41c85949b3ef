package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lorreren.kalaok.lutongnet.comm.KalaOKProtocol;

/**
 * Helpers for preferences, files, URLs, the screen, the SIM and plain HTTP text.
 */
public class CommonTools {
	private static final int HTTP_TIME_OUT = 10000;

	/**
	 * file names the SharedPreferences file ("config.dat", "weibo_info.dat").
	 */
	public static void writePreference(String key, String value, Context context, String file) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns def when the key is absent.
	 */
	public static String readPreference(String key, String def, Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void removePreference(String key, Context context, String file) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns {height, width} in pixels.
	 */
	public static int[] getScreenDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	/**
	 * The text after the last '/'.
	 */
	public static String getURLFilename(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * The extension of the file name with its dot (".jpg"); "" when there is none, never null.
	 */
	public static String getURLExtname(String url) {
		if (url == null) {
			return "";
		}
		String filename = getURLFilename(url);
		int index = filename.lastIndexOf('.');
		return (index < 0 ? "" : filename.substring(index));
	}

	/**
	 * The text before the last '/'; "" when there is no '/'.
	 */
	public static String GetURLPath(String url) {
		int index = url.lastIndexOf('/');
		return (index < 0 ? "" : url.substring(0, index));
	}

	/**
	 * A missing source copies nothing.
	 */
	public static void copyFile(String src, String dst) {
		try {
			InputStream is = new FileInputStream(src);
			try {
				OutputStream os = new FileOutputStream(dst);
				try {
					byte[] buffer = new byte[4096];
					int length;
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a UTF-8 text file; null when it cannot be read.
	 */
	public static String loadTextfile(String path) {
		try {
			return readText(new FileInputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A blocking GET of UTF-8 text; null on any failure or a status other than 200.
	 */
	public static String httpGetText(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HTTP_TIME_OUT);
			conn.setReadTimeout(HTTP_TIME_OUT);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return readText(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String readText(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Writes the bitmap as a JPEG of quality 100.
	 */
	public static void savaBitmaptoJPGFile(Bitmap bitmap, String filename) {
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The SIM's IMSI; "" or null when there is no SIM, "" when the permission is missing.
	 */
	public static String getImsi(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telMgr.getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * A field still showing the placeholder that stands for an unset stored value (null or "null")
	 * gives that stored value back; any other text is returned as it is.
	 */
	public static String unlessPlaceholder(String text, String placeholder, String stored) {
		if (placeholder.equals(text) && ((null == stored) || "null".equalsIgnoreCase(stored)))
			return stored;
		return text;
	}

	/**
	 * Shows an epoch time in milliseconds, given as decimal text, as "yyyy-MM-dd HH:mm" in local
	 * time; other text comes back as it is.
	 */
	public static String dateFormat(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * Orders ring-back tone ringId through the app's server:
	 * GET imusic/order_ring?ring_id=&type=&imsi=&count=. Returns the reply text for
	 * JSONParser.parseOrderMusic, null on failure.
	 */
	public static String getOrderByImsi(String ringId, String type, String imsi, int count) {
		try {
			String url = KalaOKProtocol.getFullURL("imusic/order_ring")
					+ "?ring_id=" + URLEncoder.encode(ringId, "UTF-8")
					+ "&type=" + URLEncoder.encode(type, "UTF-8")
					+ "&imsi=" + URLEncoder.encode(imsi, "UTF-8")
					+ "&count=" + count;
			return httpGetText(url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
