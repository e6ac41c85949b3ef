/*
 * Downloads one URL into a local file over several threads and resumes from per-thread positions
 * that FileService saved under that URL. startDownload probes the URL, learns the size and file
 * name, restores the saved positions, computes the block each thread covers, and then runs
 * download on a new thread. download sizes the file, starts a DownloadThread for each unfinished
 * block, and polls every 900 ms. On each poll it restarts threads that report -1 and sends
 * progress to the listener, until all threads finish or terminate is called.
 */
package lorreren.kalaok.lutongnet.download;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileDownloader {
    private Context m_context;
    private FileService m_fileService;
    /**
     * Volatile because terminate sets it from another thread while the polling loop reads it.
     */
    private volatile boolean m_break = false;
    /**
     * Byte total across all threads, seeded from the saved positions; append is synchronized so
     * concurrent callers do not lose additions.
     */
    private int m_downloadSize = 0;
    private int m_fileSize = 0;
    private String m_strFilePath = "";
    private DownloadThread[] m_threads;
    private File m_fileSave;
    /**
     * Maps each thread id, counted from 1, to the bytes that thread has written within its block;
     * this is the map FileService saves and restores.
     */
    private Map<Integer, Integer> m_mapData = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Bytes per thread, rounded up so that the blocks together cover the whole file.
     */
    private int m_block;
    private String m_urlDowload;
    private Object m_tag;

    private boolean m_isFinish = false;

    private static final String TAG = "FileDownloader";

    public FileDownloader(Context context) {
        m_context = context;
    }

    /**
     * Valid only between startDownload and the end of download, which sets m_threads to null.
     */
    public int getThreadSize() {
        return m_threads.length;
    }

    public int getFileSize() {
        return m_fileSize;
    }

    protected synchronized void append(int size) {
        m_downloadSize += size;
    }

    protected synchronized void update(int threadId, int pos) {
        m_mapData.put(threadId, pos);
    }

    /**
     * Returns the content length when the server answers HTTP 200 with a positive length, and 0
     * otherwise; the transfer itself goes on in a background thread after the method returns.
     */
    public int startDownload(String urlRemote, String localDir, int threadNum, Object tag, DownloadProgressListener l)
            throws RuntimeException {
        int result = 0;
        try {
            m_break = false;
            m_urlDowload = urlRemote;
            m_tag = tag;
            File fileSaveDir = new File(localDir);
            if (!fileSaveDir.exists()) {
                fileSaveDir.mkdirs();
            }
            m_fileService = new FileService(m_context);

            URL url = new URL(m_urlDowload);
            m_threads = new DownloadThread[threadNum];

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, " +
                    "image/pjpeg, application/x-shockwave-flash, application/xaml+xml, " +
                    "application/vnd.ms-xpsdocument, application/x-ms-xbap, application/" +
                    "x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint," +
                    " application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", m_urlDowload);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; " +
                    "Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0." +
                    "50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5." +
                    "30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.connect();
            printResponseHeader(conn);

            if (conn.getResponseCode() == 200) {
                m_fileSize = conn.getContentLength();
                // A missing or zero length cannot be split into blocks, so it is thrown as a
                // failure and caught below, which reports -1, -1.
                if (m_fileSize <= 0) {
                    conn.disconnect();
                    throw new RuntimeException("Unkown file size ");
                }
                result = m_fileSize;
                String filename = getFileName(conn);

                m_fileSave = new File(fileSaveDir, filename);
                m_strFilePath = String.format("%s/%s", fileSaveDir, filename);
                // Positions saved by an earlier, unfinished run for the same URL.
                Map<Integer, Integer> logdata = m_fileService.getData(m_urlDowload);

                if (logdata.size() > 0) {
                    for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
                        m_mapData.put(entry.getKey(), entry.getValue());
                    }
                }
                // The saved total counts only when the record has exactly one entry per thread;
                // with a different thread count, download discards it and starts every block from
                // zero.
                if (m_mapData.size() == m_threads.length) {
                    for (int i = 0; i < m_threads.length; i++) {
                        m_downloadSize += m_mapData.get(i + 1);
                        print("已经下载的长度" + m_downloadSize);
                    }
                }
                // Ceiling division: 10 bytes over 3 threads gives 10/3+1 = 4, so the blocks are 4
                // and 4, and the last thread gets 10 - 4*2 = 2.
                m_block = (m_fileSize % m_threads.length) == 0
                        ? m_fileSize / m_threads.length
                        : m_fileSize / m_threads.length + 1;
            } else {
                result = 0;
                if (l != null) {
                    l.onDownloadSize(-1, -1, tag);
                }
                System.out.println("server no response ");
            }
            conn.disconnect();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        download(l);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            print(e.toString());
            result = 0;
            if (l != null) {
                l.onDownloadSize(-1, -1, tag);
            }
            System.out.println("don't connection this url");
        }

        return result;
    }

    /**
     * Takes the text after the last '/' of the URL, so ".../song.mp3" gives "song.mp3". Only when
     * that is blank, as for a URL ending in '/', does it read the Content-Disposition header. It
     * keeps the last path part of the lowercased filename value and rejects an empty name, "." and
     * "..". If nothing fits, it uses a random UUID with ".tmp".
     */
    private String getFileName(HttpURLConnection conn) {
        String filename = m_urlDowload.substring(m_urlDowload.lastIndexOf('/') + 1);

        if (filename == null || "".equals(filename.trim())) {
            String mine = null;
            for (int i = 0; (mine = conn.getHeaderField(i)) != null; i++) {
                if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                    Matcher m = Pattern.compile(".*filename=(.*)")
                            .matcher(mine.toLowerCase());

                    if (m.find()) {
                        String name = new File(m.group(1)).getName();
                        if (!"".equals(name.trim()) && !".".equals(name) && !"..".equals(name)) {
                            return name;
                        }
                    }
                }
            }
            filename = UUID.randomUUID() + ".tmp";
        }

        return filename;
    }

    public String getFileAllPath() {
        return m_strFilePath;
    }

    /**
     * The poll loop sees this within about 900 ms and then stops the threads; because the run did
     * not finish, the FileService record is kept so a later start can resume.
     */
    public void terminate() {
        m_break = true;
    }

    public int download(DownloadProgressListener listener)
            throws Exception {
        try {
            // Sizing the file up front lets each thread write its own block at its own offset.
            RandomAccessFile randOut = new RandomAccessFile(m_fileSave, "rw");
            if (m_fileSize > 0) {
                randOut.setLength(m_fileSize);
            }
            randOut.close();
            URL url = new URL(m_urlDowload);

            // A saved record that does not match the thread count is replaced by zero positions,
            // which restarts every block.
            if (m_mapData.size() != m_threads.length) {
                m_mapData.clear();
                for (int i = 0; i < m_threads.length; i++) {
                    m_mapData.put(i + 1, 0);
                }
            }

            for (int i = 0; i < m_threads.length; i++) {
                int downLength = m_mapData.get(i + 1);
                int nowBlock;
                // The last thread takes whatever the rounded-up blocks leave, so its block may be
                // smaller than the others.
                if (i == m_threads.length - 1) {
                    nowBlock = (m_fileSize - m_block * (m_threads.length - 1));
                } else {
                    nowBlock = m_block;
                }
                // A thread whose saved length already reaches its block gets a null slot, which
                // the poll loop treats as done.
                if ((downLength < nowBlock)
                        && m_downloadSize < m_fileSize) {
                    m_threads[i] = new DownloadThread(this, url, m_fileSave, nowBlock, m_mapData.get(i + 1), i + 1);
                    m_threads[i].setPriority(5);
                    m_threads[i].start();
                } else {
                    m_threads[i] = null;
                }
            }

            // Saves the starting positions so that an interrupted run can be resumed.
            m_fileService.save(m_urlDowload, m_mapData);
            boolean notFinish = true;
            m_isFinish = false;
            while (!m_break && notFinish) {

                Thread.sleep(900);

                notFinish = false;
                for (int i = 0; i < m_threads.length; i++) {
                    // notFinish becomes true only if some started thread is still running, so the
                    // loop ends once every slot is done or null.
                    if (m_threads[i] == null || m_threads[i].isFinish()) {
                        continue;
                    }
                    notFinish = true;

                    // When a thread reports a length of -1, a fresh thread is started for that id
                    // from its last recorded position.
                    if (m_threads[i].getDownLength() == -1) {
                        m_threads[i] = new DownloadThread(this, url, m_fileSave, m_block, m_mapData.get(i + 1), i + 1);
                        m_threads[i].setPriority(5);
                        m_threads[i].start();
                    }
                }
                System.out.println();

                if (listener != null) {
                    listener.onDownloadSize(m_downloadSize, m_fileSize, m_tag);
                }
            }
            // notFinish is false here only when every thread finished, not after terminate; in
            // that case the resume record is dropped and the listener receives the full size.
            if (!notFinish) {
                m_fileService.delete(m_urlDowload);
                if (listener != null) {
                    listener.onDownloadSize(m_fileSize, m_fileSize, m_tag);
                }
                m_isFinish = true;
            }
            if (m_threads != null) {
                for (DownloadThread thread : m_threads) {
                    if (thread != null) {
                        thread.terminate();
                    }
                }
                m_threads = null;
            }

        } catch (Exception e) {
            print(e.toString());
            if (listener != null) {
                listener.onDownloadSize(-1, -1, m_tag);
            }
            System.out.println("file download fail");
        }
        return m_downloadSize;
    }

    public boolean isFinish() {
        return m_isFinish;
    }

    /**
     * Reads headers by index until getHeaderField returns null; the LinkedHashMap keeps the
     * server's order, and a repeated key keeps only its last value.
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0; ; i++) {
            String mine = http.getHeaderField(i);
            if (mine == null) break;
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }

    public static void printResponseHeader(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // HttpURLConnection gives the status line at index 0 with a null key, so that line is
            // printed without a "key:" prefix.
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            print(key + entry.getValue());
        }
    }

    private static void print(String msg) {
        System.out.println(msg);
    }

    public Object getTag() {
        return m_tag;
    }
}
