package jp.co.obmelin.game.selection.conserved.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.obmelin.game.selection.util.LogUtility;

public class ContentProviderWrapper {

	/**
	 * SQLライトを更新する
	 * 
	 * @param context
	 * @param authority
	 * @param cde
	 * @throws Exception
	 */
	public void writeDB(Context context, String authority,
			CpsdkDatabaseEntity cde) throws Exception {
		Uri profiles = Uri.parse("content://" + authority + "/");

		// SQLライトのカラム名に合わせて設定
		ContentValues paramValues = new ContentValues();
		// Each row written by this class carries id "1". The load methods select with id='1', so
		// this value is what lets them find the row.
		paramValues.put("id", "1");
		paramValues.put("uiid", cde.getUiid());
		paramValues.put("registerDate", cde.getRegisterDate());
		paramValues.put("appVersion", cde.getAppVersion());
		paramValues.put("appVersionName", cde.getAppVersionName());
		paramValues.put("insertAppName", cde.getInsertAppName());
		paramValues.put("updateAppName", cde.getUpdateAppName());
		paramValues.put("updateDate", cde.getUpdateDate());

		// With a null selection, the provider decides which rows change. A result of 0 is taken to
		// mean no row exists yet, so a first call inserts the row and later calls overwrite it.
		int num = context.getContentResolver().update(profiles, paramValues,
				null, null);
		if (num == 0) {
			context.getContentResolver().insert(profiles, paramValues);
		}
	}

	/**
	 * SQLライトからUIIDを読み込む
	 * 
	 * @param context
	 * @param packagingName
	 * @return
	 * @throws Exception
	 */
	public String readDB(Context context, String packagingName)
			throws Exception {
		String uiid = "";

		Uri profiles = Uri.parse("content://" + packagingName + "/");

		LogUtility.debug("UIID読み込み");

		// Asks for every column with "*" and gives no selection or sort order, so the provider
		// decides which row comes first.
		Cursor c = context.getContentResolver().query(profiles, new String[] {
				"*", }, null, null, null);

		// An empty result closes the cursor before throwing. The Exception has no message, so
		// callers can tell only its type.
		if (c.getCount() == 0) {
			c.close();
			throw new Exception();
		}

		// The value read next is column index 1 of the first row, which is the second column in
		// the provider's order, not the column named uiid.
		c.moveToFirst();

		// SQLライト内に保存されているUIIDを取得
		uiid = c.getString(1);
		// SQLライトのカーソルを閉じる
		c.close();

		return uiid;
	}

	/**
	 * Like readDB, but it projects only the uiid column, so index 0 is that column. There is still
	 * no id filter, and an empty result throws.
	 */
	public String getUIID(Context context, String packagingName)
			throws Exception {
		String uiid = "";
		Uri profiles = Uri.parse("content://" + packagingName + "/");

		// カラムの選択
		Cursor c = context.getContentResolver().query(profiles,
				new String[] { "uiid" }, null, null, null);
		// リストの取得
		if (c.getCount() == 0) {
			c.close();
			throw new Exception();
		}
		// SQLライトの取得
		c.moveToFirst();
		// UIIDの取得
		uiid = c.getString(0);
		// カーソルを閉じる
		c.close();

		return uiid;

	}

	/**
	 * Upserts only id and uiid, using this app's package name as the authority. On update, columns
	 * not in the values keep their contents.
	 */
	public void writeUiid(Context context, String uiid) throws Exception {
		Uri profiles = Uri
				.parse("content://" + context.getPackageName() + "/");

		ContentValues paramValues = new ContentValues();
		paramValues.put("id", "1");
		// UIIDの保存
		paramValues.put("uiid", uiid);

		int num = context.getContentResolver().update(profiles, paramValues,
				null, null);

		if (num == 0) {
			context.getContentResolver().insert(profiles, paramValues);
		}
	}

	public String loadUiid(Context context) throws Exception {
		String uiid = "";

		Uri profiles = Uri
				.parse("content://" + context.getPackageName() + "/");

		LogUtility.debug("UIID読み込み");

		// The selection id='1' matches the row that the write methods create with id "1".
		Cursor c = context.getContentResolver().query(profiles,
				new String[] { "uiid" }, "id='1'", null, null);

		if (c.getCount() == 0) {
			c.moveToFirst();
			uiid = "";
			c.close();
			throw new Exception();
		} else {
			c.moveToFirst();
			uiid = c.getString(0);
			c.close();
		}

		return uiid;
	}

	/**
	 * Same as loadUiid(Context), but it reads from the provider whose authority is the given
	 * package name rather than this app's.
	 */
	public String loadUiid(Context context, String packageName) throws Exception {
		String uiid = "";

		Uri profiles = Uri.parse("content://" + packageName + "/");

		Cursor c = context.getContentResolver().query(profiles,
				new String[] { "uiid" }, "id='1'", null, null);

		if (c.getCount() == 0) {
			c.moveToFirst();
			uiid = "";
			c.close();
			throw new Exception();
		} else {
			c.moveToFirst();
			uiid = c.getString(0);
			c.close();
		}

		return uiid;
	}


	/**
	 * Loading Write html data to SQLite
	 * 
	 * @param context
	 * @param loadingHtml
	 * @throws Exception
	 */
	public void writeLoadingHTML(Context context, String loadingHtml)
			throws Exception {
		Uri profiles = Uri
				.parse("content://" + context.getPackageName() + "/");

		ContentValues paramValues = new ContentValues();
		paramValues.put("id", "1");
		paramValues.put("loadHTML", loadingHtml);

		// Same update-then-insert rule; only id and loadHTML are sent, so the other columns of an
		// existing row stay as they are.
		int num = context.getContentResolver().update(profiles, paramValues,
				null, null);

		if (num == 0) {
			context.getContentResolver().insert(profiles, paramValues);
		}
	}

	/**
	 * Loading Load html Data From SQLite
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public String loadLoadingHTML(Context context) throws Exception {
		String loadingHTML = "";

		Uri profiles = Uri
				.parse("content://" + context.getPackageName() + "/");

		// Returns what writeLoadingHTML last stored; a missing row throws instead of returning the
		// empty default.
		Cursor c = context.getContentResolver().query(profiles,
				new String[] { "loadHTML" }, "id='1'", null, null);

		if (c.getCount() == 0) {
			c.moveToFirst();
			loadingHTML = "";
			c.close();
			throw new Exception();
		} else {
			c.moveToFirst();
			loadingHTML = c.getString(0);
			c.close();
		}

		return loadingHTML;

	}

	/**
	 * Error Write html data to SQLite
	 * 
	 * @param context
	 * @param errorHtml
	 * @throws Exception
	 */
	public void writeErrorHTML(Context context, String errorHtml)
			throws Exception {
		Uri profiles = Uri
				.parse("content://" + context.getPackageName() + "/");

		ContentValues paramValues = new ContentValues();
		paramValues.put("id", "1");
		paramValues.put("errorHTML", errorHtml);

		// Upserts only id and errorHTML, following the same rule as the other writers.
		int num = context.getContentResolver().update(profiles, paramValues,
				null, null);

		if (num == 0) {
			context.getContentResolver().insert(profiles, paramValues);
		}
	}

	/**
	 * Error Load html Data From SQLite
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public String loadErrorHTML(Context context) throws Exception {
		String errorHTML = "";

		Uri profiles = Uri
				.parse("content://" + context.getPackageName() + "/");

		Cursor c = context.getContentResolver().query(profiles,
				new String[] { "errorHTML" }, "id='1'", null, null);

		if (c.getCount() == 0) {
			c.close();
			throw new Exception();
		} else {
			c.moveToFirst();
			errorHTML = c.getString(0);
			c.close();
		}

		return errorHTML;

	}

}
