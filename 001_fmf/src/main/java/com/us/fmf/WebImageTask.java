package com.us.fmf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the close button image into the files directory, then notifies
 * the receiver which adds the button.
 *
 */

public class WebImageTask extends AsyncTask<String, Void, Boolean> {
	
	private Activity act;
	
	public WebImageTask(Activity activity) {
		super();
		
		act = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File dstFile = new File(act.getFilesDir().getAbsolutePath() + "/closeBtn.png");
		
		try {
			InputStream is = new URL(Global.HEADER_URL).openStream();
			FileOutputStream fos = new FileOutputStream(dstFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		/* the button is added by FmfLib.ButtonIntentReceiver */
		act.sendBroadcast(new Intent("COMPLETE_BUTTON_VIEW"));
	}

}
