/*
 * Robolectric tests for the SDK's API rules, run under a Japanese locale unless a test overrides
 * it: how response statuses map to exceptions, how background tasks retry and then give up, where
 * the HTML tasks fall back to, and how stored time stamps decide whether to call again. Requests
 * go to a server that records each request's path, host, headers and parameters for the tests to
 * inspect.
 */
package jp.co.obmelin.game.selection.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.obmelin.game.selection.SelectionTestSupport;
import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.MessageKeyValuePair;
import jp.co.obmelin.game.selection.connect.exception.ApiBizException;
import jp.co.obmelin.game.selection.connect.exception.ApiInputException;
import jp.co.obmelin.game.selection.connect.exception.ApiMaintenanceException;
import jp.co.obmelin.game.selection.connect.exception.ApiSysException;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ApiRulesTest extends SelectionTestSupport {

	private static List<MessageKeyValuePair> messagesOf(String status) throws Exception {
		// Builds a response with the given status and a message map under the empty key, e.g.
		// status 2 gives {"status":"2","":{"E9":"message 2"}}; each exception type belongs to one
		// status and carries the map as its message list.
		JSONObject json = new JSONObject("{\"status\":\"" + status + "\",\"\":{\"E9\":\"message " + status + "\"}}");
		try {
			ApiUtility.checkApiStatus(json);
		} catch (ApiInputException e) {
			assertEquals("1", status);
			return e.getMessages();
		} catch (ApiBizException e) {
			assertEquals("2", status);
			return e.getMessages();
		} catch (ApiSysException e) {
			assertEquals("3", status);
			return e.getMessages();
		} catch (ApiMaintenanceException e) {
			assertEquals("4", status);
			return e.getMessages();
		}
		// Reached only when checkApiStatus throws nothing, as for status 0.
		return null;
	}

	@Test
	public void apiStatusesRaiseTheirExceptionsWithMessages() throws Exception {
		for (String status : new String[] {"1", "2", "3", "4"}) {
			List<MessageKeyValuePair> messages = messagesOf(status);
			assertEquals("E9", messages.get(0).getMessageid());
			assertEquals("message " + status, messages.get(0).getMessage());
		}
		assertNull(messagesOf("0"));
		// A response without a status field passes without an exception.
		ApiUtility.checkApiStatus(new JSONObject("{}"));
		// ApiUtility.execute turns an API exception thrown by the callable into a null result, and
		// otherwise returns the callable's value.
		assertNull(ApiUtility.execute(() -> {
			ApiUtility.checkApiStatus(new JSONObject("{\"status\":\"2\",\"\":{\"E1\":\"a\",\"E2\":\"b\"}}"));
			return "unreached";
		}));
		assertEquals("ok", ApiUtility.execute(() -> "ok"));
	}

	@Test
	public void tasksTryFiveTimesThenGiveUpWithoutResult() throws Exception {
		ArrayList<ApplicationListEntity> none = new ArrayList<>();
		BootNotifyAsync task = new BootNotifyAsync("u-1", "9999", "", activity, none);
		task.execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(task.get());
		// Five attempts, numbered 0 to 4 in order in the X-Request-Count header.
		List<StandInServer.Received> attempts = received("/api/bootNotify");
		assertEquals(5, attempts.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(String.valueOf(i), attempts.get(i).headers.getFirst("X-Request-Count"));
		}
		// After giving up, no boot date is stored and no conversion request is sent.
		assertNull(activity.getSharedPreferences("GSPreference", Context.MODE_PRIVATE).getString("Call_BootNotify_Api", null));
		assertTrue(received("/api/conversion").isEmpty());
	}

	@Test
	public void bootNotifyWithNoListedAppInstalledStillSendsConversion() throws Exception {
		new BootNotifyFirstBootAsync(activity, "1001", "", new ArrayList<>()).execute();
		new BootNotifyAsync("u-1", "1001", "", activity, new ArrayList<>()).execute();
		waitFor(() -> received("/api/conversion").size() == 2);
		for (StandInServer.Received conversion : received("/api/conversion")) {
			// With no listed app installed, applicationIdArray is still sent, as an empty string,
			// and not left out.
			assertEquals("", conversion.param("applicationIdArray"));
		}
	}

	/**
	 * retryCnt is static, so setting it with a null target affects every later task of that class
	 * until it is set again.
	 */
	private static void setRetryCount(Class<?> task, int count) throws Exception {
		Field retryCnt = task.getDeclaredField("retryCnt");
		retryCnt.setAccessible(true);
		retryCnt.setInt(null, count);
	}

	private String stored(Context context, boolean loading) {
		try {
			ContentProviderWrapper provider = new ContentProviderWrapper();
			return loading ? provider.loadLoadingHTML(context) : provider.loadErrorHTML(context);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void htmlTasksRetryAnErrorStatusThenStoreTheAssetPage() throws Exception {
		GameSelectionUtility util = new GameSelectionUtility(activity);
		String loadingAsset = util.getAssetsStringValue("GameSelection_loading.html");
		String errorAsset = util.getAssetsStringValue("GameSelection_wall_error01.html");
		// With retryCnt at 0, a failed fetch moves on to a second page on another host, and that
		// page's body is what gets stored.
		setRetryCount(GetLoadingHTMLAsyncTask.class, 0);
		new GetLoadingHTMLAsyncTask(activity).execute("https://wall-sdk.example/html/missing.html");
		waitFor(() -> String.valueOf(stored(activity, true)).contains("stand-in /html/wall/loading_next_android.html"));
		assertEquals("sdk-host.example", received("/html/wall/loading_next_android.html").get(0).host);

		// With retryCnt at 5, the task stores the bundled asset page instead of fetching again.
		setRetryCount(GetLoadingHTMLAsyncTask.class, 5);
		new GetLoadingHTMLAsyncTask(activity).execute("https://wall-sdk.example/html/missing.html");
		waitFor(() -> loadingAsset.equals(stored(activity, true)));

		setRetryCount(GetErrorHTMLAsyncTask.class, 0);
		new GetErrorHTMLAsyncTask(activity).execute("https://wall-sdk.example/html/missing.html");
		waitFor(() -> String.valueOf(stored(activity, false)).contains("stand-in /html/error/wall_error01_and.html"));
		assertEquals("errorpage.example", received("/html/error/wall_error01_and.html").get(0).host);

		setRetryCount(GetErrorHTMLAsyncTask.class, 5);
		new GetErrorHTMLAsyncTask(activity).execute("https://wall-sdk.example/html/missing.html");
		waitFor(() -> errorAsset.equals(stored(activity, false)));
	}

	private static String daysAgo(int days, String pattern) {
		// days * 86400000L is computed in long arithmetic, e.g. 2 days is 172800000 ms before now.
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void dateRulesHoldUnderAnyLocale() {
		GameSelectionTimeManagerUtitlity times = new GameSelectionTimeManagerUtitlity(activity);
		// With nothing stored, no boot notification is due, while both HTML fetches are.
		assertFalse(times.isSendBootNotify());
		assertTrue(times.isGetLoadinHTML());
		assertTrue(times.isGetErrorHTML());

		// Stamps written now, under the en-US locale, leave all three answers as they were with
		// nothing stored.
		times.setBootTimeFormatToPreference();
		times.setLoadHTMLTimeToPreference();
		times.setErrorHTMLTimeToPreference();
		assertFalse(times.isSendBootNotify());
		assertTrue(times.isGetLoadinHTML());
		assertTrue(times.isGetErrorHTML());

		// Stamps two days old, in the patterns the preferences use, flip every answer: the boot
		// notification becomes due and neither HTML fetch is.
		activity.getSharedPreferences("GSPreference", Context.MODE_PRIVATE).edit()
				.putString("Call_BootNotify_Api", daysAgo(2, "yyyy/MM/dd"))
				.putString("Loading_HTML_Get_Time", daysAgo(2, "yyyy/MM/dd H:mm"))
				.putString("Error_HTML_Get_Time", daysAgo(2, "yyyy/MM/dd H:mm")).commit();
		assertTrue(times.isSendBootNotify());
		assertFalse(times.isGetLoadinHTML());
		assertFalse(times.isGetErrorHTML());
	}
}
