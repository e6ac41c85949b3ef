/*
 * Callback that receives download progress as a single percentage.
 */
package lorreren.kalaok.lutongnet.download;

public interface MusicDownloadProgressListener {
    public abstract void onDownloadSize(int percent);
}
