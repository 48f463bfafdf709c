/*
 * Stores SDK data in one SQLite table and exposes it through the standard ContentProvider calls,
 * so other apps that resolve this provider's authority can query and write the same rows. Every
 * operation ignores the URI's path and passes selection, values and sort order straight to that
 * single table. The helper creates the database file on the first readable or writable access, not
 * when the provider itself is created.
 */
package jp.co.obmelin.game.selection.conserved.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://パッケージ名/ のプロバイダー。UIIDとHTMLを id='1' の1行に保存する。
 * 他のICPSDKアプリがUIIDを読めるよう公開される。
 */
public class CpsdkContentProvider extends ContentProvider {

	private static final String TABLE = "cpsdk";

	/**
	 * Set in onCreate, before the platform routes any query or write to this provider; every
	 * operation opens the database through it.
	 */
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new CpsdkDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static class CpsdkDbHelper extends SQLiteOpenHelper {

		CpsdkDbHelper(Context context) {
			// Database file cpsdk.db at schema version 1; raising this number makes the helper
			// call onUpgrade on devices that already have the file.
			super(context, "cpsdk.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// readDB は "*" の1列目（uiid）を読むため、列の順を変えない
			db.execSQL("create table " + TABLE + "(id text primary key, uiid text, registerDate text,"
					+ " appVersion text, appVersionName text, insertAppName text, updateAppName text,"
					+ " updateDate text, loadHTML text, errorHTML text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
