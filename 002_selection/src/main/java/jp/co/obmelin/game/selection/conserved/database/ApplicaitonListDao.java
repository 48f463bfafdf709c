/*
 * Reads and writes the app list table through an SQLiteDatabase that the caller opens and owns.
 * Read methods map each row to an ApplicationListEntity by column position, following the order in
 * COLUMNS. The disable flag is stored as the text true or false and parsed back into a boolean.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.LogUtility;

/**
 * アプリ一覧テーブルにアクセスする。
 */
public class ApplicaitonListDao {

	/**
	 * データベース操作用SQLiteDatabaseオブジェクト
	 */
	private SQLiteDatabase db;

	public ApplicaitonListDao(SQLiteDatabase db){
	this.db = db;
	}

	/**
	 * Returns every row sorted by bundleId. If an error occurs midway, it logs it and returns the
	 * rows read so far; the cursor is always closed.
	 */
	public ArrayList<ApplicationListEntity> findAll() {

		ArrayList<ApplicationListEntity> entityList = new ArrayList<ApplicationListEntity>();

		// 取得するカラムを指定
		String[] columns = AplicaitonListDBConstants.COLUMNS;
		// 検索条件を指定（nullなのでWHERE句がつきません）

		// SQL文字列を指定
		Cursor cursor = db.query(AplicaitonListDBConstants.TABLE_NAME, // テーブル名を指定
				columns, // カラムを指定
				null, // 選択条件を指定
				null,  // [4]：選択条件の条件値に条件（第四引数参照）に？を使用している場合、？に置き換える文字列を配列で指定
				null, // [5]：GROUP BY句に指定する文字列
				null, // [6]：HAVING句に指定する文字列
				"bundleId"); // [7]？ORDER BY句に指定する文字列

		try {

			ApplicationListEntity entity = null;

			while (cursor.moveToNext()) {

				entity = new ApplicationListEntity();

				// The indexes follow COLUMNS: 0 is bundleId, 1 is applicationId, 2 is disableFlag,
				// 3 is urlScheme.
				entity.setBundleId(cursor.getString(0));

				try{
					// Boolean.valueOf yields true only for the text true in any letter case; null
					// or any other text yields false, which is also the fallback on error.
					entity.setDisableFlag(Boolean.valueOf(cursor.getString(2)) );
				}catch(Exception e){
					entity.setDisableFlag(false);
				}

				entity.setApplicationId(cursor.getString(1));

				try{
					entity.setUrlScheme(cursor.getString(3)) ;
				}catch(Exception e){
					entity.setUrlScheme("");
				}

				entityList.add(entity);

			}



			return entityList;
		} catch (Exception e) {
			LogUtility.error("findAll error" + e.toString());

			return entityList;
		} finally {

			LogUtility.debug("findAll cursor.close();");

			cursor.close();
		}

	}

	/**
	 * Puts the number straight into the WHERE text and builds the entity from the first row the
	 * cursor returns.
	 */
	public ApplicationListEntity findByApplicaitonId(int applicationId){

		ApplicationListEntity entity = null;

		String whereSql = AplicaitonListDBConstants.COLUMN_APPLICATION_ID + "=" + applicationId;
		// 取得するカラムを指定
		String[] columns = AplicaitonListDBConstants.COLUMNS;
		// SQL文字列を指定
		Cursor cursor = db.query(AplicaitonListDBConstants.TABLE_NAME, columns, whereSql, null, null, null, null);
		try {
			cursor.moveToNext();

			entity = new ApplicationListEntity();
			entity.setApplicationId(cursor.getString(1));
			entity.setBundleId(cursor.getString(0));
			try{
				entity.setDisableFlag(Boolean.valueOf(cursor.getString(2)));
			}catch(Exception e){
				entity.setDisableFlag(false);
			}
			entity.setUrlScheme(cursor.getString(3));
		} finally {
			cursor.close();
		}

		return entity;
	}


	public ApplicationListEntity findById(int packageName){

		ApplicationListEntity entity = null;

		// Compares the bundleId column with the given number, written directly into the WHERE
		// text.
		String whereSql = AplicaitonListDBConstants.COLUMN_BUNDLE_ID + "=" + packageName;
		// 取得するカラムを指定
		String[] columns = AplicaitonListDBConstants.COLUMNS;
		// SQL文字列を指定
		Cursor cursor = db.query(AplicaitonListDBConstants.TABLE_NAME, columns, whereSql, null, null, null, null);
		try {
			cursor.moveToNext();

			entity = new ApplicationListEntity();
			entity.setApplicationId(cursor.getString(1));
			entity.setBundleId(cursor.getString(0));
			try{
				entity.setDisableFlag(Boolean.valueOf(cursor.getString(2)));
			}catch(Exception e){
				entity.setDisableFlag(false);
			}
			entity.setUrlScheme(cursor.getString(3));
		} finally {
			cursor.close();
		}
		return entity;
	}


	/**
	 * insert
	 * @param appList
	 * @return long
	 */
    public long insert(ApplicationListEntity appList) {
        ContentValues values = new ContentValues();
        values.put(AplicaitonListDBConstants.COLUMN_APPLICATION_ID, appList.getApplicationId());
        values.put(AplicaitonListDBConstants.COLUMN_BUNDLE_ID, appList.getBundleId());
        values.put(AplicaitonListDBConstants.COLUMN_DISABLE_FLAG, String.valueOf(appList.isDisableFlag()));
        values.put(AplicaitonListDBConstants.COLUMN_URL_SCHEME, appList.getUrlScheme());

        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert(AplicaitonListDBConstants.TABLE_NAME, null, values);
    }

	/**
	 * update
	 * @param appList
	 * @param pkgName
	 * @return int
	 */
    public int update(ApplicationListEntity appList, int pkgName) {
        ContentValues values = new ContentValues();
        values.put(AplicaitonListDBConstants.COLUMN_APPLICATION_ID, appList.getApplicationId());
        values.put(AplicaitonListDBConstants.COLUMN_BUNDLE_ID, appList.getBundleId());
        values.put(AplicaitonListDBConstants.COLUMN_DISABLE_FLAG, String.valueOf(appList.isDisableFlag()));
        values.put(AplicaitonListDBConstants.COLUMN_URL_SCHEME, appList.getUrlScheme());


        // Rows are matched by the entity's own bundleId, passed as a bound argument; the method
        // returns the number of rows changed.
        String whereSql = AplicaitonListDBConstants.COLUMN_BUNDLE_ID + "=?";
        return db.update(AplicaitonListDBConstants.TABLE_NAME, values, whereSql, new String[] { appList.getBundleId() });
    }

	/**
	 * delete
	 * @return int
	 */
    public int delete(){
    	LogUtility.debug("★★★★delete()");
        // A null WHERE clause removes every row; the method returns the number of rows deleted.
        return db.delete(AplicaitonListDBConstants.TABLE_NAME, null, null);
    }

}
