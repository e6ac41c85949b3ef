/*
 * Stores parameter bundles per class name in a SQLite table reached through DatabaseHelper, with
 * one row per bundle key holding the class name, key, value class name and value text. The
 * constructor opens the helper. write replaces every row for a class name by calling erase first,
 * and read rebuilds a Bundle from those rows. After closeDatabase the helper is null, so erase and
 * write then do nothing and read returns an empty Bundle. getDatabasePath and copy reopen the
 * helper when it is null, and copy closes it before copying the file and opens it again
 * afterwards.
 */
package lorreren.kalaok.lutongnet;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class GrobalParamDatabase {
	/**
	 * File name and schema version handed to DatabaseHelper when it is created.
	 */
	public static final String DB_FILE = "parameter.db";
	public static final int DB_VERSION = 1; 
	
	static final String SQL_TABLE_PARAMETER = "tbl_parameter";
	/**
	 * All four columns are varchar, so values are stored as toString text and read converts them
	 * back using the type column.
	 */
	static final String SQL_DEFINE_PARAMETER = 
			"class_name varchar, "
			+ "key varchar, "
			+ "type varchar, "
			+ "value varchar";
	
	private DatabaseHelper m_databaseHelper = null; //数据库帮助类
	
	public GrobalParamDatabase(Context context) {
		openDatabase(context); //数据库初始化函数
	}
	
	/**
	 * Any helper already open is closed first, so repeated calls keep just one helper; the
	 * readable database is fetched here only to log its path.
	 */
	public void openDatabase(Context context) {
		closeDatabase(); //释放数据库
		HashMap<String, String> hash = new HashMap<String, String>();  
		hash.put(SQL_TABLE_PARAMETER, SQL_DEFINE_PARAMETER); //表名,参数类名,关键字，类型，值
		m_databaseHelper = new DatabaseHelper(context, DB_FILE, DB_VERSION, hash); //数据库助手
		String path = m_databaseHelper.getReadableDatabase().getPath(); //读取数据库路径
		System.out.println("path : " + path);
	}
	
	public void closeDatabase() {
		if (m_databaseHelper != null) {
			m_databaseHelper.close();
			m_databaseHelper = null;
		}
	}
	
	public void erase(String class_name) {
		if (m_databaseHelper == null || class_name == null) return;
		
		// Single quotes are doubled to keep the name inside the SQL literal, e.g. O'Brien becomes
		// O''Brien.
		String str_sql = String.format("delete from %s  where class_name='%s' ", 
					SQL_TABLE_PARAMETER, 
					class_name.replace("'", "''"));
		m_databaseHelper.executeSQL(str_sql);
	}
	
	public void write(String class_name, Bundle bundle) {
		if (m_databaseHelper == null || class_name == null || bundle == null) return;
		
		// Old rows for this class are deleted first, so write replaces instead of merging: keys
		// missing from the new bundle disappear from storage.
		erase(class_name);
		
		String str_sql, key, value, type;
		Object obj;
		Set<String> setKey = bundle.keySet();
		for (String next : setKey) {
			obj = bundle.get(next);
			// Null values are not stored, so a later read returns a bundle without that key.
			if (obj == null) continue;
			
			key = next.replace("'", "''");
			value = obj.toString();
			// The runtime class name is stored, e.g. java.lang.Integer for a value put with
			// putInt, and read matches on it to restore the value.
			type = obj.getClass().getName();
			if (value.contains("'")) {
				value = value.replace("'", "''");
			}
			str_sql = String.format("insert into %s(class_name, key, type, value) values('%s', '%s', '%s', '%s')", 
									SQL_TABLE_PARAMETER, class_name.replace("'", "''"), key, type, value);
			m_databaseHelper.executeSQL(str_sql);
		}
	}
	
	public Bundle read(String class_name) {
		Bundle bundle = new Bundle();
		if (m_databaseHelper == null || class_name == null) return bundle;
		
		String str_sql = String.format("select key, type, value from %s where class_name='%s'", 
							SQL_TABLE_PARAMETER, class_name.replace("'", "''"));
		Cursor cursor = m_databaseHelper.querySQL(str_sql);
		if (cursor == null) return bundle;
		if (!cursor.moveToFirst()) {
			cursor.close();
			return bundle;
		}
		
		String key, value, type;
	    while (!cursor.isAfterLast()) {
	    	key = cursor.getString(0);
	    	type = cursor.getString(1); //获得类型
	    	value = cursor.getString(2);
	    	
			// Only String and Integer rows are restored, compared case-insensitively by fully
			// qualified name; rows of any other stored type are skipped.
			if (String.class.getName().equalsIgnoreCase(type)) {
				bundle.putString(key, value);
			} else if (Integer.class.getName().equalsIgnoreCase(type)) {
				bundle.putInt(key, string_to_int(value));
			} 	    	
	    	
		    cursor.moveToNext();
	    }
		cursor.close();
		
		return bundle;
	}
	
	/**
	 * Returns 0 when the text is not a valid int, e.g. "12a" or "" both give 0, with the exception
	 * printed.
	 */
	protected int string_to_int(String string) {
		int n_int = 0;
		try {
			n_int = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return n_int;
	}
	
	/**
	 * Opens the helper again if it was closed, so a path can be read even after closeDatabase.
	 */
	public String getDatabasePath(Context context) { //返回路径
		String path = null;
		if (m_databaseHelper == null) {
			openDatabase(context);
		}
		path = m_databaseHelper.getReadableDatabase().getPath();
		return path;
	}
	
	public void copy(Context context, String filepath) {//复制数据库到指定路径
		File path = new File(filepath);
		// Returns without copying when the target directory is missing and cannot be created.
		if (!path.exists() && !path.mkdirs()) return;
		
		if (m_databaseHelper == null) {
			openDatabase(context);
		}
		
		InputStream myInput;
		OutputStream myOutput;
		String str_path = m_databaseHelper.getReadableDatabase().getPath();
		// The helper is closed before the file bytes are read, so no helper holds the database
		// open during the copy.
		closeDatabase();
		
		// The target is the given folder plus the file name that CommonTools.getURLFilename takes
		// from the database path.
		String filepath_new = String.format("%s/%s", 
								   filepath, 
								   CommonTools.getURLFilename(str_path));
		
		File file = new File(filepath_new);
		if(file.exists()) {
			file.delete();
		}
		
		try {
			myInput = new FileInputStream(new File(str_path));
			myOutput = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns no more bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myInput.close();
			myOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after the copy whether or not it failed, because both exceptions are caught above.
		openDatabase(context);
	}
}
