/*
 * Converts the recorded temporary WAV file to MP3 with LameCoder on a new thread each time the
 * service starts, publishing progress in the static percent field and stopping itself at the end.
 * During encoding, percent stays between 0 and 99; it becomes 100 only after the encoder is
 * released, whether or not the conversion succeeded. Binding is not supported.
 */
package lorreren.kalaok.lutongnet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AutoTransformService extends Service {

	//mp3转码
	LameCoder encoder = null;
	
	public static int percent = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);		
    	// Every start launches a new conversion thread, from 0 percent.
    	percent = 0;
    	Thread thread = new Thread(new transfromRunnable());
    	thread.start();    	
    }
    
    @Override
    public void onDestroy() {    	
    	super.onDestroy();
    }
    
    class transfromRunnable implements Runnable {

		@Override
		public void run() {
			encoder = new LameCoder();
			encoder.init(22050, 1, HomeConstant.getRecordMp3filename());
			String wavfile = HomeConstant.getRecordTmpfilename();
			
			byte[] buffer = new byte[32 * 1024];
			FileInputStream instream = null;
			// Starts at 44 to count the skipped header, so progress is the bytes consumed over the
			// file length. For example, with a 1,000,044-byte file, after the first 32768-byte
			// chunk (44+32768)*100/1000044 gives 3.
			long duration = 44;
			int read = 0;
			int i = 0;
			int result = 0;
			try {
				instream = new FileInputStream(wavfile);
				// available() on a file stream serves as the total length for the percentage.
				long length = instream.available();	    		
				// 跳过44字节的wav文件头
				instream.read(buffer, 0, 44);
				
				while ((read = instream.read(buffer, 0, buffer.length)) > 0) {		
					result = encoder.encode(buffer, read);
					i++;
					System.out.println(String.format("faccEncoder %d, result %d", i, result));
					duration += read;
					int temp = (int) (duration * 100 / length);
					// Capped at 99, so only the end of the run reports 100.
					if (temp >= 100) {
						percent = 99;
					} else {
					    percent = temp;
					}
				} //while
				
				// 退出
				instream.close();
				buffer = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Also reached after a FileNotFoundException or IOException, so a failed conversion
			// also ends at 100.
			encoder.release();
			percent = 100;
			AutoTransformService.this.stopSelf();
		} // run
    	
    } // class
	
}
