/*
 * Shows a dimmed, touch-blocking full-screen layer over the host activity with a centered,
 * JavaScript-enabled WebView that loads Global.URL, and routes taps inside it: links whose host
 * contains "appdriver" start GetPackageTask and open externally, market: links save the clicked
 * package in FmfPrefs, and the wall URL opens WallActivity. init must run first, because it sets
 * the activity and the static FmfPrefs fields that every other method relies on. The layer is
 * attached to the activity only when a COMPLETE_BUTTON_VIEW broadcast reaches
 * ButtonIntentReceiver, which also adds the close button. The achievement methods compare the
 * stored installed-app count with the required count.
 */
package com.us.fmf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class has the methods and classes to display closable webview ad.
 *
 */

@SuppressLint("SetJavaScriptEnabled")
public class FmfLib {
	static public final String TAG = "FMF_LIB";
	
	/**
	 * Set by init and used by every method that builds views, starts activities or registers the
	 * receiver, so init has to come before callAd or showFmfAlert.
	 */
	private Activity act;
	private WebView webView = null;
	private ProgressBar progressBar;
	/**
	 * Stays null until the first callAd registers it, which lets finish tell whether there is
	 * anything to unregister.
	 */
	private ButtonIntentReceiver buttonIntentReceiver = null;
	/**
	 * Match-parent size used when the receiver attaches the layer to the activity's content.
	 */
	private ViewGroup.LayoutParams layoutParam;
	/**
	 * Null until the first callAd; whether it is null decides if callAd builds every view or only
	 * makes the existing layer visible again.
	 */
	private RelativeLayout layout;
	public static Bitmap btnBmp;
	/**
	 * Set true by callAd and false by the close button; isDisplay returns it.
	 */
	public boolean onDisplay;
	
	
	/* called in an onCreate method to initialize */
	public void init(Activity activity) {
		this.act = activity;
		
		// Stored in static fields shared with FmfPrefs, so the preference getters and setters work
		// only after this runs or after PackageNotifyReceiver sets them itself.
		FmfPrefs.pref = act.getSharedPreferences(FmfPrefs.PREF_KEY, Context.MODE_PRIVATE);
		FmfPrefs.editor = FmfPrefs.pref.edit();
		
		onDisplay = false;
		
	}

	/* called when you want to display the ad */
	public void callAd() {
		// Set before anything is visible: on the first call the layer only appears later, when the
		// button broadcast attaches it.
		onDisplay = true;
		if (layout == null) {
			layout = new RelativeLayout(act);
			// Alpha 150 out of 255 gives black at about 59% opacity, so the activity stays faintly
			// visible behind the ad.
			layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
			
			layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
												ViewGroup.LayoutParams.MATCH_PARENT);
			
			/* touch event that make not able to touch objects in background */
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming every touch on the dim area keeps views behind the overlay from
					// reacting while it is shown.
					return true;
				}
			});
			
			/* construct web view */
			webView = new WebView(act);
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					Log.d("", "URL: " + url);
					
					// getHost returns null for URIs without an authority, so the null check lets
					// such URLs fall through to the prefix tests below.
					String host = Uri.parse(url).getHost();
					if (host != null && host.contains("appdriver")) {
						// The package is resolved in the background from the redirect chain while
						// the same URL opens outside the WebView.
						GetPackageTask pacTask = new GetPackageTask(url);
						pacTask.execute();

						/* start activity */
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						act.startActivity(intent);
						
					} else if (url.startsWith("market:")) { 
						/* save package name of application user clicked */
						String[] parts = url.split("id=");
						String packageName = parts.length > 1 ? parts[1] : "";
						
						FmfPrefs.setClickedPackage(packageName);
						
						/* start activity */
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						act.startActivity(intent);
						
					} else if (url.startsWith(Global.WALL_URL)) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_MAIN);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClassName(act, "com.us.fmf.WallActivity");

						act.startActivity(i);
						
					} else {
						// Returning false lets the WebView load every other URL itself.
						return false;
					}
					
					// Returning true stops the WebView from loading a URL that an external
					// activity now handles.
					return true;
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
				}
				
				/* handle loading progress bar */
				public void onPageFinished(WebView view, String url) {
					// Page callbacks arrive after callAd returns, and by then progressBar has been
					// assigned, even though it is created after loadUrl.
					progressBar.setVisibility(View.GONE);
				}
				
				/* handle loading progress bar */
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					progressBar.setVisibility(View.GONE);
				}
				
			});
			
			/* software rendering for the web view */
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
			}
			webView.setBackgroundColor(Color.TRANSPARENT);
			final WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			
			// Wrapping the content and centering it leaves the dim background visible around the
			// page.
			RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			webView.setLayoutParams(webviewParams);
			
			webView.loadUrl(Global.URL);
			
			// Attaching the overlay depends on this receiver, so it has to be registered for the
			// COMPLETE_BUTTON_VIEW action before that broadcast is sent.
			buttonIntentReceiver = new ButtonIntentReceiver();
			
			if (buttonIntentReceiver != null) {
				IntentFilter intentFilter = new IntentFilter("COMPLETE_BUTTON_VIEW");
				act.registerReceiver(buttonIntentReceiver, intentFilter);
			}
			
			WebImageTask viewTask = new WebImageTask(act);
			viewTask.execute(new String());
			
			progressBar = new ProgressBar(act, null, android.R.attr.progressBarStyleLarge);
			progressBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	                                                  RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(layoutParams);
			
			/* add view to display */
			layout.addView(webView);
			// Added after the WebView, so the spinner draws on top until the page finishes or
			// fails.
			layout.addView(progressBar);
			
		} else {
			// Later calls reuse the views already built and do not reload the page.
			layout.setVisibility(View.VISIBLE);
		}

	}
	
	/* unregisters the button receiver */
	public void finish() {		
		// If callAd never ran, no receiver exists, so nothing is unregistered.
		if (buttonIntentReceiver != null) {
			act.unregisterReceiver(buttonIntentReceiver);
		}
	}
	
	/* set the number of achievement. */
	public void setAchievement(int appNum) {
		// Persisted in preferences; until it is set, the getter's default requirement is 1.
		FmfPrefs.setNecessaryAppNum(appNum);
	}
	
	/* returns whether achieve or not */
	public boolean isAchieved() {
		// With the default requirement of 1, a count of 0 gives false, and one counted install
		// gives true.
		if (FmfPrefs.getInstalledAppNum() >= FmfPrefs.getNecessaryAppNum()) {
			return true;
		} else {
			return false;
		}
	}
	
	/* clear installed application number */
	public void clearAchievement() {
		// Only the counter is reset; later installs write INSTALLED_PACKAGES_NAME keys starting
		// again from index 0.
		FmfPrefs.setInstalledAppNum(0);
	}
	
	/* get the number of installed application */
	public int getInstalledAppNum() {
		return FmfPrefs.getInstalledAppNum();
	}
	
	/* returns whether on display or not */
	public boolean isDisplay() {
		return onDisplay;
	}
	
	/**
	 * Posted to the UI thread so it can be called from any thread; pressing OK opens the ad
	 * through callAd.
	 */
	public void showFmfAlert(final String title, final String message) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = new AlertDialog.Builder(act)
											.setTitle(title)
											.setMessage(message)
											.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														callAd();
													}
												}).create();
					
				alert.show();
			}
		});

	}
	
	/* receiver class */
	class ButtonIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("COMPLETE_BUTTON_VIEW".equals(action)) {
				ImageButton btn = new ImageButton(act);
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				WindowManager wm = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
				Display disp = wm.getDefaultDisplay();
				
				Point size = new Point();
				disp.getSize(size);
				
				final int width = size.x;
				final int height = size.y;
				
				Log.d("", "SCREEN WIDTH: " + width);
				Log.d("", "SCREEN HEIGHT: " + height);
			
				// On a 1080x1920 screen this gives a left margin of 756 and a top margin of 96,
				// placing the button 70% across and 5% down from the layer's corner.
				final int w = (int) (width * 0.7);
				final int h = (int) (height * 0.05);
				
				btnParams.setMargins(w, h, 0, 0);
				btn.setLayoutParams(btnParams);
				btn.setBackgroundColor(Color.TRANSPARENT);
				
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing only hides the layer, so the next callAd takes its else branch
						// and shows it again without reloading.
						onDisplay = false;
						layout.setVisibility(ViewGroup.GONE);
					}
				});
				
				// The close image is read from closeBtn.png in the app's internal files directory;
				// if reading fails, the IOException is logged and the button keeps no image.
				File srcFile = new File(act.getFilesDir().getAbsolutePath() + "/closeBtn.png");

				try {
					FileInputStream fis = new FileInputStream(srcFile);
					final Bitmap bm = BitmapFactory.decodeStream(fis);
					fis.close();
					btn.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				// Added last, so the button sits above the WebView and the progress bar.
				layout.addView(btn);
				
				// The layer first reaches the screen here, not in callAd.
				act.addContentView(layout, layoutParam);
			}
		}
	}
}
