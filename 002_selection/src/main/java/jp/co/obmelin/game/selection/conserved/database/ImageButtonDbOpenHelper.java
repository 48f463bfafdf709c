/*
 * Opens image_button.db at version 1 and creates its table from ImageButtonDao.CREATE_TABLE when
 * the file is first created.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ボタン画像テーブルを作成する
 */
public class ImageButtonDbOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "image_button.db";

	public ImageButtonDbOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ImageButtonDao.CREATE_TABLE);
	}

	/**
	 * The version is fixed at 1, so there are no upgrade steps to run here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
