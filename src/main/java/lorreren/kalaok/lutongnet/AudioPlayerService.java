/*
 * Wraps a MusicPlayer in an Android service driven by integer commands in Bundle extras. Commands
 * arrive from start intents through onStart or from broadcasts with the receiver action, and both
 * paths go through executeCommand. It dispatches to play, pause, continue, stop or replay, or
 * broadcasts a status Bundle with the sender action. Bound clients get the service instance from
 * PlayBinder and can call the same methods directly. m_media_url keeps the last URL, so continue
 * and replay can reload it after a stop.
 */
package lorreren.kalaok.lutongnet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import lorreren.kalaok.lutongnet.download.MusicDownloadService;

public class AudioPlayerService extends Service {

	/**
	 * 传入的命令值
	 */
	public static final String KEY_NAME_IN_COMMAND = "command_in";
	
	/**
	 * 播放多媒体的地址
	 */
	public static final String KEY_NAME_IN_AUDIO_URL = "audio_url";
	
	/**
	 * 播放命令
	 */
	public static final int OPT_IN_PLAY = 1;
	
	/**
	 * 暂停命令
	 */
	public static final int OPT_IN_PAUSE = 2;
	
	/**
	 * 继续播放命令
	 */
	public static final int OPT_IN_CONTINUE = 3;
	
	/**
	 * 停止播放命令
	 */
	public static final int OPT_IN_STOP = 4;
	
	/**
	 * 重新播放命令
	 */
	public static final int OPT_IN_REPLAY = 5;
	
	/**
	 * 获取播放状态命令
	 */
	public static final int OPT_IN_GET_PLAY_STATUS = 6;
	
	/**
	 * 返回播放状态命令值
	 */
	public static final int OPT_OUT_RETURN_PLAY_STATUS = 0x80000001;
	
	/**
	 * 命令值
	 */
	public static final String KEY_NAME_OUT_COMMAND = "command_out";
	
	/**
	 * 是否正在播放
	 */
	public static final String KEY_NAME_OUT_IS_PLAYING = "is_playing";
	
	/**
	 * 播放状态
	 */
	public static final String KEY_NAME_OUT_STATUS = "status";
	
	/**
	 * 播放进度
	 */
	public static final String KEY_NAME_OUT_POSITION = "position";
	
	/**
	 * 多媒体时长
	 */
	public static final String KEY_NAME_OUT_DURATION = "duration";
	
	/**
	 * 播放的多媒体路径。
	 */
	String m_media_url = null;
	
	/**
	 * 绑定对象
	 */
	PlayBinder m_binder = null;
	
	/**
	 * 播放控制类
	 */
	MusicPlayer m_player;
	
	/**
	 * 接受广播通知
	 */
	AudioBroadcastReceiver m_receiver;
	
	/**
	 * 所需要的操作
	 */
	int m_opt;
	
	/**
	 * 创建服务中调用的函数。在创建服务时，只调用一次。
	 * <br/>创建播放器
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The player exists before any command arrives.
		createPlayer();
		m_receiver = new AudioBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver only sees intents whose action matches getBroadcastReceiverAction.
		filter.addAction(AudioPlayerService.getBroadcastReceiverAction());
		MusicDownloadService.registerCommandReceiver(this, m_receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
		// Nulling the field keeps a later call from unregistering twice.
		if (m_receiver != null) {
			unregisterReceiver(m_receiver);
			m_receiver = null;
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {	
		super.onStart(intent, startId);		
		// A service that the system restarts can get a null intent; with no extras, executeCommand
		// does nothing.
		Bundle bundle = intent != null ? intent.getExtras() : null;
		executeCommand(bundle);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A single binder is shared by all bind calls.
		if (m_binder == null) {
		    m_binder = new PlayBinder();
		}
		return m_binder;
	}
	
	//创建播放器
	void createPlayer() {
		m_player = new MusicPlayer();
	}
	
	//释放播放器
	void releasePlayer() {
		if (m_player != null) {
			// A playing player is stopped before its release.
			if (m_player.isPlaying()) {
				m_player.stop();
			}
			m_player.release();
			m_player = null;
		}
	}
	
	/**
	 * 播放设置的地址。
	 * @param url 播放多媒体的URL地址
	 */
	public void play(final String url) {		
		// A null URL is logged and ignored, leaving the player unchanged.
		if (url == null) {
			System.out.println(String.format("%s\t:\t%s", getClass().getName(), "media empty."));
			return ;
		}
		
		if (m_player == null) {
			// Recreates the player if releasePlayer has dropped it.
			createPlayer();
		}
		
		m_player.play(url);
		m_media_url = url;		
	}

	/**
	 * 暂停播放。如果当前播放状态是暂停状态或者停止状态则不进行任何操作。
	 */
	public void pause() {		
		if (m_player == null) {
			return ;
		}
		
		if (m_player.isPlaying()) {
		    m_player.pause();
		}
	}

	/**
	 * 继续播放。如果当前播放器状态为暂停状态则继续播放。为停止状态则使用当前URL值重新播放。
	 */
	public void continuePlay() {
		if (m_player == null) {
			return ;
		}
		
		// 状态值2为暂停状态
		if (m_player.getStatus() == MusicPlayer.STATUS_PAUSE) {
			m_player.continuePlay();
		} else if (!m_player.isPlaying()) {
			m_player.play(m_media_url);
		}
	}

	/**
	 * 停止播放。如果当前播放状态为暂停状态或者停止状态则不进行任何操作。
	 */
	public void stop() {
		if (m_player == null) {
			return ;
		}
		
		if (m_player.isPlaying()) {
		    m_player.stop();
		}
	}

	/**
	 * 重新播放。如果当前正在播放，则从头开始播放。否则使用当前URL值重新加载多媒体并播放。
	 */
	public void replay() {
		if (m_player == null) {
			return ;
		}
		
		if (m_player.isPlaying()) {
			// While playing, it rewinds to 0 and keeps playing.
			m_player.seekTo(0);
			m_player.start();
		} else if (m_media_url != null) {
			m_player.play(m_media_url);
		}
	}
	
	/**
	 * 定义一个Binder对象，用于返回Service
	 */
	public class PlayBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}
	
	/**
	 * 定义一个Broadcast用来接受播放命令的广播
	 */
	public class AudioBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcast commands share executeCommand with start intents.
			Bundle bundle = intent.getExtras();
			executeCommand(bundle);
		}
		
	}
	
	/**
	 * 取得广播发送的匹配筛选字符串
	 */
	public static String getBroadcastSenderAction() {
		// Built from MusicDownloadService's class name, not this class's, with the suffix spelled
		// as written; senders and listeners must use this method to match.
		StringBuilder filter = new StringBuilder(MusicDownloadService.class.getName());
		filter.append(".sender");
		return filter.toString();
	}
	
	/**
	 * 取得广播接受的匹配筛选字符串
	 */
	public static String getBroadcastReceiverAction() {
		StringBuilder filter = new StringBuilder(MusicDownloadService.class.getName());
		filter.append(".reciever");
		return filter.toString();
	}
	
	/**
	 * 执行相应的命令
	 * @param bundle 相应的命令参数
	 */
	protected void executeCommand(Bundle bundle) {
		if (bundle != null) {
			// A missing command key reads as 0, which falls to default and does nothing.
			m_opt = bundle.getInt(KEY_NAME_IN_COMMAND);
			switch (m_opt) {
				case OPT_IN_PLAY:
					// The URL is stored before play runs, so even a null URL replaces the saved
					// one.
					m_media_url = bundle.getString(KEY_NAME_IN_AUDIO_URL);
					play(m_media_url);
					break;
				case OPT_IN_PAUSE:
					pause();
					break;
				case OPT_IN_CONTINUE:
					continuePlay();
					break;
				case OPT_IN_STOP:
					stop();
					break;
				case OPT_IN_REPLAY:
					replay();
					break;
				case OPT_IN_GET_PLAY_STATUS:
					sendPlayStatus();
					break;
				default:
					break;
			}
		} // if
	}

	/**
	 * 取得目前的播放状态
	 */
	public Bundle getPlayStatus() {
		boolean isPlaying = false;
		// 255 and zero position and duration are sent when there is no player or it is not
		// prepared.
		int status = 255;
		int position = 0;
		int duration = 0;
		
		if (m_player != null) {
			isPlaying = m_player.isPlaying();
			if (m_player.isPrepared()) {
				status = m_player.getStatus();
				position = m_player.getCurrentTime();
				duration = m_player.getDuration();
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_NAME_OUT_COMMAND, OPT_OUT_RETURN_PLAY_STATUS);
		bundle.putBoolean(KEY_NAME_OUT_IS_PLAYING, isPlaying);
		bundle.putInt(KEY_NAME_OUT_STATUS, status);
		bundle.putInt(KEY_NAME_OUT_POSITION, position);
		bundle.putInt(KEY_NAME_OUT_DURATION, duration);
		return bundle; 
	}
	
	/**
	 * 发送当前的播放状态
	 */
	protected void sendPlayStatus() {
		Intent intent = new Intent();
		Bundle bundle = getPlayStatus();
		intent.putExtras(bundle);
		intent.setAction(AudioPlayerService.getBroadcastSenderAction());
		// The status goes to any receiver registered for the sender action, not to a particular
		// caller.
		sendBroadcast(intent);
	}
	
}
