/*
 * Runs a background download queue for songs. On creation it loads the saved list from
 * DownloadDatabase into a map keyed by media code, registers a receiver for command broadcasts and
 * starts a worker thread. The worker polls every 500 ms and picks an entry whose status is below
 * 7. It starts one FileDownloader for that entry's first file and another for its second when that
 * file has a URL. Progress callbacks write sizes into the file entries and the database and move
 * the song's status to 7 or 64. Results go out as broadcasts on the sender action.
 */
package lorreren.kalaok.lutongnet.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

import lorreren.kalaok.lutongnet.HomeConstant;

public class MusicDownloadService extends Service {

	/**
	 * The outgoing action is this class's fully qualified name plus ".sender"; listeners for list,
	 * count and progress messages must filter on exactly this string.
	 */
	public static String getBroadcastSenderAction() {
		StringBuilder sb = new StringBuilder(MusicDownloadService.class.getName());
		sb.append(".sender");
		return sb.toString();
	}

	/** The signature permission, declared in the manifest, that keeps the receivers to this app below API 33. */
	private static final String PERMISSION_NOT_EXPORTED = "lorreren.kalaok.lutongnet.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

	/**
	 * Registers a receiver of the command action (this service's and AudioPlayerService's) so that
	 * only this app's own broadcasts reach it: from API 33 it is registered as not exported, before
	 * that it takes senders holding the app's signature permission.
	 */
	public static void registerCommandReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, PERMISSION_NOT_EXPORTED, null);
		}
	}

	/**
	 * MusicDownReceiver listens on this action, the class name plus ".reciever", spelled as here;
	 * the get_all_list, get_list_count, cancel and launch commands must be sent with it.
	 */
	public static String getBroadcastReceiverAction() {
		StringBuilder sb = new StringBuilder(MusicDownloadService.class.getName());
		sb.append(".reciever");
		return sb.toString();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The queue starts as soon as the service is created, and onDestroy releases everything
		// through stopDownload.
		startDownload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopDownload();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; they reach the service only through
		// broadcasts.
		return null;
	}

	protected void startDownload() {
		// A second call first releases the previous thread, receiver and database. The database
		// must be set before the thread starts, because the worker returns at once when m_database
		// is null.
		stopDownload();

		m_database = new DownloadDatabase();
		m_database.openDatabase(this);
		m_hashDownload = m_database.getDownloadList();
		m_receiver = new MusicDownReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(getBroadcastReceiverAction());
		registerCommandReceiver(this, m_receiver, filter);
		m_download_runnable = new DownloadRunnable();
		new Thread(m_download_runnable).start();
	}

	protected void stopDownload() {
		// Each resource is released only if set and then nulled, so a repeated call does nothing.
		// terminate only clears the worker's flag, so the thread stops once its loop next checks
		// that flag.
		if (m_download_runnable != null) {
			m_download_runnable.terminate();
			m_download_runnable = null;
		}
		if (m_receiver != null) {
			unregisterReceiver(m_receiver);
			m_receiver = null;
		}
		if (m_database != null) {
			m_database.closeDatabase();
			m_database = null;
		}
		if (m_hashDownload != null) {
			// The map is cleared under its own lock, so a progress callback holding that lock
			// finishes before the entries disappear.
			synchronized (m_hashDownload) {
				m_hashDownload.clear();
			}
			m_hashDownload = null;
		}
		System.gc();
	}

	/**
	 * Returns the first entry in HashMap iteration order whose status is below 7, which need not
	 * be the order songs were added. Copying the field into a local keeps a concurrent
	 * stopDownload from nulling it mid-loop.
	 */
	protected LocalSongInfo getWaiting() {
		HashMap<String, LocalSongInfo> hash = m_hashDownload;
		if (hash != null) {
			synchronized (hash) {
				for (LocalSongInfo node : hash.values()) {
					if (node != null && node.m_status < 7) {
						return node;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A request for status 7 is ignored unless every file has a positive down size equal to its
	 * total. Because each downloader reports 7 when its own file ends, one file at 500/500 and
	 * another at 0/0 keep the old status. Other statuses are written at once, to the database even
	 * when the map lacks the code.
	 */
	protected void freshDownloadStatus(String media_code, int status) {
		HashMap<String, LocalSongInfo> hash = m_hashDownload;
		if (hash != null) {
			synchronized (hash) {
				LocalSongInfo node = hash.get(media_code);
				boolean update_flag = true;
				if (node != null && 7 == status) {
					ArrayList<DownloadFileInfo> lst = node.m_array_file_info;
					for (DownloadFileInfo file : lst) {
						if (file.m_down_size <= 0 || file.m_down_size != file.m_total_size) {
							update_flag = false;
							break;
						}
					}
				}
				if (update_flag) {
					if (m_database != null) {
						m_database.updateDownloadStatus(media_code, status);
					}
					if (node != null) {
						node.m_status = status;
					}
				}
			}
		}
	}

	protected void freshDownloadProgress(DownloadFileInfo file, int down_size, int total_size) {
		HashMap<String, LocalSongInfo> hash = m_hashDownload;
		if (hash != null && file != null) {
			synchronized (hash) {
				// The sizes are written under the map lock, so the all-files check in
				// freshDownloadStatus sees consistent values. Negative sizes are stored as given,
				// and broadcastMessage later reads a negative down size as a failure.
				file.m_down_size = down_size;
				file.m_total_size = total_size;
				if (m_database != null) {
					m_database.updateFileProgress(file.m_file_url, down_size, total_size);
				}
			}
		}
	}

	protected void deleteDownload(String media_code) {
		if (m_hashDownload != null && media_code != null) {
			synchronized (m_hashDownload) {
				m_hashDownload.remove(media_code);
				if (m_database != null) {
					m_database.deleteDownload(media_code);
				}
			}

			// Once m_doing is null, the worker's next pass terminates the running downloaders and
			// picks another entry. The codes are compared without case.
			synchronized (this) {
				if (m_doing != null && media_code.equalsIgnoreCase(m_doing.m_media_code)) {
					m_doing = null;
				}
			}
		}
	}

	protected void insertDownload(String media_code, String song_name, String singer_name, String stereo_url,
			String single_url, String ksc_url) {
		if (m_hashDownload != null && m_database != null) {
			synchronized (m_hashDownload) {
				LocalSongInfo node = m_hashDownload.get(media_code);
				// Only a code that is not yet in the map is added. Any stale row is deleted, the
				// new row inserted and read back, so the map holds the node with the file list
				// that the database builds. If nothing is read back, the row is removed again.
				if (node == null) {
					m_database.deleteDownload(media_code);
					m_database.insertDownload(media_code, song_name, singer_name, stereo_url, single_url, ksc_url);
					LocalSongInfo downloaded_node = m_database.getDownloadNode(media_code);
					if (downloaded_node == null) {
						m_database.deleteDownload(media_code);
					} else {
						m_hashDownload.put(media_code, downloaded_node);
					}
				}
			}
		}
	}

	protected void broadcastMessage(String command, LocalSongInfo info) {
		if (info != null) {
			// Sums down and total sizes, skipping negative values. Percent uses long arithmetic:
			// 30,000,000 done of 40,000,000 gives 3,000,000,000 / 40,000,000 = 75 without int
			// overflow, and a total of 0 gives 0. Any negative down size sets status 64 before
			// sending.
			int done = 0;
			int total = 0;
			boolean is_fail = false;
			
			ArrayList<DownloadFileInfo> lst = info.m_array_file_info;
			if (lst != null) {
				for (DownloadFileInfo file : lst) {
					if (file.m_down_size < 0) {
						is_fail = true;
					}
					if (file.m_down_size >= 0) {
						done += file.m_down_size;
					}
					if (file.m_total_size >= 0) {
						total += file.m_total_size;
					}
				}
			}
			Intent sendIntent = new Intent();
			sendIntent.putExtra("command", command);
			info.m_percent = (total == 0) ? 0 : (int) ((long) done * 100 / total);
			if(is_fail) {
				info.m_status = 64;
			}
			sendIntent.putExtra("media_code", info.m_media_code);
			sendIntent.putExtra("song_name", info.m_song_name);
			sendIntent.putExtra("singer_name", info.m_singer_name);
			sendIntent.putExtra("stereo_filename", info.m_stereo_filename);
			sendIntent.putExtra("single_filename", info.m_single_filename);
			sendIntent.putExtra("ksc_filename", info.m_ksc_filename);
			sendIntent.putExtra("percent", info.m_percent);
			sendIntent.putExtra("status", info.m_status);
			sendIntent.setAction(getBroadcastSenderAction());
			sendBroadcast(sendIntent);
		}
	}

	protected class DownloadRunnable implements Runnable {

		public void terminate() {
			m_bRunning = false;
		}

		@Override
		public void run() {
			// Returns at once when m_database is null; startDownload sets it before starting this
			// thread.
			if (m_database == null) {
				return;
			}
			FileDownloader downloaderSingle = null;
			FileDownloader downloaderQrc = null;
			OnDownProgressListener lDownloadListener = new OnDownProgressListener();

			while (m_bRunning) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					System.out.println("download manger thread InterruptedException, exit!");
					break;
				}
				ArrayList<DownloadFileInfo> lst = null;
				// A cancel waits while the next entry is taken, not while its download connects.
				synchronized (MusicDownloadService.this) {
					// A new entry is taken only when none is active or the active one has reached
					// 7 or higher. Otherwise lst stays null and this pass only rebroadcasts
					// progress. A finished entry gets a last broadcast, and its downloaders stop
					// before the next entry is chosen.
					if (m_doing == null || m_doing.m_status >= 7) {
						if (m_doing != null) {
							broadcastMessage("fresh", m_doing);
							m_doing = null;
						}
						if (downloaderSingle != null) {
							downloaderSingle.terminate();
							downloaderSingle = null;
						}
						if (downloaderQrc != null) {
							downloaderQrc.terminate();
							downloaderQrc = null;
						}

						m_doing = getWaiting();
						if (m_doing == null) {
							continue;
						}
						lst = m_doing.m_array_file_info;
						// An entry without files could never finish. Status 64 is not below 7, so
						// getWaiting will not pick it again.
						if (lst == null || lst.size() < 1) {
							freshDownloadStatus(m_doing.m_media_code, 64);
							m_doing = null;
							continue;
						}
					}
				}
				// lst is set only in the pass that picks an entry, so each entry's downloaders
				// start once. Both share one listener, which tells the two files apart by their
				// DownloadFileInfo tag.
				if (lst != null) {
					String first_url = lst.get(0).m_file_url;
					String second_url = null;
					if (lst.size() > 1) {
						second_url = lst.get(1).m_file_url;
					}
					downloaderSingle = new FileDownloader(MusicDownloadService.this);
					downloaderSingle.startDownload(first_url, HomeConstant.getMusicDir(),
							2, lst.get(0), lDownloadListener);
					if(second_url != null && !"".equals(second_url)) {
						downloaderQrc = new FileDownloader(MusicDownloadService.this);
						downloaderQrc.startDownload(second_url, HomeConstant.getMusicDir(),
								1, lst.get(1), lDownloadListener);
					}
				}

				// Reads m_doing once, since a cancel may null the field between the check and the
				// use.
				LocalSongInfo doing = m_doing;
				if (doing != null) {
					broadcastMessage("fresh", doing);
				}
			}
			// On exit, this stops the downloaders still working on the current entry.
			if (downloaderSingle != null) {
				downloaderSingle.terminate();
			}
			if (downloaderQrc != null) {
				downloaderQrc.terminate();
			}
			System.gc();
		}

		boolean m_bRunning = true;
	}

	protected class OnDownProgressListener implements DownloadProgressListener {

		@Override
		public void onDownloadSize(int done, int total, Object tag) {
			if (tag != null && tag instanceof DownloadFileInfo) {
				DownloadFileInfo file = (DownloadFileInfo) tag;
				freshDownloadProgress(file, done, total);
				// A negative size marks the song 64. When done reaches total, status 7 is
				// requested, and freshDownloadStatus grants it only once all of the song's files
				// are complete.
				if (done < 0 || total < 0) {
					freshDownloadStatus(file.m_media_code, 64);
				} else if (done >= total) {
					freshDownloadStatus(file.m_media_code, 7);
				}
			}
		}
	}

	/**
	 * Commands are matched without case. get_all_list sends an append for each entry, and
	 * get_list_count replies with the map size. cancel removes an entry, and launch adds one.
	 * Unknown commands are ignored.
	 */
	public class MusicDownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			if ("get_all_list".equalsIgnoreCase(command)) {
				for (LocalSongInfo info : m_hashDownload.values()) {
					if (info != null) {
						broadcastMessage("append", info);
						System.out.println(String.format(
								"download receiver command:%s media_code:%s, song_name:%s, singer_name:%s, down_flag:%d percent:%d",
								"append", info.m_media_code, info.m_song_name, info.m_singer_name, info.m_status,
								info.m_percent));
					}
				}
			} else if ("get_list_count".equalsIgnoreCase(command)) {
				int number = 0;
				if (m_hashDownload != null) {
					if (m_hashDownload.keySet() != null) {
						number = m_hashDownload.keySet().size();
					}
				}
				Intent sendIntent = new Intent();
				sendIntent.putExtra("command", "count");
				sendIntent.putExtra("number", number);
				sendIntent.setAction(getBroadcastSenderAction());
				sendBroadcast(sendIntent);
			} else if ("cancel".equalsIgnoreCase(command)) {
				String media_code = intent.getStringExtra("media_code");
				LocalSongInfo info = m_hashDownload.get(media_code);
				// A code that is not queued still gets a cancel reply carrying only the command
				// and the media code.
				if (info == null) {
					Intent sendIntent = new Intent();
					sendIntent.putExtra("command", command);
					sendIntent.putExtra("media_code", media_code);
					sendIntent.setAction(getBroadcastSenderAction());
					sendBroadcast(sendIntent);
					System.out.println(String.format("download receiver command:%s media_code:%s", command, media_code));
				} else {
					deleteDownload(media_code);
					// info was fetched before the deletion, so the cancel broadcast still carries
					// the song's details.
					broadcastMessage(command, info);
					System.out.println(String.format(
							"download receiver command:%s media_code:%s, song_name:%s, singer_name:%s, down_flag:%d percent:%d",
							"cancel", info.m_media_code, info.m_song_name, info.m_singer_name, info.m_status,
							info.m_percent));
				}
			} else if ("launch".equalsIgnoreCase(command)) {
				String media_code = intent.getStringExtra("media_code");
				String song_name = intent.getStringExtra("song_name");
				String singer_name = intent.getStringExtra("singer_name");
				String stereo_filename = intent.getStringExtra("stereo_filename");
				String single_filename = intent.getStringExtra("single_filename");
				 String ksc_filename = intent.getStringExtra("ksc_filename");
				if(ksc_filename==null)
				ksc_filename="";
				insertDownload(media_code, song_name, singer_name, stereo_filename, single_filename,ksc_filename);
				// The map is read after the insert, so a code that is already queued is also
				// answered with append and its current state.
				LocalSongInfo info = m_hashDownload.get(media_code);
				if (info != null) {
					broadcastMessage("append", info);
					System.out.println(String.format(
							"download receiver command:%s media_code:%s, song_name:%s, singer_name:%s, down_flag:%d percent:%d",
							"append", info.m_media_code, info.m_song_name, info.m_singer_name, info.m_status,
							info.m_percent));
				}
			}
		}
	}

	/**
	 * Songs keyed by media code; the service's methods take this map's lock before reading or
	 * changing it.
	 */
	HashMap<String, LocalSongInfo> m_hashDownload;
	DownloadDatabase m_database;
	MusicDownReceiver m_receiver;
	DownloadRunnable m_download_runnable;
	DownloadSongInfo m_downloading = null;
	/**
	 * The entry the worker is downloading. It is replaced under the service's lock, and
	 * deleteDownload nulls it to cancel.
	 */
	LocalSongInfo m_doing = null;
}
