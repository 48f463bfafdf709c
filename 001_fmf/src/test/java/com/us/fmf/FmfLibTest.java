/*
 * Robolectric tests that drive FmfLib through a real Activity. Each test builds a fresh Activity
 * and a new FmfLib initialised on it, triggers some behaviour, then checks views, started intents
 * and FmfPrefs values. Overlay lookups go through overlay and child, which find the first
 * RelativeLayout under the content view and then that layout's first child of a given type, so the
 * tests expect one overlay per Activity. Work that finishes later on the main looper is awaited
 * with waitFor, which idles the looper in a loop until a condition holds or twenty seconds pass.
 */
package com.us.fmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FmfLibTest {

	private Activity activity;
	private FmfLib lib;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Started once for the whole class, before the first setUp runs, rather than once per
		// test.
		StandInServer.start();
	}

	@Before
	public void setUp() {
		// setup takes the Activity through create, start and resume, so
		// findViewById(android.R.id.content) returns a content view that callAd can add its
		// overlay to.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		lib = new FmfLib();
		lib.init(activity);
	}

	/**
	 * Polls the condition every 20 ms and idles the main looper before each sleep, so posted
	 * callbacks such as AsyncTask.onPostExecute get to run; the test fails once more than 20000 ms
	 * have passed since the call.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Returns the first RelativeLayout directly under the content view, or null if none has been
	 * added yet; waitFor relies on that null to detect when the overlay appears.
	 */
	private RelativeLayout overlay() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof RelativeLayout) {
				return (RelativeLayout) content.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns the overlay's first direct child of the given type, or null if there is none;
	 * overlay() is called again at each step, so this throws NullPointerException while no overlay
	 * exists.
	 */
	private <T extends View> T child(Class<T> type) {
		for (int i = 0; i < overlay().getChildCount(); i++) {
			if (type.isInstance(overlay().getChildAt(i))) {
				return type.cast(overlay().getChildAt(i));
			}
		}
		return null;
	}

	/**
	 * Waiting for the overlay lets tests call child right after showAd without hitting a null
	 * overlay.
	 */
	private void showAd() throws InterruptedException {
		lib.callAd();
		waitFor(() -> overlay() != null);
	}

	/**
	 * First display: the WebView has loaded Global.URL, the progress bar is still visible,
	 * closeBtn.png has been written to the files directory, and the ImageButton holds a bitmap,
	 * which ties WebImageTask's download to the COMPLETE_BUTTON_VIEW broadcast.
	 */
	@Test
	public void callAdShowsOverlayWithWebViewAndFetchedCloseButton() throws Exception {
		showAd();
		assertTrue(lib.isDisplay());
		assertEquals(Global.URL, shadowOf(child(WebView.class)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, child(ProgressBar.class).getVisibility());
		assertTrue(new File(activity.getFilesDir(), "closeBtn.png").length() > 0);
		assertNotNull(((android.graphics.drawable.BitmapDrawable) child(ImageButton.class).getDrawable()).getBitmap());
	}

	/**
	 * After the close click the overlay stays attached but GONE; the second callAd needs no
	 * waitFor because it shows the existing overlay again at once.
	 */
	@Test
	public void closeButtonHidesOverlayAndSecondCallShowsItAgain() throws Exception {
		showAd();
		child(ImageButton.class).performClick();
		assertFalse(lib.isDisplay());
		assertEquals(View.GONE, overlay().getVisibility());

		lib.callAd();
		assertTrue(lib.isDisplay());
		assertEquals(View.VISIBLE, overlay().getVisibility());
	}

	/**
	 * Routes each kind of link through the WebViewClient: a click URL starts a viewing activity
	 * and the package from its pkg query is stored later; a market URL stores its id at once and
	 * opens it; a URL under Global.WALL_URL opens WallActivity; any other http or mailto URL
	 * returns false.
	 */
	@Test
	public void adLinksAreRoutedByKind() throws Exception {
		showAd();
		WebView webView = child(WebView.class);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(webView, "http://appdriver.example/click?pkg=jp.co.sample.hero"));
		assertEquals("http://appdriver.example/click?pkg=jp.co.sample.hero",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// The click link's package is stored asynchronously, so the test polls for it instead of
		// asserting straight away.
		waitFor(() -> "jp.co.sample.hero".equals(FmfPrefs.getClickedPackage()));

		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=jp.co.sample.maze"));
		assertEquals("jp.co.sample.maze", FmfPrefs.getClickedPackage());
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		assertTrue(client.shouldOverrideUrlLoading(webView, Global.WALL_URL + "?page=2"));
		assertEquals(WallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		assertFalse(client.shouldOverrideUrlLoading(webView, "http://ad-server.example/detail"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "mailto:support@ad-server.example"));
		// Null confirms that neither unhandled URL started an activity once the WallActivity
		// intent had been taken.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Finishing the page hides the progress bar, which has stayed visible since callAd.
		client.onPageFinished(webView, Global.URL);
		assertEquals(View.GONE, child(ProgressBar.class).getVisibility());
	}

	/**
	 * A click URL that yields no package leaves the value stored before the task in place once
	 * GetPackageTask finishes.
	 */
	@Test
	public void clickWithoutRedirectChainKeepsClickedPackage() throws Exception {
		FmfPrefs.setClickedPackage("jp.co.sample.kept");
		GetPackageTask task = new GetPackageTask("http://appdriver.example/click");
		task.execute();
		waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals("jp.co.sample.kept", FmfPrefs.getClickedPackage());
	}

	/**
	 * WallActivity's layout is expected to hold the WebView at child 0 and the ProgressBar at
	 * child 1. Its client shows the bar when a page starts and hides it when the page finishes,
	 * stores a market link's id, and returns false for further wall pages and other schemes;
	 * rotating the device runs the page's onorientationchange script.
	 */
	@Test
	public void wallActivityShowsWallAndTellsPageOfOrientationChange() throws Exception {
		WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) layout.getChildAt(0);
		ProgressBar progressBar = (ProgressBar) layout.getChildAt(1);
		assertEquals(Global.WALL_URL, shadowOf(webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, Global.WALL_URL, null);
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		client.onPageFinished(webView, Global.WALL_URL);
		assertEquals(View.GONE, progressBar.getVisibility());

		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=jp.co.sample.wall"));
		assertEquals("jp.co.sample.wall", FmfPrefs.getClickedPackage());
		assertFalse(client.shouldOverrideUrlLoading(webView, Global.WALL_URL + "?page=3"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "tel:0312345678"));

		// Copying the current configuration and changing only the orientation simulates a rotation
		// without recreating the Activity.
		Configuration landscape = new Configuration(wall.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		wall.onConfigurationChanged(landscape);
		waitFor(() -> "javascript:window.onorientationchange();".equals(shadowOf(webView).getLastLoadedUrl()));
	}

	/**
	 * Sets a goal of 2, clears the counters, and registers two uids plus a launcher activity for
	 * the clicked package. One install of the clicked package counts once and launches it; a
	 * repeat of that install, another package's install, and an intent without EXTRA_UID all leave
	 * the count at 1. Lowering the goal to 1 makes isAchieved true, and clearAchievement resets
	 * the count to 0.
	 */
	@Test
	public void installOfClickedPackageCountsOnceAndLaunchesIt() throws Exception {
		lib.setAchievement(2);
		lib.clearAchievement();
		FmfPrefs.setClickedPackage("jp.co.sample.hero");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.setNameForUid(10077, "jp.co.sample.hero");
		pm.setNameForUid(10078, "jp.co.sample.other");
		ComponentName main = new ComponentName("jp.co.sample.hero", "jp.co.sample.hero.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		PackageNotifyReceiver receiver = new PackageNotifyReceiver();
		Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED).putExtra(Intent.EXTRA_UID, 10077);
		// onReceive gets the Application as its context, so the launch intent is read from the
		// Application's shadow rather than the Activity's.
		receiver.onReceive(activity.getApplication(), installed);
		assertEquals(1, lib.getInstalledAppNum());
		assertFalse(lib.isAchieved());
		Intent launched = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("jp.co.sample.hero", launched.getComponent().getPackageName());

		receiver.onReceive(activity.getApplication(), installed);
		receiver.onReceive(activity.getApplication(), new Intent(Intent.ACTION_PACKAGE_ADDED).putExtra(Intent.EXTRA_UID, 10078));
		receiver.onReceive(activity.getApplication(), new Intent(Intent.ACTION_PACKAGE_ADDED));
		assertEquals(1, lib.getInstalledAppNum());

		lib.setAchievement(1);
		assertTrue(lib.isAchieved());
		lib.clearAchievement();
		assertEquals(0, lib.getInstalledAppNum());
		assertFalse(lib.isAchieved());
	}

	/**
	 * The alert's positive button calls callAd: nothing is displayed before the click, isDisplay
	 * is true after idling, and the overlay appears afterwards.
	 */
	@Test
	public void alertShowsTitleAndMessageAndOkCallsAd() throws Exception {
		lib.showFmfAlert("Bonus", "Install two games");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Bonus", shadowOf(alert).getTitle().toString());
		assertEquals("Install two games", shadowOf(alert).getMessage().toString());
		assertFalse(lib.isDisplay());

		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lib.isDisplay());
		waitFor(() -> overlay() != null);
	}

	/**
	 * Showing an ad registers one COMPLETE_BUTTON_VIEW receiver on the Application, and finish
	 * removes it, so nothing stays registered afterwards.
	 */
	@Test
	public void finishUnregistersButtonReceiver() throws Exception {
		showAd();
		assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("COMPLETE_BUTTON_VIEW")).size());
		lib.finish();
		assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("COMPLETE_BUTTON_VIEW")).size());
	}

	/**
	 * URLDecoder turns %3A, %2F and %3F back into :, / and ?, and turns a plus into a space, as
	 * the expected string shows.
	 */
	@Test
	public void urlDecodeDecodesLocationHeaders() {
		assertEquals("http://x.example/store?to=market://details?id=a.b c",
				StaticMethod.urlDecode("http://x.example/store?to=market%3A%2F%2Fdetails%3Fid%3Da.b+c"));
	}
}
