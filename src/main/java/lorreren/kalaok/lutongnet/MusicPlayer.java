/*
 * Wraps a single Android MediaPlayer and registers this object as its handler for all seven
 * listener types. play resets the player and prepares a URI asynchronously, and onPrepared starts
 * playback and sets m_bPareped. m_statusPlay records the intended state, and getStatus combines it
 * with isPlaying. Duration, current time and seekTo reach the player only once it is prepared.
 * Each set*Listener method replaces this object's handler for that event, so replacing the
 * prepared listener stops m_bPareped from being set.
 */
package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, 
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, 
    MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, 
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener
{
	/**
	 * The player stays idle until play supplies a data source.
	 */
	public MusicPlayer()
	{
		m_mPlayer = new MediaPlayer();
		m_mPlayer.setOnPreparedListener(this);
		m_mPlayer.setOnBufferingUpdateListener(this);
		m_mPlayer.setOnCompletionListener(this);
		m_mPlayer.setOnVideoSizeChangedListener(this);
		m_mPlayer.setOnErrorListener(this);
        m_mPlayer.setOnInfoListener(this);
        m_mPlayer.setOnSeekCompleteListener(this);
        m_statusPlay = STATUS_STOP;
	}
	
	/**
	 * Goes straight to the player without a null check.
	 */
	public void setVolume(float fLeftVolume, float rightVolume)
	{
		m_mPlayer.setVolume(fLeftVolume, rightVolume);
	}
	
	/**
	 * The holder is stored so that play can attach it again after each reset.
	 */
	public void setHolder(SurfaceHolder holder)
	{
		if(m_mPlayer!=null)
		   m_mPlayer.setDisplay(holder);
		m_holder = holder;
	}
	
	/**
	 * Returns true once prepareAsync has been issued, before preparation finishes; playback begins
	 * later, in onPrepared.
	 */
	public boolean play(String strUri)
	{
		boolean bRet = false;
		if(strUri==null)
		{
			Log.i(TAG, "play parameter error");
			return bRet;
		}
		
		try
		{
			if (m_mPlayer.isPlaying())
			{
				m_mPlayer.stop();
			}
			
			// reset returns the player to idle so a new data source can be set; m_bPareped stays
			// false until onPrepared.
			m_mPlayer.reset();
			m_bPareped = false;
			if(m_holder!=null)
			   m_mPlayer.setDisplay(m_holder);
			m_mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_mPlayer.setScreenOnWhilePlaying(true);
			m_mPlayer.setDataSource(strUri);
			
			m_mPlayer.prepareAsync();
			m_uri = strUri;
			
			bRet = true;
			// The status is set to playing before any sound starts.
			m_statusPlay = STATUS_PLAYING;
			Log.i(TAG, "prepare async");
		}
		catch (Exception e)
		{
	         // An exception with a message fails the call. One without a message triggers a single
	         // rebuild and retry, in which a setDataSource failure fails the call.
	         if (e.getMessage() != null)
	         {
	        	 bRet = false;
	         }
	         else
	         {
		         // 异常无消息时重新初始化播放器并再次尝试
		         if (m_mPlayer.isPlaying()) 
		         {
		             m_mPlayer.stop();
		         }
		         
		         m_mPlayer.reset();
		         if(m_holder!=null)
		 	         m_mPlayer.setDisplay(m_holder);
		         m_mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		         m_mPlayer.setScreenOnWhilePlaying(true);

		         try
		         {
		             m_mPlayer.setDataSource(strUri);
		         }
		         catch (Exception e1)
		         {
		             // The player is left reset and the status unchanged.
		             return false;
		         }
		         
		         m_mPlayer.prepareAsync(); 
		         m_uri = strUri;
		         bRet = true;
		         m_statusPlay = STATUS_PLAYING;
		         Log.i(TAG, "prepare async");
	         }
		}
         
		return bRet;
	}
	
	/**
	 * Only acts while playing, so when not playing the status stays as it was.
	 */
	public void pause()
	{
		if (m_mPlayer!=null && m_mPlayer.isPlaying())
		{
		    m_mPlayer.pause();
		    m_statusPlay = STATUS_PAUSE;
		}
		
		Log.i(TAG, "pause");
	}
	
	/**
	 * A paused player is not stopped here and keeps STATUS_PAUSE. After a stop, play or restart is
	 * needed to prepare the player again.
	 */
	public void stop()
	{
		if (m_mPlayer!=null && m_mPlayer.isPlaying())
		{
		    m_mPlayer.stop();
		    m_statusPlay = STATUS_STOP;
		    m_bPareped = false;
		}
		
		Log.i(TAG, "stop");
	}
	
	/**
	 * Replays the last URI from the beginning, through the full reset and prepare path.
	 */
	public void restart()
	{
		if(m_mPlayer!=null && m_uri!=null)
		{
			play(m_uri);
		}
	}
	
	/**
	 * m_statusPlay is not updated here, but getStatus checks isPlaying first, so it still reports
	 * playing.
	 */
	public void continuePlay()
	{
		if(m_mPlayer!=null)
		{
		    int nPosition = m_mPlayer.getCurrentPosition();
		    m_mPlayer.seekTo(nPosition);
	        m_mPlayer.start();
		}
		
		Log.i(TAG, "continue");
	}
	
	public void continuePlay(int nPosition)
	{
		if(m_mPlayer!=null)
		{
		    int total = m_mPlayer.getDuration();
		    // nPosition is a percentage of the duration: a 240000 ms track and 25 give a seek to
		    // 60000 ms.
		    int nCurrentPosition = total * nPosition/100;
		    m_mPlayer.seekTo(nCurrentPosition);
	        m_mPlayer.start();
		}
		
		Log.i(TAG, "continue2");
	}
	
	/**
	 * Ignored until onPrepared has run.
	 */
	public void seekTo(int nMsecondsPostion)
	{
		if(m_mPlayer!=null && isPrepared())
		{
		    m_mPlayer.seekTo(nMsecondsPostion);
		}
	}
	
	/**
	 * The field keeps its reference and m_bPareped keeps its value, so a new MusicPlayer is needed
	 * to play again.
	 */
	public void release()
	{
		if(m_mPlayer!=null)
		{
		    m_mPlayer.release();
		}
		
		Log.i(TAG, "release");
	}
	
	/**
	 * Acts only while playing. The AudioManager stream volume index is used as the gain for the
	 * audible side, and 0 for the muted side. Any value other than left or right selects stereo.
	 */
	public void switchChanel(Context context, int nChanel)
	{
		if (m_mPlayer!=null && m_mPlayer.isPlaying())
		{
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int vol = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			switch (nChanel)
			{
			case CHANEL_LEFT:
				m_chanel = CHANEL_LEFT;
				m_mPlayer.setVolume(vol, 0.0f);
				break;
			case CHANEL_RIGHT:
				m_chanel = CHANEL_RIGHT;
				m_mPlayer.setVolume(0.0f, vol);
				break;
			default:
				m_chanel = CHANEL_STEREO;
				m_mPlayer.setVolume(vol, vol);
				break;
			}
		}
	}
	
	/**
	 * Returns the last choice made by switchChanel, or stereo if none has been made.
	 */
	public int getChanel()
	{
		return m_chanel;
	}
	
	/**
	 * Replaces this object's own handler, which is what starts playback and sets m_bPareped.
	 */
	public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener listener)
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.setOnPreparedListener(listener);
		}
	}
	
	public void setOnBufferingUpdateListener(android.media.MediaPlayer.OnBufferingUpdateListener listener)
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.setOnBufferingUpdateListener(listener);
		}
	}
	
	public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener listener)
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.setOnCompletionListener(listener);
		}
	}
	
	public void setOnVideoSizeChangedListener(android.media.MediaPlayer.OnVideoSizeChangedListener listener)
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.setOnVideoSizeChangedListener(listener);
		}
	}
	
	public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener listener)
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.setOnErrorListener(listener);
		}
	}
	
	public void setOnInfoListener(android.media.MediaPlayer.OnInfoListener listener)
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.setOnInfoListener(listener);
		}
	}
	
	public void setOnSeekCompleteListener(android.media.MediaPlayer.OnSeekCompleteListener listener)
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.setOnSeekCompleteListener(listener);
		}
	}
	
	public boolean isPlaying()
	{
		return m_mPlayer!=null && m_mPlayer.isPlaying();
	}
	
	/**
	 * UNKNOW is returned only when there is no player. While play is still preparing, m_statusPlay
	 * says playing but isPlaying is false, so this reports STOP.
	 */
	public int getStatus()
	{
		int iStatus = STATUS_UNKNOW;
		
		if(m_mPlayer==null)
		{
			return iStatus;
		}
		
		if(m_mPlayer.isPlaying())
		{
			iStatus = STATUS_PLAYING;
		}
		else
		{
			Log.i(TAG, "Duration : " + getDuration() +" position :" + getCurrentTime());
			iStatus = STATUS_STOP;
			if(m_statusPlay == STATUS_PAUSE)
			{
				iStatus = STATUS_PAUSE;
			}
		}
		
		return iStatus;
	}
	
	/**
	 * Returns 0 until prepared, so callers cannot tell an unprepared player from an empty track.
	 */
	public int getDuration()
	{
		return (m_mPlayer!=null && m_bPareped)?m_mPlayer.getDuration():0;
	}
	
	public int getCurrentTime()
	{
		return (m_mPlayer!=null && m_bPareped)?m_mPlayer.getCurrentPosition():0;
	}
	
	public boolean isPrepared()
	{
		return m_bPareped;
	}

	public void start()
	{
		if(m_mPlayer!=null)
		{
			m_mPlayer.start();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) 
	{
		Log.d(TAG, "onSeekComplete");
	}

	/**
	 * Playback starts as soon as preparation finishes; m_bPareped is set only after start.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		Log.d(TAG, "onPrepared");
		mp.start();
		CommonUI.hideProgressView();
		int nDuration = mp.getDuration();
		m_bPareped = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		Log.d(TAG, "onError what: " + what + ", extra: " + extra);
		// Returning false tells MediaPlayer the error was not handled, so it then calls the
		// completion listener.
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	{
		Log.v(TAG, "onVideoSizeChanged");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		Log.d(TAG, "onBufferingUpdate percent: " + percent);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		Log.v(TAG, "OnInfo what: " + what + ", extra: " + extra);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		int nCurrentPosition = mp.getCurrentPosition();
		int nDuration = mp.getDuration();
		// The status becomes stopped only when a non-zero position has reached the duration; a
		// completion at position 0 leaves the status as it was.
		if ((nCurrentPosition > 0) && (nCurrentPosition >= nDuration)) 
		{
            m_statusPlay = STATUS_STOP;
        }

        Log.d(TAG, "onCompletion");
    }
	
	protected MediaPlayer m_mPlayer = null;
	protected AudioTrack m_audioTrack = null;
    protected byte[] m_audioBuffer;
    /**
     * Set only in onPrepared, and cleared by play and stop.
     */
    protected boolean m_bPareped = false;
	/**
	 * The state asked for through play, pause, stop or completion, not one read from the player.
	 */
	protected int m_statusPlay = STATUS_STOP;
	protected String m_uri = null;
	protected SurfaceHolder m_holder = null;
	protected int m_chanel = CHANEL_STEREO;
	
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_STOP = 3;
	public static final int STATUS_UNKNOW = 255;
	
	public static final int CHANEL_LEFT = 1;
	public static final int CHANEL_RIGHT = 2;
	public static final int CHANEL_STEREO = 3;
	
	private static final String TAG = "MusicPlayer";
}
