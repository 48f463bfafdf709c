/*
 * Opens the app-list database named in AplicaitonListDBConstants and creates one table with bundle
 * id, application id, disable flag and URL scheme columns, all stored as text. The caller supplies
 * the version, and moving to a higher one drops the table and creates it again, so stored rows are
 * lost on upgrade.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリ一覧テーブル（XPSDK_APP_LIST の xp_app）を作成する
 */
public class ApplicaionListDBHelper extends SQLiteOpenHelper {

	public ApplicaionListDBHelper(Context context, CursorFactory factory, int version) {
		super(context, AplicaitonListDBConstants.DB_NAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + AplicaitonListDBConstants.TABLE_NAME + "("
				+ AplicaitonListDBConstants.COLUMN_BUNDLE_ID + " text,"
				+ AplicaitonListDBConstants.COLUMN_APPLICATION_ID + " text,"
				+ AplicaitonListDBConstants.COLUMN_DISABLE_FLAG + " text,"
				+ AplicaitonListDBConstants.COLUMN_URL_SCHEME + " text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + AplicaitonListDBConstants.TABLE_NAME);
		onCreate(db);
	}
}
