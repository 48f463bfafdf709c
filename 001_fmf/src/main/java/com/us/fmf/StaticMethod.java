package com.us.fmf;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This class has the static helper methods.
 *
 */

public class StaticMethod {
	
	/* returns the url decoded string */
	public static String urlDecode(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}
	
	/* returns whether the package has been counted as installed or not */
	public static boolean hasBeenInstalled(String packageName) {
		for (int i = 0; i < FmfPrefs.getInstalledAppNum(); i++) {
			if (packageName.equals(FmfPrefs.pref.getString("INSTALLED_PACKAGES_NAME" + i, ""))) {
				return true;
			}
		}
		return false;
	}
}
