package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens one database file whose tables are given as table name to column definition pairs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private HashMap<String, String> m_hashTable; //表名,列定义

	public DatabaseHelper(Context context, String dbFile, int version, HashMap<String, String> hashTable) {
		super(context, dbFile, null, version);
		m_hashTable = hashTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Map.Entry<String, String> entry : m_hashTable.entrySet()) {
			db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * A new version drops the tables and creates them again, so the old rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : m_hashTable.keySet()) {
			db.execSQL(String.format("DROP TABLE IF EXISTS %s", table));
		}
		onCreate(db);
	}

	public void executeSQL(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the query fails.
	 */
	public Cursor querySQL(String sql) {
		try {
			return getReadableDatabase().rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
