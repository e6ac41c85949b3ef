package lorreren.kalaok.lutongnet.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one block of a FileDownloader's file with an HTTP Range request and writes it at the
 * block's offset. downLength counts the bytes of this block already in the file; -1 marks a
 * failed thread, which FileDownloader restarts from its last reported position.
 */
public class DownloadThread extends Thread {
	private FileDownloader m_downloader;
	private URL m_url;
	private File m_saveFile;
	private int m_block;
	private volatile int m_downLength;
	private int m_threadId;
	private int m_blockStart;
	private int m_fileSize;
	private volatile boolean m_finish = false;
	private volatile boolean m_break = false;

	public DownloadThread(FileDownloader downloader, URL url, File saveFile, int block, int downLength, int threadId) {
		m_downloader = downloader;
		m_url = url;
		m_saveFile = saveFile;
		m_block = block;
		m_downLength = downLength;
		m_threadId = threadId;
		// Blocks are laid out with the downloader's full block size; only the last one is
		// shorter, so its start cannot be taken from its own length.
		int threads = downloader.getThreadSize();
		m_fileSize = downloader.getFileSize();
		int fullBlock = (m_fileSize % threads) == 0 ? m_fileSize / threads : m_fileSize / threads + 1;
		m_blockStart = fullBlock * (threadId - 1);
	}

	@Override
	public void run() {
		try {
			if (m_downLength < m_block) {
				int startPos = m_blockStart + m_downLength;
				int endPos = Math.min(m_blockStart + m_block, m_fileSize) - 1;

				HttpURLConnection conn = (HttpURLConnection) m_url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", m_url.toString());
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				conn.setRequestProperty("Connection", "Keep-Alive");

				InputStream inStream = null;
				RandomAccessFile threadFile = null;
				try {
					inStream = conn.getInputStream();
					threadFile = new RandomAccessFile(m_saveFile, "rw");
					threadFile.seek(startPos);
					byte[] buffer = new byte[1024];
					int offset;
					while (!m_break && (offset = inStream.read(buffer, 0, buffer.length)) != -1) {
						threadFile.write(buffer, 0, offset);
						m_downLength += offset;
						m_downloader.update(m_threadId, m_downLength);
						m_downloader.append(offset);
					}
				} finally {
					if (threadFile != null) {
						threadFile.close();
					}
					if (inStream != null) {
						inStream.close();
					}
					conn.disconnect();
				}
			}
			// A thread told to stop has not finished its block.
			if (!m_break) {
				m_finish = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			m_downLength = -1;
		}
	}

	public boolean isFinish() {
		return m_finish;
	}

	public int getDownLength() {
		return m_downLength;
	}

	public void terminate() {
		m_break = true;
	}
}
