/*
 * Records mono 16-bit PCM from the microphone at 22050 Hz into a WAV file, raising the volume of
 * each sample as it is written. Calls must go constructor, setOutputFile, prepare, start, stop,
 * with m_record_state moving from INITIALIZING to READY to RECORDING to STOPPED; each step does
 * nothing when the state doesn't match. prepare writes a 44-byte header with zero sizes, and
 * onPeriodicNotification appends sample bytes and counts them in m_payload_size. stop then seeks
 * back to fill the sizes in. release frees the recorder, and reset builds a fresh one in
 * INITIALIZING.
 */
package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WaveRecord implements AudioRecord.OnRecordPositionUpdateListener{
	
	/**
	 * Receives each chunk as read, before amplification. buffer_size is the number of samples
	 * actually read.
	 */
	public interface OnNotification {
		public void onNotification(short[] buffer, int buffer_size);
	}
	
	public enum State{INITIALIZING, READY, RECORDING, ERROR, STOPPED};
	
	static final int AUDIO_FREQUENCY = 22050;
	static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	static final int CHANNEL_NUMBER = 1;	// 单声道
	static final int BITS_PER_SAMPLE = 16;
	// 通知周期间隔
	static final int NOTIFY_PERIOD = 100;
	
	/**
	 * Bytes of sample data written so far, two per sample; start resets it to 0.
	 */
	int m_payload_size;
	
	AudioRecord m_audio_record;
	String m_file_name;
	State m_record_state;
	OnNotification m_notification;
	
	RandomAccessFile m_file_writer;
	/**
	 * Notification period in frames: the minimum buffer size in bytes halved, since each mono
	 * 16-bit frame is two bytes. That gives one notification per buffer's worth of samples.
	 */
	int m_frame_period;
	short[] m_buffer;
	byte[] m_byte_buf;
	int m_buffer_size;
	
	
	
	/**
	 * Throws when the recorder cannot be initialized, releasing it first.
	 */
	public WaveRecord() throws Exception {
		m_buffer_size = AudioRecord.getMinBufferSize(AUDIO_FREQUENCY, AUDIO_CHANNEL, AUDIO_ENCODING);
		m_frame_period = m_buffer_size / 2;
		m_audio_record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_FREQUENCY, AUDIO_CHANNEL, AUDIO_ENCODING, m_buffer_size);
		if (m_audio_record.getState() != AudioRecord.STATE_INITIALIZED){
			m_audio_record.release();
			throw new Exception("AudioRecord initialization failed");
		}
		m_audio_record.setRecordPositionUpdateListener(this);
		m_audio_record.setPositionNotificationPeriod(m_frame_period);
		m_file_name = null;
		m_record_state = State.INITIALIZING;
	}
	
	@Override
	public void onMarkerReached(AudioRecord recorder) {
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		// m_buffer is null before prepare and after release, so notifications at those times are
		// ignored. While paused, samples are still read, draining the recorder, but are neither
		// passed on nor written, so the paused span is left out of the file.
		if (m_buffer != null){
			int done = recorder.read(m_buffer, 0, m_buffer.length);
			
			if(!ispause){
				if (done >= 0){
					if(m_notification != null){
						m_notification.onNotification(m_buffer, done);
					}
					m_payload_size += (done * 2);//已写入的数据字节数
					try {
						// The whole buffer is converted, but only the done * 2 bytes actually read
						// are written.
						recordUpVolume(m_buffer, m_buffer.length, 1);
						m_file_writer.write(m_byte_buf, 0, done * 2);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	protected byte[] recordShortToByte(short[] m_short){
		int size = m_short.length;
		byte[] b = new byte [size * 2];
		for(int i=0; i < size; i++){
			b[i*2] = shortToByteLower(m_short[i]);
			b[i*2 + 1] =  shortToByteHigher(m_short[i]);	
		}
		return b;
	}
	
	/**
	 * Scales each sample by 1.25 uRepeat times, clamping to the 16-bit range after each pass, and
	 * stores it little-endian in m_byte_buf. E.g. 30000 becomes 37500 and is clipped to 32767,
	 * while -100 becomes -125, stored as 0x83 then 0xFF. isize must not exceed m_byte_buf.length /
	 * 2.
	 */
	protected void recordUpVolume(short[] m_short, int isize, int uRepeat){        
	    int i;
	    int j;             
	    long dwData;          
	         
	    //循环唱音量(循环读取录音缓冲区数值)         
	    for (i = 0;i<isize;i++)         
	    {                 
	       dwData = m_short[i];
	        //进行多次倍率处理         
	        for (j=0;j<uRepeat;j++)         
	        {           
	            dwData= (long) (dwData * 1.25);           
	         
	            //判断临界就限             
	            if (dwData < -32768) dwData=-32768;           
	            if (dwData > 32767) dwData=32767;         
	         
	        }                 
	     
	        //再次保存数据         
	        m_byte_buf[i*2] = (byte) (dwData & 0xFF) ;
	        m_byte_buf[i*2+1] = (byte) ((dwData >> 8 )& 0xFF) ;
	    }     
	}  
	
	/**
	 * Masks each byte to 0..255 before combining so sign extension can't spill into the other
	 * half. b1 is the low byte.
	 */
	protected short byteToShort(byte b1, byte b2){
		return (short)((0xff & b1) | ((0xff & b2) << 8));
	}
	   
	protected short longToShort(long l){
		return (short) ((l >> 16) & 0x0ffff);
	}
	
	protected byte shortToByteLower(short s){
		return (byte)(s & 0x00ff);
	}
	
	protected byte shortToByteHigher(short s){
		return (byte)((0xff00 & (s)) >> 8) ;
	}

	public void setOutputFile(String filename){
		// Ignored unless INITIALIZING. Everything before the last '/' is created as directories; a
		// bare name such as "a.wav" has no '/' and creates nothing.
		if(getState() == State.INITIALIZING){
			m_file_name = filename;
			// 若文件名含有路径,创建相应的路径
			int index  = m_file_name.lastIndexOf('/');
			if(index >= 0){
				String dir = m_file_name.substring(0,index);
				File file = new File(dir);
				file.mkdirs();
			}
		}
	}
	
	public void setOnNotification(OnNotification noti){
		m_notification = noti;
	}
	
	public State getState(){
		return m_record_state;
	}

	boolean ispause=false;
	public void pause(){
		ispause=true;
	}
	
	public void resume(){
		ispause=false;
	}
	
	public void prepare(){
		// RandomAccessFile writes big-endian, so each numeric field is byte-reversed to the
		// little-endian order WAV uses. The zero size placeholders read the same either way. Byte
		// rate is 22050 * 1 * 16 / 8 = 44100, and block align is 2. On an IO error the state stays
		// INITIALIZING.
		if(State.INITIALIZING == m_record_state)
		{ try
			{
				m_file_writer = new RandomAccessFile(m_file_name,"rw");
				m_file_writer.setLength(0);
				m_file_writer.writeBytes("RIFF");
				m_file_writer.writeInt(0);
				m_file_writer.writeBytes("WAVE");
				m_file_writer.writeBytes("fmt ");
				m_file_writer.writeInt(Integer.reverseBytes(16));	// Sub-chunk size, 16 for PCM
				m_file_writer.writeShort(Short.reverseBytes((short) 1));	// AudioFormat, 1 for PCM
				m_file_writer.writeShort(Short.reverseBytes((short) CHANNEL_NUMBER));	// Number of channels, 1 for mono
				m_file_writer.writeInt(Integer.reverseBytes(AUDIO_FREQUENCY));	// Sample rate
				m_file_writer.writeInt(Integer.reverseBytes((AUDIO_FREQUENCY * CHANNEL_NUMBER * BITS_PER_SAMPLE / 8)));	// Byte rate
				m_file_writer.writeShort(Short.reverseBytes((short) (CHANNEL_NUMBER * BITS_PER_SAMPLE / 8)));	// Block align
				m_file_writer.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));	// Bits per sample
				m_file_writer.writeBytes("data");
				m_file_writer.writeInt(0);
				// m_buffer holds as many samples as fit in the minimum buffer, and m_byte_buf
				// holds exactly their bytes.
				m_buffer = new short[m_buffer_size / 2];
				m_byte_buf = new byte[m_buffer_size];
				m_record_state = State.READY;
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	
	public void start(Context context){
		if(State.READY == getState())
		{
			m_payload_size = 0;
			m_audio_record.startRecording();
			// This first buffer read after starting is dropped: it is not written and not counted
			// in m_payload_size.
			m_audio_record.read(m_buffer, 0, m_buffer.length);
			m_record_state = State.RECORDING;
		}
    }
	
	public void stop(){
		if(State.RECORDING == getState()){
			m_audio_record.stop();
			try{
				// Offset 4 holds the RIFF size, which is the 36 header bytes after it plus the
				// data; offset 40 holds the data size. E.g. one second of sound is 44100 bytes,
				// giving 44136 and 44100.
				m_file_writer.seek(4);
				m_file_writer.writeInt(Integer.reverseBytes(36 + m_payload_size));
				m_file_writer.seek(40);
				m_file_writer.writeInt(Integer.reverseBytes(m_payload_size));
				m_file_writer.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			m_record_state = State.STOPPED;
		}
	}
	
	public void release(){
		// stop runs first so a recording gets its header completed. A file that was prepared but
		// never started is only closed, keeping its zero sizes.
		stop();
		m_byte_buf = null;
		m_buffer = null;
		if(State.READY == getState()){
			try{
				m_file_writer.close();
				m_file_writer = null;
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		if(m_audio_record != null){
			m_audio_record.release();
			m_audio_record = null;
		}
	}
	
	public void reset(){
		// Skipped in ERROR state. The new recorder reuses the buffer size and notification period
		// from the constructor, and setOutputFile and prepare must be called again before
		// recording.
		if(State.ERROR != getState()){
			release();
			m_file_name = null;
			m_audio_record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_FREQUENCY, AUDIO_CHANNEL, AUDIO_ENCODING, m_buffer_size);
			m_audio_record.setRecordPositionUpdateListener(this);
			m_audio_record.setPositionNotificationPeriod(m_frame_period);
			m_record_state = State.INITIALIZING;
		}
	}
}
