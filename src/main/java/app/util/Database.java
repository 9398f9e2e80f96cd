/*
 * Static wrapper around one shared SQLiteDatabase held in the database field and opened through
 * DbOpenHelper, which never creates or migrates tables, so the schema must already be in the file,
 * such as one copied from assets by copyAssetDatabase. openDatabase must run before any query
 * helper, since they all use the database field directly. Results come back as DbRow maps of
 * column name to string value, or DbRowList collections of them. The zstore table acts as a
 * key-value store through getStoredInt and updateStoreValue.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.Config;
import app.data.DbRow;
import app.data.DbRowList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Database {
	public static final String databaseName = Config.DbConfig.databaseName;
	public static final String copyPath = Config.DbConfig.databasePath;
	/**
	 * Non-null only while a helper from openDatabase or openDatabaseNamed is held; openDatabase
	 * uses it as its already-open check.
	 */
	public static DbOpenHelper helper;
	public static SQLiteDatabase database;
	/**
	 * Boxed, and null until the first open or close.
	 */
	public static Boolean opened;
	
	public static void closeDatabase() {
		if (helper == null) {
			return;
		}
		helper.close();
		helper = null;
		// The database field still points at the closed handle, so openDatabase must run again
		// before any query.
		opened = false;
	}
	
	public static void copyAssetDatabase(String assetdb) {
		// Overwrites the main database file with the named asset; IO failures are only printed,
		// not reported to the caller.
		String path = Config.appContext.getDatabasePath(databaseName).toString();
		try (InputStream in = Config.appContext.getAssets().open(assetdb);
			OutputStream out = new FileOutputStream(path)) {
			int len;
			byte[] buff = new byte[1024];
			while ((len = in.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
			in.close();
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void backupDatabase(String backupFile) {
		// Copies the file named backupFile in the app's databases directory over the main database
		// file, byte for byte.
		String inFileName = Config.appContext.getDatabasePath(backupFile).toString();
		String outFileName = Config.appContext.getDatabasePath(databaseName).toString();
		int len;
		byte[] buff = new byte[1024];
		try (InputStream input = new FileInputStream(inFileName);
			OutputStream output = new FileOutputStream(outFileName)) {
			while ((len = input.read(buff)) > 0) {
				output.write(buff, 0, len);
			}
			input.close();
			output.flush();
			output.close();
		} catch (IOException ignored) {
			ignored.printStackTrace();
		}
	}
	
	public static void prepareDatabase() {
		// Opening through the helper creates the file if missing; helper.close also closes the
		// handle kept in database, and helper is cleared so a later openDatabase builds a fresh
		// one.
		helper = new DbOpenHelper(Config.appContext, databaseName);
		helper.getReadableDatabase();
		helper.close();
		database = helper.getWritableDatabase();
		helper.close();
		helper = null;
	}
	
	public static void execute(String sql) {
		database.execSQL(sql);
	}
	
	public static boolean databaseExists() {
		return Config.appContext.getApplicationContext().getDatabasePath(databaseName).exists();
	}
	
	public static boolean tableExists(String tableName) {
		try {
			
			// The name is bound as a parameter; any exception, including a null database field,
			// yields false.
			String query = "SELECT * FROM sqlite_master WHERE type='table' AND name=?;";
			Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(tableName)});
			boolean exists = cursor.getCount() >= 1;
			cursor.close();
			return exists;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Every value is read with getString, so numbers come back as text; an empty result gives an
	 * empty list.
	 */
	public static DbRowList queryRows(String sql) {
		Cursor cursor = database.rawQuery(sql, null);
		DbRowList resultSetObject = new DbRowList();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DbRow objItem = new DbRow();
				for (int i = 0; i <= cursor.getColumnCount() - 1; i++) {
					objItem.put(cursor.getColumnName(i), cursor.getString(i));
				}
				resultSetObject.add(objItem);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return resultSetObject;
	}
	
	/**
	 * Only the first row is kept; no match gives an empty DbRow.
	 */
	public static DbRow queryRow(String sql) {
		DbRow resultRow = new DbRow();
		
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i <= cursor.getColumnCount() - 1; i++) {
					resultRow.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			cursor.close();
		}
		return resultRow;
	}
	
	public static DbRow queryRowWhere(String tableName, String keyName, String keyValue) {
		DbRow resultRow = new DbRow();
		
		// Table and column names are spliced into the SQL text; only keyValue is bound.
		String sql = "select * from " + tableName + " where " + keyName + "=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(keyValue)});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i <= cursor.getColumnCount() - 1; i++) {
					resultRow.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			cursor.close();
		}
		return resultRow;
	}
	
	/**
	 * Returns 0 when the query has no rows.
	 */
	public static Long queryLong(String sql, String columnName) {
		Cursor cursor = database.rawQuery(sql, null);
		long result = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndex(columnName));
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns null when no row matches.
	 */
	public static String queryString(String tableName, String returnName, String keyName, String keyValue) {
		String result = null;
		
		String sql = "select " + returnName + " from " + tableName + " where " + keyName + "=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(keyValue)});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex(returnName));
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * A missing key and a stored zero both return 0.
	 */
	public static int getStoredInt(String key) {
		int result = 0;
		
		String sql = "select * from zstore where zkey=?";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(key)});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex("zvalue"));
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Each item is quoted by sqlEscapeString, e.g. ("a", 5, "it's") gives 'a','5','it''s'; no
	 * items give an empty string and a null item throws.
	 */
	public static String joinEscaped(Object... items) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Object o : items) {
			sb.append(DatabaseUtils.sqlEscapeString(o.toString()));
			count++;
			if (count < items.length) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	public static void openDatabase() {
		// A second call keeps the existing handle while a helper is held.
		if (helper != null) {
			return;
		}
		helper = new DbOpenHelper(Config.appContext, databaseName);
		database = helper.getWritableDatabase();
		opened = true;
	}
	
	public static void openDatabaseNamed(String databaseName) {
		// Unlike openDatabase it replaces helper and database unconditionally, without closing a
		// previous helper.
		helper = new DbOpenHelper(Config.appContext, databaseName);
		database = helper.getWritableDatabase();
		opened = true;
	}
	
	public static String escape(Object item) {
		return DatabaseUtils.sqlEscapeString(item.toString());
	}
	
	public static void updateStoreValue(String key, Object value) {
		// UPDATE only, so a key not already in zstore changes no row; the value is stored as its
		// toString text.
		String sql = "UPDATE 'zstore' SET zvalue=? WHERE  zkey=?";
		database.execSQL(sql, new Object[]{value.toString(), String.valueOf(key)});
	}
	
	public static boolean hasRows(String sql) {
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor == null) {
			return false;
		}
		// getCount makes SQLite run the whole query before the count is known.
		boolean rowsExist = (cursor.getCount() != 0);
		cursor.close();
		return rowsExist;
	}
	
	public static class DbOpenHelper extends SQLiteOpenHelper {
		
		public DbOpenHelper(Context context, String databaseName) {
			// Fixed version 1 with empty onCreate and onUpgrade, so the helper never creates or
			// alters tables.
			super(context, databaseName, null, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		}
		
	}
}
