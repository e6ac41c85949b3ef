/*
 * Native MP3 encoding calls from the Lamecoder library; a failed load is only printed.
 */
package lorreren.kalaok.lutongnet;

public class LameCoder {
	public native void   init(int mp3Sampling, int mp3Channel1, String bitrate);
	public native int 	  encode(byte[] buffer, int size);
	public native void   release();

	
	static
	{
		try
		{
			System.loadLibrary("Lamecoder");
		}
		catch (UnsatisfiedLinkError ex)
		{
			ex.printStackTrace();
		}
	}
}
