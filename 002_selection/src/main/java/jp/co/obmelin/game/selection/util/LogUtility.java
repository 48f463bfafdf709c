/*
 * Writes messages to the Android log under one tag at debug, error or info level; the info variant
 * prefixes the package name, as in "[<package>] message".
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.util.Log;

/**
 * ゲームセレクションのログ出力
 */
public class LogUtility {

	private static final String TAG = "GameSelection";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	/**
	 * アプリ開発者向けのログ。アプリのパッケージ名を付けて出力する
	 */
	public static void applicaitonDebug(String message, Context context) {
		Log.i(TAG, "[" + context.getPackageName() + "] " + message);
	}
}
