/*
 * Callback for byte progress: FileDownloader passes the bytes so far, the total bytes and the
 * caller's tag, or -1, -1 on failure.
 */
package lorreren.kalaok.lutongnet.download;

public abstract interface DownloadProgressListener {
	public abstract void onDownloadSize(int downSize, int fileSize, Object tag);
}
