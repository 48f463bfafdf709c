/*
 * Drives the interstitial dialog of GameSelection. Reflection reads the controller's private
 * WebView and Dialog, and Robolectric shadows supply the last loaded URL, the WebViewClient and
 * the registered JavaScript interface. With these the tests check the URL the page loads, that the
 * dialog stays hidden until the page finishes, what each bridge call does, the display sequence of
 * tagged calls and the effect of the disable flag.
 */
package jp.co.obmelin.game.selection.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import java.lang.reflect.Field;

import jp.co.obmelin.game.selection.SelectionTestSupport;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends SelectionTestSupport {

	/**
	 * Looks only in the object's own class, so inherited fields are not found.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private GameSelection gameSelection;
	private WebView webView;
	private Dialog dialog;
	private String accessUrl;

	private void initialize() throws Exception {
		gameSelection = new GameSelection(activity);
		gameSelection.gameSelectionInitialize();
		InterstitialController controller = (InterstitialController) field(gameSelection, "interstitial");
		// The WebView field can still be null right after initialize, so it is waited for;
		// reflection errors count as not yet.
		waitFor(() -> {
			try {
				return field(controller, "mInterstitialWebview") != null;
			} catch (Exception e) {
				return false;
			}
		});
		webView = (WebView) field(controller, "mInterstitialWebview");
		dialog = (Dialog) field(controller, "mInterstitialDialog");
		waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null && GameSelectionContainer.isSuccessGetAppliciaitonInfo);
		// The expected URL is the stored interstitial URL plus mediaAppId and uiid, for example
		// "…index.html?orientation=portrait&mediaAppId=1001&uiid=<uiid>". It joins with "&"
		// because the stored URL already has a query.
		accessUrl = new GameSelectionUtility(activity).getInterStitialUrlForPreference() + "&mediaAppId=1001&uiid=" + uiid(activity);
		assertEquals(accessUrl, shadowOf(webView).getLastLoadedUrl());
	}

	private void pageLoaded() {
		// Simulates the page finishing by calling the WebViewClient the controller registered.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, accessUrl);
	}

	private void assertStaysHidden() throws InterruptedException {
		// Waits over a second, so a dialog that appeared late would still be caught.
		Thread.sleep(1200);
		waitFor(() -> true);
		assertFalse(dialog.isShowing());
	}

	private InterstitialController.GameSelectionInterstitialScheme script() {
		return (InterstitialController.GameSelectionInterstitialScheme) shadowOf(webView).getJavascriptInterface("GameSelectionInterstitial");
	}

	/** The page closes the dialog; closing loads the page again, and it finishes loading. */
	private void closeAndReload() throws Exception {
		fromScript(() -> script().closeCallFromJS());
		waitFor(() -> !dialog.isShowing() && accessUrl.equals(shadowOf(webView).getLastLoadedUrl()));
		pageLoaded();
	}

	@Test
	public void showInterstitialShowsLoadedPageAndItsScriptActs() throws Exception {
		initialize();
		gameSelection.showInterstitial();
		// Before the page reports finished, showInterstitial must not show the dialog. It appears
		// only after pageLoaded.
		assertStaysHidden();
		pageLoaded();
		waitFor(() -> dialog.isShowing());
		assertEquals("javascript:onShown();", shadowOf(webView).getLastLoadedUrl());

		InterstitialController.GameSelectionInterstitialScheme script = script();
		fromScript(() -> script.externalBrowserCallFromJS("https://ad-server.example/campaign"));
		assertEquals("https://ad-server.example/campaign", shadowOf(activity).getNextStartedActivity().getDataString());
		fromScript(() -> script.installCallFromJS("https://play.google.com/store/apps/details?id=jp.co.obmelin.game.race&hl=ja"));
		assertEquals("market://details?id=jp.co.obmelin.game.race", shadowOf(activity).getNextStartedActivity().getDataString());
		fromScript(() -> script.getApplicaitonIdCallFromJS());
		assertEquals("javascript:setApplicationIdFromAndroidSdk(\"1001\");", shadowOf(webView).getLastLoadedUrl());
		fromScript(() -> script.getUiidCallFromJS());
		assertEquals("javascript:setUiidFromAndroidSdk(\"" + uiid(activity) + "\");", shadowOf(webView).getLastLoadedUrl());
		closeAndReload();

		gameSelection.showInterstitialFinish();
		waitFor(() -> dialog.isShowing());
		// The finish variant passes "back" to onShown; plain showInterstitial passes no argument.
		assertEquals("javascript:onShown(\"back\");", shadowOf(webView).getLastLoadedUrl());
		fromScript(() -> script.closeAppliciatonCallFromJS());
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void taggedInterstitialShowsOnEveryNthCallAndDisableFlagKeepsItHidden() throws Exception {
		initialize();
		pageLoaded();
		// With tag "stage" and 2, the first call shows the dialog, the second stays hidden, and
		// the third call (the finish variant) shows it again.
		gameSelection.showInterstitial("stage", 2);
		waitFor(() -> dialog.isShowing());
		closeAndReload();
		gameSelection.showInterstitial("stage", 2);
		assertStaysHidden();
		gameSelection.showInterstitialFinish("stage", 2);
		waitFor(() -> dialog.isShowing());
		assertEquals("javascript:onShown(\"back\");", shadowOf(webView).getLastLoadedUrl());
		closeAndReload();

		// Once the disable flag is saved, even an untagged showInterstitial keeps the dialog
		// hidden.
		new GameSelectionUtility(activity).savePreferenceDisableFlag(true);
		gameSelection.showInterstitial();
		assertStaysHidden();
	}
}
