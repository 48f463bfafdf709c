/*
 * Reacts to a package broadcast by checking the installed package against the locally stored list
 * of SDK applications and, on a match, sending a conversion notice. onReceive takes the package
 * name from the intent's data URI, loads the list from SQLite, lets GameSelectionUtility match it
 * and return the install list, joins those ids into a query fragment, reads the uiid through
 * ContentProviderWrapper, and starts ConversionAsync with both.
 */
package jp.co.obmelin.game.selection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.async.ConversionAsync;
import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.ApplicaitonListDao;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

/**
 * 
 * XPSDKがインストールする条件を受け取るレシーバー
 * 
 */
public class InstallReceiver extends BroadcastReceiver {

	/**
	 * オーバーライドメソッド
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Intentからインストールしたアプリの情報を取得
		String packageName = getInstallPackageName(intent);
		// DBからXPSDKが配置されたアプリケーションの情報を取得
		ArrayList<ApplicationListEntity> appList = this.getXPSDKApplicaitonListFromDB(context);
		// ユーティリティ
		GameSelectionUtility util = new GameSelectionUtility(context);

		// XPSDKが配置されたアプリケーション配信時にインストールしたかの確認
		boolean isXPSDK = util.isCPSDKApp(appList, packageName);

		// With no match the receiver does nothing further.
		if (isXPSDK) {
			// XPSDKが配置されたアプリケーション配信での、インストールしたアプリケーションの情報
			ArrayList<ApplicationListEntity> installList = util.returnInstallCPSDKApplicationList(appList);
			// applicaitonIdの文字列で取得
			String applicaitonIds = this.returnApplicaitonIdCsv(installList);

			// uiid取得
			ContentProviderWrapper provider = new ContentProviderWrapper();
			// uiid
			String uiid = null;
			// uiid stays null if loading fails, and ConversionAsync is still started with it.
			try {
				uiid = provider.loadUiid(context);
			} catch (Exception e) {
				// uiid取得失敗はインストール条件には関わらないため処理をそのまま
			}

			// コンバージョン通知
			ConversionAsync async = new ConversionAsync(uiid, applicaitonIds, context, 1);
			// Runs in the background; onReceive returns without waiting for the result.
			async.execute();
		}
	}

	/**
	 * インストールしたパッケージ名を取得
	 * 
	 * @param intent
	 * @return
	 */
	private String getInstallPackageName(Intent intent) {
		Uri url = intent.getData();
		String str_url = url.toString();
		// Example: data "package:com.example.game" becomes "com.example.game".
		str_url = str_url.replaceAll("package:", "");
		return str_url;
	}

	/**
	 * XPSDKが配置されているアプリケーションのリスト
	 * 
	 * @return
	 */
	private ArrayList<ApplicationListEntity> getXPSDKApplicaitonListFromDB(Context context) {
		// DAO
		ApplicaionListDBHelper helper = null;
		// Returned as null when opening or querying the database throws, since the exception is
		// swallowed.
		ArrayList<ApplicationListEntity> list = null;
		try {
			helper = new ApplicaionListDBHelper(context, null, 1);
			SQLiteDatabase db = helper.getReadableDatabase();
			ApplicaitonListDao dao = new ApplicaitonListDao(db);
			list = dao.findAll();
		} catch (Exception e) {

		} finally {
			helper.close();
		}
		return list;
	}

	/**
	 * パラメータの文字列を生成
	 * 
	 * @param installList
	 * @return
	 */
	private String returnApplicaitonIdCsv(
			ArrayList<ApplicationListEntity> installList) {
		ArrayList<String> appIDArray = new ArrayList<String>();

		for (ApplicationListEntity info : installList) {
			appIDArray.add(info.getApplicationId());
		}

		String[] idArray = appIDArray.toArray(new String[0]);
		String addString = "&applicationIdArray=";

		StringBuilder sb = new StringBuilder();
		for (String id : idArray) {
			sb.append(id).append(addString);
		}

		// 末尾の区切り文字列を除去
		int removeIndex = sb.length() - 20;

		// Every id is followed by the 20-character separator, so cutting the last 20 drops only
		// the trailing one: ids A and B give "A&applicationIdArray=B".
		return sb.substring(0, removeIndex);

	}

}
