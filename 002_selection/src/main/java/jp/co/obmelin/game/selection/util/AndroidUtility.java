/*
 * Reads this app's version from PackageManager and filters the list of installed packages by their
 * system flags; version lookups that fail return 0 or null instead of throwing.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * 端末とアプリの情報を取得する
 */
public class AndroidUtility {

	/**
	 * @return このアプリのバージョン番号、取得できない場合は0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * @return このアプリのバージョン名、取得できない場合はnull
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 端末にインストールされているアプリのパッケージ名を返す
	 *
	 * @param isSystemApp システムアプリを含めるか
	 * @param isUpdatedSystemApp 更新されたシステムアプリを含めるか
	 * @return パッケージ名の一覧。ユーザーがインストールしたアプリ（このアプリを含む）は常に含む
	 */
	public static ArrayList<String> returnInstallApplicationPackageName(Context context, boolean isSystemApp,
			boolean isUpdatedSystemApp) {
		ArrayList<String> packageNames = new ArrayList<String>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			boolean updatedSystem = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			// A package is kept if it has neither flag, or has a flag whose parameter is true;
			// e.g. a package flagged both system and updated-system passes when either parameter
			// is true, and is dropped only when both are false.
			if ((!system && !updatedSystem) || (system && isSystemApp) || (updatedSystem && isUpdatedSystemApp)) {
				packageNames.add(info.packageName);
			}
		}
		return packageNames;
	}
}
