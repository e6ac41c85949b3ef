/*
 * Keeps a local SQLite record of songs queued for download and of the files that belong to them,
 * through a DatabaseHelper opened on download.db. One table holds a row per song: its codes,
 * names, local file paths and status bits. The other table holds a row per file URL with
 * downloaded and total byte counts, linked to the song by media_code. openDatabase must run,
 * directly or through the Context constructor, before any query; until then, and after
 * closeDatabase, readers return null and writers do nothing. Every statement is built with
 * String.format, and text values go through escape.
 */
package lorreren.kalaok.lutongnet.download;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import lorreren.kalaok.lutongnet.CommonTools;
import lorreren.kalaok.lutongnet.DatabaseHelper;
import lorreren.kalaok.lutongnet.HomeConstant;

public class DownloadDatabase {
    public static final String DB_FILE = "download.db";
    public static final int DB_VERSION = 3;

    protected static final String SQL_TABLE_DOWNLOAD_LIST = "tbl_download_list";
    /**
     * Column definitions for the song table, which openDatabase hands to DatabaseHelper keyed by
     * the table name.
     */
    protected static final String SQL_DEFINE_DOWNLOAD_LIST = //
            "media_code varchar, " + //
                    "song_name varchar, " + //
                    "singer_name varchar, " +
                    " stereo_filename," + //
                    "single_filename varchar, " + //
                    "ksc_filename varchar, " + //
                    "status int";
    /**
     * This column order fixes the cursor indexes read in getDownloadList and getDownloadNode and
     * the value order in insertDownload, so reordering one without the others shifts every field.
     */
    protected static final String SQL_FIELD_DOWNLOAD_LIST = //
            "media_code, song_name, singer_name,  stereo_filename," + //
                    "single_filename, ksc_filename, " + "status";

    protected static final String SQL_TABLE_DOWNLOAD_FILE = "tbl_download_file";
    protected static final String SQL_DEFINE_DOWNLOAD_FILE = //
            "media_code varchar, " + //
                    "file_url varchar, " + //
                    "down_size int, " + //
                    "total_size int";
    /**
     * The same rule holds for the file table: getDownloadFiles and getDownloadFile read
     * media_code, file_url, down_size and total_size by position 0 to 3.
     */
    protected static final String SQL_FIELD_DOWNLOAD_FILE = //
            "media_code, " + //
                    "file_url, " + //
                    "down_size, " + //
                    "total_size";


    /**
     * Null whenever no database is open, and every public method checks it first.
     */
    private DatabaseHelper m_databaseHelper = null;

    /**
     * Leaves the helper null, so calls return null or do nothing until openDatabase is called.
     */
    public DownloadDatabase() {
    }

    public DownloadDatabase(Context context) {
        openDatabase(context);
    }

    public void openDatabase(Context context) {
        // Closing first means a second call to openDatabase releases the earlier helper instead of
        // leaving it open.
        closeDatabase();
        HashMap<String, String> hashTableField = new HashMap<String, String>();
        hashTableField.put(SQL_TABLE_DOWNLOAD_LIST, SQL_DEFINE_DOWNLOAD_LIST);
        hashTableField.put(SQL_TABLE_DOWNLOAD_FILE, SQL_DEFINE_DOWNLOAD_FILE);

        m_databaseHelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, hashTableField);
    }

    public void closeDatabase() {
        if (m_databaseHelper != null) {
            m_databaseHelper.close();
            m_databaseHelper = null;
        }
    }

    public HashMap<String, LocalSongInfo> getDownloadList() {
        if (m_databaseHelper == null) {
            return null;
        }
        // Fetched before the song query so each song can be matched with its file rows by media
        // code.
        HashMap<String, ArrayList<DownloadFileInfo>> fileDown = getDownloadFiles();
        HashMap<String, LocalSongInfo> result = new HashMap<String, LocalSongInfo>();
        LocalSongInfo temp = null;
        String sql = String.format("select %s from %s", SQL_FIELD_DOWNLOAD_LIST, SQL_TABLE_DOWNLOAD_LIST);
        Cursor cursor = m_databaseHelper.querySQL(sql);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    temp = new LocalSongInfo();
                    int index = 0;
                    temp.m_media_code = cursor.getString(index++);
                    temp.m_song_name = cursor.getString(index++);
                    temp.m_singer_name = cursor.getString(index++);
                    temp.m_stereo_filename = cursor.getString(index++);
                    temp.m_single_filename = cursor.getString(index++);
                    temp.m_ksc_filename = cursor.getString(index++);
                    temp.m_status = cursor.getInt(index++);
                    // fileDown is null only when no helper is open; otherwise a song with no file
                    // rows still gets null here, because HashMap.get finds no entry for it.
                    if (fileDown == null) {
                        temp.m_array_file_info = null;
                    } else {
                        temp.m_array_file_info = fileDown.get(temp.m_media_code);
                    }

                    cursor.moveToNext();
                    // Keyed by media code, so if two rows share a code the later one replaces the
                    // earlier.
                    result.put(temp.m_media_code, temp);
                }
            }
            cursor.close();
        }

        // The result is an empty map, not null, when the table has no rows or the query gives no
        // cursor.
        return result;
    }

    /**
     * Reads only the first row that matches media_code and returns null when none matches; its
     * file list comes from getDownloadFile, which is empty rather than null when the song has no
     * file rows.
     */
    public LocalSongInfo getDownloadNode(String media_code) {
        if (m_databaseHelper == null) {
            return null;
        }
        LocalSongInfo result = null;
        String sql = String.format("select %s from %s where media_code = '%s'"
                , SQL_FIELD_DOWNLOAD_LIST, SQL_TABLE_DOWNLOAD_LIST, escape(media_code));
        Cursor cursor = m_databaseHelper.querySQL(sql);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    result = new LocalSongInfo();
                    int index = 0;
                    result.m_media_code = cursor.getString(index++);
                    result.m_song_name = cursor.getString(index++);
                    result.m_singer_name = cursor.getString(index++);
                    result.m_stereo_filename = cursor.getString(index++);
                    result.m_single_filename = cursor.getString(index++);
                    result.m_ksc_filename = cursor.getString(index++);
                    result.m_status = cursor.getInt(index++);
                    result.m_array_file_info = getDownloadFile(result.m_media_code);
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Groups every file row into lists keyed by media code, keeping cursor order within each list;
     * for example, rows (A,u1), (B,u2), (A,u3) give A→[u1,u3] and B→[u2].
     */
    public HashMap<String, ArrayList<DownloadFileInfo>> getDownloadFiles() {
        if (m_databaseHelper == null) {
            return null;
        }
        HashMap<String, ArrayList<DownloadFileInfo>> result = new HashMap<String, ArrayList<DownloadFileInfo>>();
        String sql = String.format("select %s from %s", SQL_FIELD_DOWNLOAD_FILE, SQL_TABLE_DOWNLOAD_FILE);
        DownloadFileInfo temp = null;
        Cursor cursor = m_databaseHelper.querySQL(sql);
        if (cursor != null) {

            // The count is checked first so an empty table returns the empty map straight after
            // the cursor is closed.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    temp = new DownloadFileInfo();
                    int index = 0;
                    temp.m_media_code = cursor.getString(index++);
                    temp.m_file_url = cursor.getString(index++);
                    temp.m_down_size = cursor.getInt(index++);
                    temp.m_total_size = cursor.getInt(index++);
                    cursor.moveToNext();

                    ArrayList<DownloadFileInfo> lst = result.get(temp.m_media_code);
                    if (lst == null) {
                        lst = new ArrayList<DownloadFileInfo>();
                        result.put(temp.m_media_code, lst);
                    }
                    lst.add(temp);
                }
                cursor.close();

                return result;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns one song's file rows in cursor order, or an empty list when there are none.
     */
    public ArrayList<DownloadFileInfo> getDownloadFile(String media_code) {
        if (m_databaseHelper == null) {
            return null;
        }
        ArrayList<DownloadFileInfo> result = new ArrayList<DownloadFileInfo>();
        String sql = String.format("select %s from %s where media_code = '%s' ",
                SQL_FIELD_DOWNLOAD_FILE, SQL_TABLE_DOWNLOAD_FILE, escape(media_code));
        DownloadFileInfo temp;
        Cursor cursor = m_databaseHelper.querySQL(sql);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    temp = new DownloadFileInfo();
                    int index = 0;
                    temp.m_media_code = cursor.getString(index++);
                    temp.m_file_url = cursor.getString(index++);
                    temp.m_down_size = cursor.getInt(index++);
                    temp.m_total_size = cursor.getInt(index++);
                    cursor.moveToNext();
                    result.add(temp);
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Matches on file_url, not media code, so every row with that URL is updated, whichever song
     * it belongs to.
     */
    public void updateFileProgress(String url, int down_size, int total_size) {
        if (m_databaseHelper == null) {
            return;
        }

        String sql = String.format("update %s set down_size = %d, total_size = %d where file_url='%s'", SQL_TABLE_DOWNLOAD_FILE, down_size, total_size, escape(url));
        m_databaseHelper.executeSQL(sql);

    }

    /**
     * The status is a bit set built from the FINISH_FLAG constants below.
     */
    public void updateDownloadStatus(String media_code, int status) {
        if (m_databaseHelper == null) {
            return;
        }

        String sql = String.format("update %s set status = %d where media_code='%s'", SQL_TABLE_DOWNLOAD_LIST, status, escape(media_code));
        m_databaseHelper.executeSQL(sql);
    }

    /**
     * Each of the three file flags marks one finished part, and FINISH_FLAG_DONE is their union,
     * 0x01|0x02|0x04 = 0x07, so a value such as 0x05 means two parts are done. ERR and CANCEL use
     * higher bits, so they can be set alongside the part bits. WAITING, which is zero, is the
     * value insertDownload stores.
     */
    public static final int FINISH_FLAG_WAITING = 0;
    public static final int FINISH_FLAG_1 = 0x01;
    public static final int FINISH_FLAG_2 = 0x02;
    public static final int FINISH_FLAG_3 = 0x04;
    public static final int FINISH_FLAG_DONE = 0x07;
    public static final int FINISH_FLAG_ERR = 0x40;
    public static final int FINISH_FLAG_CANCEL = 0x80;


    public void deleteDownload(String media_code) {
        if (m_databaseHelper == null) {
            return;
        }
        // The local paths are read before the rows are deleted, since afterwards nothing is left
        // to find them by; stereo_filename is not read, so no file is removed for it.
        String sql = String.format("select single_filename, ksc_filename from %s where media_code='%s'", SQL_TABLE_DOWNLOAD_LIST, escape(media_code));
        Cursor cursor;
        cursor = m_databaseHelper.querySQL(sql);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {

                    int index = 0;
                    String single_filename = cursor.getString(index++);
                    String ksc_filename = cursor.getString(index++);
                    File file = new File(single_filename);
                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(ksc_filename);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            cursor.close();
        }
        // Rows in both tables are deleted even when no song row was found, which also clears file
        // rows left for that code.
        sql = String.format("delete from %s where media_code='%s'", SQL_TABLE_DOWNLOAD_LIST, escape(media_code));
        m_databaseHelper.executeSQL(sql);
        sql = String.format("delete from %s where media_code='%s'", SQL_TABLE_DOWNLOAD_FILE, escape(media_code));
        m_databaseHelper.executeSQL(sql);
    }

    /**
     * Insert download music per URL data.
     */
    public void insertDownload(String media_code, String song_name, String singer_name, String stereo_url, String single_url, String ksc_url) {
        // song_name must not be null, because contains is called on it unconditionally.
        if (m_databaseHelper == null) {
            return;
        }
        String sql = null;
        // Apostrophes in the song name are doubled, so the stored name is the one passed in.
        String new_song_name = song_name;
        if (song_name.contains("'")
                ) {
            new_song_name = song_name.replace("'", "''");
        }
        // The stereo URL is stored unchanged in the filename column and gets no file row, so its
        // progress is not tracked here.
        String stereo_filename = stereo_url;
        // The local path is the music directory plus the name CommonTools.getURLFilename derives
        // from the URL.
        String single_filename = HomeConstant.getMusicDir() + "/" + CommonTools.getURLFilename(single_url);
        String ksc_filename = "";
        // A lyric URL counts as absent when it is null, empty or the literal text "null"; the
        // column then stays empty and no lyric file row is added below.
        if (ksc_url != null
                && !"".equals(ksc_url)
                && !"null".equals(ksc_url)
                ) {
            ksc_filename = HomeConstant.getMusicDir() + "/" + CommonTools.getURLFilename(ksc_url);
        }
        // New songs start with status 0, which is FINISH_FLAG_WAITING.
        sql = String.format("insert into %s(%s) values('%s', '%s', '%s', '%s', '%s', '%s', %d)", SQL_TABLE_DOWNLOAD_LIST,
                SQL_FIELD_DOWNLOAD_LIST, escape(media_code), new_song_name, escape(singer_name), escape(stereo_filename),
                escape(single_filename), escape(ksc_filename), 0);
        m_databaseHelper.executeSQL(sql);

        // One progress row per file URL, with both sizes starting at zero; updateFileProgress
        // later finds the row by that URL.
        sql = String.format("insert into %s(%s) values('%s', '%s', %d, %d)", SQL_TABLE_DOWNLOAD_FILE,
                SQL_FIELD_DOWNLOAD_FILE, escape(media_code), escape(single_url), 0, 0);
        m_databaseHelper.executeSQL(sql);

        if (ksc_url != null
                && (!"".equals(ksc_url))
                && !"null".equals(ksc_url)) {
            sql = String.format("insert into %s(%s) values('%s', '%s', %d, %d)", SQL_TABLE_DOWNLOAD_FILE,
                    SQL_FIELD_DOWNLOAD_FILE, escape(media_code), escape(ksc_url), 0, 0);
            m_databaseHelper.executeSQL(sql);
        }

    }

    // Doubles single quotes so the value is safe inside a quoted SQL literal.
    private static String escape(String value) {
        // Null passes through unchanged; for example, it's becomes it''s, which SQL reads back as
        // it's.
        return value == null ? null : value.replace("'", "''");
    }
}
