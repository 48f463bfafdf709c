/*
 * Full-screen activity that shows the wall page in a JavaScript-enabled WebView with a spinner,
 * and routes link taps the same way the overlay does, except for the wall link itself. When a
 * configuration change is delivered here, it waits 200 ms on a background thread and then calls
 * the page's window.onorientationchange.
 */
package com.us.fmf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * activity to display wall page.
 *
 */

@SuppressLint("SetJavaScriptEnabled")
public class WallActivity extends Activity {
	private WebView webView = null;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must be called before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RelativeLayout layout = new RelativeLayout(this);
		
		/* construct web view */
		webView = new WebView(this);
		webView.setWebViewClient(new FmfWebViewClient());
		
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams progLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		progLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progLayoutParams);
		
		// The WebView fills the layout; the spinner is centered and added afterwards, so it draws
		// above the page.
		layout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(progressBar);
		setContentView(layout);
		
		webView.loadUrl(Global.WALL_URL);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (webView != null) {
        	RefreshTask refreshTask = new RefreshTask();
        	refreshTask.execute();
        }
    }
	
	private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			/* short delay before notifying the page */
			try {
				// The wait runs in doInBackground, so it does not block the UI thread.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (webView != null) {
				// onPostExecute runs on the UI thread, where the WebView may be used; the
				// javascript: URL runs the page's orientation handler.
				webView.loadUrl("javascript:window.onorientationchange();");
			}
		}
		
	}
	
	private class FmfWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			// Each new navigation raises the spinner above the page again until onPageFinished
			// hides it.
			progressBar.bringToFront();
		}
		
		/* handle load progressBar */
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d("", "URL: " + url);
			
			String host = Uri.parse(url).getHost();
			// The same routing as the overlay: the package is resolved in the background while the
			// link opens externally.
			if (host != null && host.contains("appdriver")) {
				GetPackageTask pacTask = new GetPackageTask(url);
				pacTask.execute();

				/* start activity */
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				
			} else if (url.startsWith("market:")) { 
				/* save package name of application user clicked */
				String[] parts = url.split("id=");
				String packageName = parts.length > 1 ? parts[1] : "";
				
				FmfPrefs.setClickedPackage(packageName);
				
				/* start activity */
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				
			} else {
				// All other URLs, including the wall page's own links, load inside this WebView.
				return false;
			}
			
			return true;
		}
	}
}
