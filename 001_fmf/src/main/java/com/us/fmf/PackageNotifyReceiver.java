/*
 * Counts an install toward the achievement when the package behind a broadcast's UID matches the
 * last clicked package, then records it and launches the app. It fills the static FmfPrefs fields
 * itself when they are null, because FmfLib.init may not have run in this process.
 */
package com.us.fmf;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Receiver class to notify installing application.
 *
 */

public class PackageNotifyReceiver extends BroadcastReceiver {
	private static final int NOTFOUND = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PackageManager mgr = context.getPackageManager();
		// A broadcast without a UID gets -1 and is ignored.
		int uid = intent.getIntExtra(Intent.EXTRA_UID, NOTFOUND);
		
		if (uid != NOTFOUND) {
			String installedPackage = mgr.getNameForUid(uid);
			
			// getNameForUid can return a shared-user name with a ":" suffix; for this one prefix
			// it is cut down so it can match the clicked package.
			if (installedPackage.contains("jp.ameba:")) {
				installedPackage = "jp.ameba";
			}
			
			Log.d("", "installedPackage: " + installedPackage);
			
			if (FmfPrefs.pref == null) {
				FmfPrefs.pref = context.getSharedPreferences(FmfPrefs.PREF_KEY, Context.MODE_PRIVATE);
				FmfPrefs.editor = FmfPrefs.pref.edit();
			}
			
			Log.d("", "FmfPrefs.pref in receiver: " + FmfPrefs.pref);

			
			String clickedPackage = FmfPrefs.getClickedPackage();
			
			Log.d("", "clickedPackage: " + clickedPackage);
			
			// This is a substring test, so a saved value such as "com.foo&ref=x" still matches the
			// installed "com.foo".
			if (clickedPackage.contains(installedPackage)) {
				if (!(StaticMethod.hasBeenInstalled(installedPackage))) {
					// The key uses the count before it is incremented, so with a count of 2 the
					// name goes under INSTALLED_PACKAGES_NAME2 and the count becomes 3.
					FmfPrefs.editor.putString("INSTALLED_PACKAGES_NAME"+ FmfPrefs.getInstalledAppNum(), installedPackage);
					FmfPrefs.editor.commit();
					
					FmfPrefs.setInstalledAppNum(FmfPrefs.getInstalledAppNum() + 1);
					
					/* open app */
					try {
						Intent i = mgr.getLaunchIntentForPackage(installedPackage);	
						if (i != null) {
							// A receiver context is not an activity, so a new task is required to
							// start the app.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					
				}		
			}
		}
	}
}
