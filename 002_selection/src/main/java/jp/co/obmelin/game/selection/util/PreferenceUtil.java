/*
 * Typed wrappers over SharedPreferences, one getter and one setter per type. Each setter uses
 * commit(), which writes synchronously and blocks the calling thread until the write ends. A key
 * that was stored with a different type makes the matching getter throw ClassCastException.
 */
package jp.co.obmelin.game.selection.util;

import android.content.SharedPreferences;

/**
 * プリファレンスの読み書き。値がない場合は null、0、false を返す
 */
public class PreferenceUtil {

	public static String getStringPreferencesValue(SharedPreferences pref, String key) {
		return pref.getString(key, null);
	}

	public static void setStringPreferenceValue(SharedPreferences pref, String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	public static int getIntPreferencesValue(SharedPreferences pref, String key) {
		return pref.getInt(key, 0);
	}

	public static void setIntPreferenceValue(SharedPreferences pref, String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public static boolean getBoolenPreferencesValue(SharedPreferences pref, String key) {
		return pref.getBoolean(key, false);
	}

	public static void setBoolenPreferenceValue(SharedPreferences pref, String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public static long getLongPreferencesValue(SharedPreferences pref, String key) {
		return pref.getLong(key, 0);
	}

	public static void setLongPreferenceValue(SharedPreferences pref, String key, long value) {
		pref.edit().putLong(key, value).commit();
	}
}
