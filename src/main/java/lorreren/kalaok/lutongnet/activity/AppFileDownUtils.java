/*
 * A background thread that downloads one file by HTTP GET into an app folder under mobile_kala_ok
 * on external storage and reports to a Handler through messages whose what is one of the MSG_
 * codes. The constructor checks free external space first and keeps the URL and file name only
 * when at least 30 MiB are free; otherwise mDownloadUrl stays null and run() just sends
 * MSG_UNDOWN. run() sends MSG_DOWNING, creates the folders and calls downloadFile, which sends
 * MSG_DOWNING with a percentage in arg1 whenever it changes. run() then ends with MSG_FINISH,
 * carrying the saved path in obj, or with MSG_FAILURE. Construct the object, then call start();
 * the messages are handled on the Handler's own thread.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.HomeConstant;

public class AppFileDownUtils extends Thread
{

	private String mDownloadUrl;
	private String mFileName;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Shared by run, downloadFile and handleMessage. Each send builds a new Message rather than
	 * resending one that may still be queued.
	 */
	private Message msg;

	public static final int MSG_UNDOWN = 0x00;
	public static final int MSG_DOWNING = 0x01;
	public static final int MSG_FINISH = 0x02;
	public static final int MSG_FAILURE = 0x03;

	private final String APP_FOLDER = "app";
	private final String APK_FOLDER = "mobile_kala_ok";

	public AppFileDownUtils(Context mContext, Handler mHandler,
			String downloadUrl, String fileName)
	{
		long availableSize = HomeConstant.getAvailableExternalMemorySize();

		// The threshold is 30 MiB (1024*1024*30 = 31,457,280 bytes). Below it the hint is shown and
		// run() only reports MSG_UNDOWN.
		if (availableSize < 1024 * 1024 * 30)
		{
			this.mContext = mContext;
			this.mHandler = mHandler;
			CommonUI.showMessage(this.mContext, "您的SD卡剩余数量小于10M,某些功能将无法使用，请及时清理...");
		}
		else
		{
			this.mContext = mContext;
			this.mHandler = mHandler;
			mDownloadUrl = downloadUrl;
			mFileName = fileName;

			msg = new Message();
		}
	}

	@Override
	public void run()
	{
		try
		{
			if (mDownloadUrl == null)
			{
				mHandler.sendEmptyMessage(MSG_UNDOWN);
			}
			else if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				Message downingMsg = new Message();
				downingMsg.what = MSG_DOWNING;
				mHandler.sendMessage(downingMsg);

				File sdCard = Environment.getExternalStorageDirectory();
				// mkdir creates only one level, so the parent mobile_kala_ok folder is made before
				// the app folder inside it.
				File fold = new File(sdCard.getPath() + File.separator + APK_FOLDER);
				File folder = new File(sdCard.getPath() + File.separator + APK_FOLDER + File.separator + APP_FOLDER);

				if (!fold.exists())
				{
					fold.mkdir();
				}

				if (!folder.exists())
				{
					folder.mkdir();
				}
				
				File saveFilePath = new File(folder, mFileName);
				System.out.println(saveFilePath);
				// Blocks this thread until the whole body is written or the attempt fails.
				boolean downSuc = downloadFile(mDownloadUrl, saveFilePath);

				if (downSuc)
				{
					msg = new Message();
					msg.what = MSG_FINISH;
					msg.obj = saveFilePath.toString();
					mHandler.sendMessage(msg);
				}
				else
				{
					msg = new Message();
					msg.what = MSG_FAILURE;
					mHandler.sendMessage(msg);
				}
			}
			else
			{
				// A toast needs a looper, so it is shown from the handler's (the UI) thread.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// The toast text is the storage state string reported when the media is
						// not mounted.
						Toast.makeText(mContext, Environment.getExternalStorageState(),
								Toast.LENGTH_SHORT).show();
					}
				});

				msg = new Message();
				msg.what = MSG_FAILURE;
				mHandler.sendMessage(msg);
			}
		}
		catch (Exception ex)
		{
			// Any exception thrown in run, including from folder creation or from sending, ends as
			// MSG_FAILURE.
			mHandler.sendEmptyMessage(MSG_FAILURE);
		}
	}

	/**
	 * Returns true only when the response code is 200 and the stream is read to its end. Any other
	 * code, or any exception while connecting, reading or writing, returns false.
	 */
	public boolean downloadFile(String dUrl, File saveFilePath)
	{
		boolean result = false;

		int downFileSize = 0;
		int fileSize = 0;
		int tempProgress = -1;
		try
		{
			URL url = new URL(dUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (con == null)
				return false;
			con.setReadTimeout(10 * 1000);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.connect();

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				fileSize = con.getContentLength();
				InputStream is = con.getInputStream();
				FileOutputStream fos = new FileOutputStream(saveFilePath);

				byte[] buffer = new byte[1024];

				while (true)
				{
					int len = is.read(buffer);
					if (len == -1)
						break;
					downFileSize += len;
					// Example: with a content length of 2048, the first 1024-byte read gives
					// 1024*100.0/2048 = 50.
					int progress = (int) (downFileSize * 100.0 / fileSize);

					fos.write(buffer, 0, len);

					// only report when the percentage actually changes
					if (tempProgress != progress)
					{
						msg = new Message();
						msg.what = MSG_DOWNING;
						msg.arg1 = progress;
						mHandler.sendMessage(msg);
						tempProgress = progress;
					}
				}

				fos.flush();
				fos.close();
				is.close();

				result = true;
			}
		}
		catch (Exception ex)
		{
			ex.getMessage();
			result = false;
		}

		return result;
	}

	/**
	 * Sends MSG_DOWNING with progress in arg1 when its condition holds or progress is 100. It
	 * returns the value the caller should keep as the last reported progress.
	 */
	protected int handleMessage(int tempProgress, int progress)
	{
		if ((tempProgress != progress && tempProgress - progress >= 1)
				|| (progress == 100))
		{
			tempProgress = progress;
			msg = new Message();
			msg.what = MSG_DOWNING;
			msg.arg1 = progress;
			mHandler.sendMessage(msg);
		}
		return tempProgress;
	}
}
