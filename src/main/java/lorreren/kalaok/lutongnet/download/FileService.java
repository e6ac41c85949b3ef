package lorreren.kalaok.lutongnet.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import lorreren.kalaok.lutongnet.DatabaseHelper;

/**
 * Keeps, per download URL, how far each thread got (thread id -> bytes of its block), so that a
 * later FileDownloader run resumes. One tbl_file_down_log row per URL and thread.
 */
public class FileService {
	public static final String DB_FILE = "kalaok.db";
	public static final int DB_VERSION = 1;

	protected static final String SQL_TABLE_FILE_DOWN_LOG = "tbl_file_down_log";
	protected static final String SQL_DEFINE_FILE_DOWN_LOG =
			"id integer primary key autoincrement, "
			+ "down_path varchar, "
			+ "thread_id int, "
			+ "down_length int";

	private DatabaseHelper m_databaseHelper;

	public FileService(Context context) {
		HashMap<String, String> hashTableField = new HashMap<String, String>();
		hashTableField.put(SQL_TABLE_FILE_DOWN_LOG, SQL_DEFINE_FILE_DOWN_LOG);
		m_databaseHelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, hashTableField);
	}

	/**
	 * Returns the saved positions of the URL; an empty map when there are none, never null.
	 */
	public Map<Integer, Integer> getData(String path) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		SQLiteDatabase db = m_databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select thread_id, down_length from " + SQL_TABLE_FILE_DOWN_LOG
				+ " where down_path=?", new String[] { path });
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		m_databaseHelper.close();
		return data;
	}

	/**
	 * Replaces the saved positions of the URL with the given ones.
	 */
	public void save(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = m_databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + SQL_TABLE_FILE_DOWN_LOG + " where down_path=?", new Object[] { path });
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL("insert into " + SQL_TABLE_FILE_DOWN_LOG + "(down_path, thread_id, down_length) values(?, ?, ?)",
						new Object[] { path, entry.getKey(), entry.getValue() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			m_databaseHelper.close();
		}
	}

	public void delete(String path) {
		SQLiteDatabase db = m_databaseHelper.getWritableDatabase();
		db.execSQL("delete from " + SQL_TABLE_FILE_DOWN_LOG + " where down_path=?", new Object[] { path });
		m_databaseHelper.close();
	}
}
