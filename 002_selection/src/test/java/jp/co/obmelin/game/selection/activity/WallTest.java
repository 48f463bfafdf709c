/*
 * Robolectric tests for opening the wall screen and for what it loads. A @Before step stores an
 * application ID, a wall URL, a UIID and the loading and error pages. Each test then checks the
 * intents that GameSelection starts, the URL and HTML that the wall's two WebViews receive, and
 * the effects of the page's script interface calls, including finishing and restarting the screen.
 */
package jp.co.obmelin.game.selection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.obmelin.game.selection.SelectionTestSupport;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelection;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallTest extends SelectionTestSupport {

	/**
	 * The two bodies differ so assertions can tell which stored page a WebView received.
	 */
	private static final String LOADING = "<p>loading page</p>";
	private static final String ERROR = "<p>error page</p>";

	@Before
	public void storeStartUpResults() throws Exception {
		GameSelectionUtility util = new GameSelectionUtility(activity);
		util.savePreferenceApplicationId("1001");
		util.savePreferenceWallUrl("https://wall-sdk.example/wall/index.html");
		ContentProviderWrapper provider = new ContentProviderWrapper();
		// These go into this app's provider row, which the wall reads back for the uiid parameter
		// and for its loading and error pages.
		provider.writeUiid(activity, "u-wall");
		provider.writeLoadingHTML(activity, LOADING);
		provider.writeErrorHTML(activity, ERROR);
	}

	private Intent nextWall() {
		// Returns and consumes the oldest started intent, failing if it targets another activity;
		// with no started intent, getComponent is called on null and throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameSelectionWebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void wallOpensFromEveryEntryUnlessDisabled() {
		GameSelection gameSelection = new GameSelection(activity);
		View button = new View(activity);

		gameSelection.callGameSelectionWall();
		assertNull(nextWall().getStringExtra("trackingName"));
		gameSelection.callGameSelectionWall("menu");
		assertEquals("menu", nextWall().getStringExtra("trackingName"));
		gameSelection.callGameSelectionWallTouchView(button);
		// The touch entry only sets a click listener on the view; the intent appears after the
		// click.
		button.performClick();
		assertNull(nextWall().getStringExtra("trackingName"));
		gameSelection.callGameSelectionWallTouchView(button, "title");
		button.performClick();
		assertEquals("title", nextWall().getStringExtra("trackingName"));

		// With the disable flag stored, neither call nor a click on the button wired earlier
		// starts anything.
		new GameSelectionUtility(activity).savePreferenceDisableFlag(true);
		gameSelection.callGameSelectionWall();
		gameSelection.callGameSelectionWall("menu");
		button.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private GameSelectionWebViewActivity openWall(Intent intent) {
		return Robolectric.buildActivity(GameSelectionWebViewActivity.class, intent).setup().get();
	}

	private static WebView webView(GameSelectionWebViewActivity wall, int index) {
		// Index 0 is the wall page and index 1 the loading page shown over it, as the assertions
		// below rely on.
		return (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(index);
	}

	@Test
	public void wallLoadsStoredUrlWithParametersUnderTheLoadingPage() {
		Intent intent = new Intent(activity, GameSelectionWebViewActivity.class)
				.putExtra("trackingName", "title").putExtra("mImageUrl", "https://ad-static.example/img/button.png");
		GameSelectionWebViewActivity wall = openWall(intent);
		// Parameters follow in the order mediaAppId, uiid, buttonName, buttonImageUrl, and the
		// image URL is percent-encoded, e.g. ':' as %3A and '/' as %2F.
		assertEquals("https://wall-sdk.example/wall/index.html?mediaAppId=1001&uiid=u-wall&buttonName=title"
				+ "&buttonImageUrl=https%3A%2F%2Fad-static.example%2Fimg%2Fbutton.png", shadowOf(webView(wall, 0)).getLastLoadedUrl());
		assertEquals(LOADING, shadowOf(webView(wall, 1)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, webView(wall, 1).getVisibility());

		// A stored URL that already has a query gets '&' instead of '?' before the added
		// parameters, and without extras both button parameters are left out.
		new GameSelectionUtility(activity).savePreferenceWallUrl("https://wall-sdk.example/wall/index.html?from=1001");
		wall = openWall(new Intent(activity, GameSelectionWebViewActivity.class));
		assertEquals("https://wall-sdk.example/wall/index.html?from=1001&mediaAppId=1001&uiid=u-wall",
				shadowOf(webView(wall, 0)).getLastLoadedUrl());

		// A load error reported to the client replaces the wall page with the stored error HTML.
		shadowOf(webView(wall, 0)).getWebViewClient().onReceivedError(webView(wall, 0), -2, "offline", "https://wall-sdk.example/");
		assertEquals(ERROR, shadowOf(webView(wall, 0)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void wallWithoutApplicationIdAndUiidShowsTheErrorPage() throws Exception {
		// With no application ID and no UIID no wall URL can be built; the error page arrives
		// asynchronously, hence the wait.
		new GameSelectionUtility(activity).savePreferenceApplicationId(null);
		new ContentProviderWrapper().writeUiid(activity, null);
		GameSelectionWebViewActivity wall = openWall(new Intent(activity, GameSelectionWebViewActivity.class));
		waitFor(() -> shadowOf(webView(wall, 0)).getLastLoadDataWithBaseURL() != null);
		assertEquals(ERROR, shadowOf(webView(wall, 0)).getLastLoadDataWithBaseURL().data);
		assertNull(shadowOf(webView(wall, 0)).getLastLoadedUrl());
	}

	@Test
	public void wallScriptInterfacesOpenShowAndClose() throws Exception {
		GameSelectionWebViewActivity wall = openWall(new Intent(activity, GameSelectionWebViewActivity.class));
		WebView wallView = webView(wall, 0);
		GameSelectionWebViewActivity.GameSelectionScheme script =
				(GameSelectionWebViewActivity.GameSelectionScheme) shadowOf(wallView).getJavascriptInterface("GameSelection");

		// fromScript calls from a background thread as the page's script does, then runs the main
		// looper so the started activity is recorded.
		fromScript(() -> script.redirectCallFromJS("https://ad-server.example/campaign"));
		assertEquals("https://ad-server.example/campaign", shadowOf(wall).getNextStartedActivity().getDataString());
		fromScript(() -> script.externalBrowserCallFromJS("https://ad-server.example/news"));
		assertEquals("https://ad-server.example/news", shadowOf(wall).getNextStartedActivity().getDataString());
		fromScript(() -> script.installCallFromJS("https://play.google.com/store/apps/details?id=jp.co.obmelin.game.race&hl=ja"));
		assertEquals("market://details?id=jp.co.obmelin.game.race", shadowOf(wall).getNextStartedActivity().getDataString());

		fromScript(() -> script.updateCallFromJS());
		assertEquals(LOADING, shadowOf(wallView).getLastLoadDataWithBaseURL().data);
		fromScript(() -> script.errorViewCallFromJS());
		assertEquals(ERROR, shadowOf(wallView).getLastLoadDataWithBaseURL().data);

		WebView loadingView = webView(wall, 1);
		// The loading page hides only after the given delay, here 300 ms, so the test waits for
		// GONE instead of asserting at once.
		fromScript(() -> script.closeLoadingWebViewFromJS(300));
		waitFor(() -> loadingView.getVisibility() == View.GONE);

		// Reload starts a new instance of the same activity and finishes the current one.
		fromScript(() -> script.reloadWebViewFromJS(0));
		assertEquals(GameSelectionWebViewActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wall.isFinishing());

		wall = openWall(new Intent(activity, GameSelectionWebViewActivity.class));
		GameSelectionWebViewActivity.GameSelectionScheme closing =
				(GameSelectionWebViewActivity.GameSelectionScheme) shadowOf(webView(wall, 0)).getJavascriptInterface("GameSelection");
		assertFalse(wall.isFinishing());
		fromScript(() -> closing.closeCallFromJS());
		assertTrue(wall.isFinishing());

		wall = openWall(new Intent(activity, GameSelectionWebViewActivity.class));
		// The loading page has its own interface name, and its close call also finishes the whole
		// screen.
		GameSelectionWebViewActivity.GameSelectionLoadingScheme loading = (GameSelectionWebViewActivity.GameSelectionLoadingScheme)
				shadowOf(webView(wall, 1)).getJavascriptInterface("GameSelectionLoading");
		fromScript(() -> loading.closeCallFromJS());
		assertTrue(wall.isFinishing());
	}
}
