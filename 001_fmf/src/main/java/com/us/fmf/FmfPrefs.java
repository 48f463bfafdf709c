package com.us.fmf;

import android.content.SharedPreferences;

/** 
 * This class has the methods and field for using shared preferences.
 *
 */

public class FmfPrefs {
	public static SharedPreferences pref;
	public static SharedPreferences.Editor editor;
	
	public static final String PREF_KEY = "FmfSharedPreferences";
	private static final String CLICKED_PACKAGE = "CLICKED_PACKAGE";
	private static final String INSTALLED_APP_NUM = "INSTALLED_APP_NUM";
	private static final String NECESSARY_APP_NUM = "NECESSARY_APP_NUM";
	
	/* save the number of installed app */
	public static void setInstalledAppNum(int num) {
		editor.putInt(INSTALLED_APP_NUM, num);
		editor.commit();
	}
	
	/* save package name of application user clicked */
	public static void setClickedPackage(String packageName) {
		editor.putString(CLICKED_PACKAGE, packageName);
		editor.commit();
	}
	
	/* save the number of necessary app */
	public static void setNecessaryAppNum(int num) {
		editor.putInt(NECESSARY_APP_NUM, num);
		editor.commit();
	}
	
	/* returns the number of installed app */
	public static int getInstalledAppNum() {
		return pref.getInt(INSTALLED_APP_NUM, 0);
	}
	
	/* returns package name of application user clicked */
	public static String getClickedPackage() {
		return pref.getString(CLICKED_PACKAGE, "");
	}
	
	/* returns the number of necessary app */
	public static int getNecessaryAppNum() {
		return pref.getInt(NECESSARY_APP_NUM, 1);
	}
	
}
