/*
 * Tests the icon ad views and the icon banner against stored start-up results. The @Before method
 * saves the application id, banner URL and uiid and sets the container's start-up flags. Drawing
 * three icon views must lead to a getIconInfo request for three icons and an icon image per view.
 * Touching an icon opens its link and reports a clickThrough. The banner loads its URL with
 * mediaAppId and uiid, turns visible when the page finishes, forwards links from its script and
 * does not load until the app-info flag is set.
 */
package jp.co.obmelin.game.selection.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.obmelin.game.selection.SelectionTestSupport;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest extends SelectionTestSupport {

	private static final String BANNER = "https://wall-sdk.example/iconbanner/index.html";

	@Before
	public void storeStartUpResults() throws Exception {
		GameSelectionUtility util = new GameSelectionUtility(activity);
		util.savePreferenceApplicationId("1001");
		util.savePreferenceIconBannerUrl(BANNER);
		new ContentProviderWrapper().writeUiid(activity, "u-icon");
		// These static flags mark start-up as finished; the last one gates the banner's loading,
		// as the final test shows.
		GameSelectionContainer.isAppliciaitonId = true;
		GameSelectionContainer.isUIID = true;
		GameSelectionContainer.isSuccessGetAppliciaitonInfo = true;
	}

	private void touch(View view) {
		// Delivers a single ACTION_DOWN at (1,1) straight to onTouchEvent. No up event follows, so
		// the views must act on the down alone.
		view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void drawnIconViewsShowServedIconsAndTouchesOpenTheirTargets() {
		LinearLayout layout = new LinearLayout(activity);
		List<GameSelectionIconAdView> icons = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			icons.add(new GameSelectionIconAdView(activity));
			layout.addView(icons.get(i));
		}
		activity.setContentView(layout);
		// The views are drawn once onto an off-screen 64 by 64 bitmap; each is then expected to
		// get a bitmap background.
		Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		for (GameSelectionIconAdView icon : icons) {
			icon.draw(canvas);
		}
		waitFor(() -> icons.stream().allMatch(icon -> icon.getBackground() instanceof BitmapDrawable));
		StandInServer.Received request = received("/api/getIconInfo").get(0);
		assertEquals("3", request.param("iconCount"));
		assertEquals("u-icon", request.param("uiid"));
		assertEquals("1001", request.param("applicationId"));
		// The three icons may be any mix of 1002, 1003 and 1004, so only the total number of image
		// requests is checked.
		assertEquals(3, received("/img/icon/1002.png").size() + received("/img/icon/1003.png").size() + received("/img/icon/1004.png").size());

		touch(icons.get(0));
		// The first icon opens a market link and the second its tracking URL.
		assertEquals("market://details?id=com.us.example", shadowOf(activity).getNextStartedActivity().getDataString());
		touch(icons.get(1));
		assertEquals("https://ad-server.example/track?creativeId=1003", shadowOf(activity).getNextStartedActivity().getDataString());
		waitFor(() -> received("/api/clickThrough").size() == 2);
		List<StandInServer.Received> clicks = received("/api/clickThrough");
		// The two clickThrough reports may arrive in either order, so the one with itemNumber 0,
		// from the first icon, is picked.
		StandInServer.Received first = clicks.get(0).param("itemNumber").equals("0") ? clicks.get(0) : clicks.get(1);
		assertEquals("c1002", first.param("creativeId"));
		assertEquals("u-icon", first.param("uiid"));
	}

	@Test
	public void iconBannerLoadsItsUrlShowsWhenFinishedAndOpensLinks() throws Exception {
		GameSelectionIconBannerAdView banner = new GameSelectionIconBannerAdView(activity);
		String url = BANNER + "?mediaAppId=1001&uiid=u-icon";
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// The banner starts invisible, then loads BANNER with "?mediaAppId=1001&uiid=u-icon"
		// appended; it uses "?" because the stored URL has no query.
		waitFor(() -> url.equals(shadowOf(banner).getLastLoadedUrl()));
		shadowOf(banner).getWebViewClient().onPageFinished(banner, url);
		assertEquals(View.VISIBLE, banner.getVisibility());

		GameSelectionIconBannerAdView.GameSelectionIconBannerScheme script =
				(GameSelectionIconBannerAdView.GameSelectionIconBannerScheme) shadowOf(banner).getJavascriptInterface("GameSelectionIconBanner");
		fromScript(() -> script.externalBrowserCallFromJS("https://ad-server.example/track?creativeId=1004"));
		assertEquals("https://ad-server.example/track?creativeId=1004", shadowOf(activity).getNextStartedActivity().getDataString());
		fromScript(() -> script.installCallFromJS("https://play.google.com/store/apps/details?id=jp.co.obmelin.game.race"));
		assertEquals("market://details?id=jp.co.obmelin.game.race", shadowOf(activity).getNextStartedActivity().getDataString());

		// The static getter is expected to build the same URL from the stored values.
		assertEquals(url, GameSelectionIconBannerAdView.getIconBannerUrl(activity));
	}

	@Test
	public void bannerWaitsForStartUpBeforeLoading() throws Exception {
		GameSelectionContainer.isSuccessGetAppliciaitonInfo = false;
		GameSelectionIconBannerAdView banner = new GameSelectionIconBannerAdView(activity);
		// With the app-info flag false, 1.5 s pass without any load. Once the flag is set to true
		// the banner must load, so it has to notice a change made after it was created.
		Thread.sleep(1500);
		waitFor(() -> true);
		assertNull(shadowOf(banner).getLastLoadedUrl());
		GameSelectionContainer.isSuccessGetAppliciaitonInfo = true;
		waitFor(() -> shadowOf(banner).getLastLoadedUrl() != null);
	}
}
