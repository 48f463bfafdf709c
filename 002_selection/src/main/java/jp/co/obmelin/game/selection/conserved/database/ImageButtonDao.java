/*
 * Stores one image blob in its own table under id 1. Each method opens a database through
 * ImageButtonDbOpenHelper and closes it in finally, so no connection stays open between calls.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ImageButtonDao {

	private static final String TABLE = "image_button_table";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_BLOB = "object_blob";
	
	/**
	 * Table definition with an integer primary key id and a blob column.
	 */
	public static final  String CREATE_TABLE  = "create table " + TABLE + "(" +
			COLUMN_ID + " integer primary key," +
			COLUMN_BLOB + " blob" +
			");";
	public static final String[] COLUMNS = {
	    	COLUMN_ID,
	    	COLUMN_BLOB
	};
	
	/**
     * DBに登録する。
     * @param context
     * @param input
     * @return
     */
	public static long insert(Context context,byte[] input) {

		SQLiteDatabase db = null;
		try {
			ImageButtonDbOpenHelper helper = new ImageButtonDbOpenHelper(context);
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_BLOB, input );
			// The id is always 1, so a second insert while that row exists hits the primary key
			// and insert returns -1; use update instead.
			values.put(COLUMN_ID, "1" );

			return db.insert(TABLE, null, values);
		} finally {
			if (db != null) db.close();
		}
	}
	
	
	/**
     * DBのデータ更新を行う
     * @param context
     * @param input
     * @return
     */
	public static long update(Context context,byte[] input) {

		SQLiteDatabase db = null;
		try {
			ImageButtonDbOpenHelper helper = new ImageButtonDbOpenHelper(context);
			db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_BLOB, input );
			String table = TABLE;
			// 1=1 matches every row. With no rows present, update changes nothing and returns 0.
			String whereClause = "1=1";
			String[] whereArgs = null;

			return db.update(table, values, whereClause, whereArgs);
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	
	/**
	 * DBから、指定IDのデータを取得
	 * 
	 * @param id
	 * @return blob
	 */
	public static byte[] getBlob(Context context,String id) {
		SQLiteDatabase db = null;

		Cursor cursor = null;

		try {
			ImageButtonDbOpenHelper helper = new ImageButtonDbOpenHelper(context);
			db = helper.getReadableDatabase();

			String sql = String.format("select %s from %s where %s = ?", COLUMN_BLOB, TABLE, COLUMN_ID);
			String[] strings = { id };
			cursor = db.rawQuery(sql, strings);

			// Returns null when no row has the id, and also on any exception.
			if (!cursor.moveToFirst()) return null;
			return cursor.getBlob(0);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
	}
	
	/**
	 * DBのデータを全件削除
	 * 
	 * @param context
	 */
	public static void delete(Context context) {

		SQLiteDatabase db = null;

		try {
			ImageButtonDbOpenHelper helper = new ImageButtonDbOpenHelper(context);
			db = helper.getReadableDatabase();
			String table = TABLE;
			String whereClause = null;
			String[] whereArgs = null;
			// Removes every row. Errors are ignored, and the database is still closed.
			db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
		} finally {
			if (db != null) db.close();
		}
	}
}
