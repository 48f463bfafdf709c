/*
 * Exercises the start-up of GameSelection against the local test server. On first start,
 * initialize fetches app info and the application list and gets a uiid through bootNotify. It then
 * stores URLs, the uiid and two HTML pages, and sends a conversion. Later starts reuse the stored
 * uiid and send bootNotify once a day. A uiid held by another installed SDK app's provider is
 * taken over without bootNotify, and an install broadcast sends a conversion only for a listed
 * package. The helpers read the "GSPreference" preferences, format past dates, register packages
 * with Robolectric and read the stored list.
 */
package jp.co.obmelin.game.selection.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.obmelin.game.selection.SelectionTestSupport;
import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.ApplicaitonListDao;
import jp.co.obmelin.game.selection.conserved.database.DbaccessController;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.receiver.InstallReceiver;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class GameSelectionStartTest extends SelectionTestSupport {

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("GSPreference", Context.MODE_PRIVATE);
	}

	private static String daysAgo(int days) {
		// Gives the date a number of days back, in the yyyy/MM/dd form that Call_BootNotify_Api
		// holds. The long literal keeps the product from overflowing: for example, 2 days is
		// 172800000 ms, while 25 days as int would already exceed Integer.MAX_VALUE.
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	private static void installPackage(Context context, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registers the package with Robolectric's shadow package manager, so the code under test
		// sees it as installed.
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private List<ApplicationListEntity> storedList() {
		// Uses its own helper with the default cursor factory and closes it after reading, so
		// polling this list inside waitFor leaves no database open.
		ApplicaionListDBHelper helper = new ApplicaionListDBHelper(activity, null, 1);
		try {
			return new ApplicaitonListDao(helper.getReadableDatabase()).findAll();
		} finally {
			helper.close();
		}
	}

	@Test
	public void firstInitializeStoresAppInfoListUiidAndHtmlAndSendsConversion() throws Exception {
		GameSelection gameSelection = new GameSelection(activity);
		gameSelection.gameSelectionInitialize();

		waitFor(() -> !received("/api/conversion").isEmpty() && storedList().size() == 5);
		waitFor(() -> GameSelectionContainer.isUIID && GameSelectionContainer.isSuccessGetAppliciaitonInfo);
		GameSelectionUtility util = new GameSelectionUtility(activity);
		assertEquals("", util.getAndroidAdvertisingIDForPreference());
		assertEquals("1001", util.getApplicationIdForPreference());
		assertTrue(GameSelectionContainer.isAppliciaitonId);
		assertEquals("https://wall-sdk.example/iconbanner/index.html", util.getIconBannerUrlForPreference());
		// The server copies the request's orientation parameter into this URL, so this checks that
		// portrait was sent.
		assertEquals("https://wall-sdk.example/interstitial/index.html?orientation=portrait", util.getInterStitialUrlForPreference());
		assertTrue(util.getWallUrlForPreference().startsWith("https://wall-sdk.example/wall/index.html"));
		assertFalse(util.getPreferenceDisableFlag());

		StandInServer.Received boot = received("/api/bootNotify").get(0);
		// On first start no uiid is stored yet, so bootNotify is sent without one. The uiid
		// returned by the server is the one the conversion must then carry.
		assertNull(boot.param("uiid"));
		assertEquals("1001", boot.param("applicationId"));
		String uiid = uiid(activity);
		assertNotNull(uiid);
		StandInServer.Received conversion = received("/api/conversion").get(0);
		assertEquals(uiid, conversion.param("uiid"));
		assertEquals(Arrays.asList("1001"), conversion.params.get("applicationIdArray"));
		// Trigger 0 marks the conversion sent at start-up; the install broadcast in the last test
		// sends 1.
		assertEquals("0", conversion.headers.getFirst("X-Request-Trigger"));

		ContentProviderWrapper provider = new ContentProviderWrapper();
		waitFor(() -> {
			try {
				return provider.loadLoadingHTML(activity).contains("stand-in") && provider.loadErrorHTML(activity).contains("stand-in");
			} catch (Exception e) {
				return false;
			}
		});
		// After one initialize the counter holds 1. The second initialize below must not fetch app
		// info or the list again.
		assertEquals(1, prefs().getInt("GameSelectionStartCount", 0));

		new GameSelection(activity).gameSelectionInitialize();
		// The fixed sleep lets any late request from the second initialize arrive before the
		// counts are read. One request each means it fetched neither again.
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(1, received("/api/getApplicationInfo").size());
		assertEquals(1, received("/api/getApplicationList").size());
	}

	@Test
	public void laterStartUsesStoredUiidAndNotifiesBootOnceADay() throws Exception {
		new ContentProviderWrapper().writeUiid(activity, "u-stored");
		// A last bootNotify date two days back makes this start due for a new one.
		prefs().edit().putString("Call_BootNotify_Api", daysAgo(2)).commit();

		new GameSelection(activity).gameSelectionInitialize();
		waitFor(() -> !received("/api/conversion").isEmpty());
		assertEquals("u-stored", received("/api/bootNotify").get(0).param("uiid"));
		assertEquals("u-stored", received("/api/conversion").get(0).param("uiid"));
		// The preference now holds today's date, so a second start on the same day finds
		// bootNotify already done.
		assertEquals(daysAgo(0), prefs().getString("Call_BootNotify_Api", null));

		GameSelectionContainer.isSuccessInitialize = false;
		// This second start on the same day, with the success flag reset, fetches the list again
		// (two requests) but must leave bootNotify at one.
		new GameSelection(activity).gameSelectionInitialize();
		waitFor(() -> received("/api/getApplicationList").size() == 2 && GameSelectionContainer.isUIID);
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(1, received("/api/bootNotify").size());
		assertEquals("u-stored", uiid(activity));
	}

	/** Another installed SDK app whose provider holds a uiid. */
	public static class OtherAppProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query, whatever its projection or selection, returns one row whose uiid column
			// holds u-other-app.
			MatrixCursor cursor = new MatrixCursor(new String[] {"uiid"});
			cursor.addRow(new Object[] {"u-other-app"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uiidOfAnotherInstalledSdkAppIsTakenOver() throws Exception {
		installPackage(activity, "jp.co.obmelin.game.puzzle");
		// The provider is registered with the puzzle package's name as its authority, so a content
		// resolver reaches it as that app's provider.
		Robolectric.buildContentProvider(OtherAppProvider.class).create("jp.co.obmelin.game.puzzle");

		new GameSelection(activity).gameSelectionInitialize();
		waitFor(() -> GameSelectionContainer.isUIID);
		assertEquals("u-other-app", uiid(activity));
		// Taking over another app's uiid is expected to skip bootNotify entirely.
		assertTrue(received("/api/bootNotify").isEmpty());
	}

	@Test
	public void installOfListedSdkAppSendsConversionAndOtherInstallsSendNothing() throws Exception {
		ArrayList<ApplicationListEntity> list = new ArrayList<>();
		for (String[] app : new String[][] {{"jp.co.obmelin.game.selection", "1001"}, {"jp.co.obmelin.game.puzzle", "1003"}}) {
			ApplicationListEntity entity = new ApplicationListEntity();
			entity.setBundleId(app[0]);
			entity.setApplicationId(app[1]);
			list.add(entity);
		}
		// The two-entry list is written straight into the database, so the receiver works from
		// stored data without any start-up.
		ApplicaionListDBHelper helper = new ApplicaionListDBHelper(activity, null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		new DbaccessController().addData(list, db);
		helper.close();
		new ContentProviderWrapper().writeUiid(activity, "u-install");

		InstallReceiver receiver = new InstallReceiver();
		// com.example.unlisted is not in the stored list, so its broadcast must send nothing.
		receiver.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.unlisted")));
		installPackage(activity, "jp.co.obmelin.game.puzzle");
		receiver.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:jp.co.obmelin.game.puzzle")));

		waitFor(() -> !received("/api/conversion").isEmpty());
		// The pause gives a conversion from the unlisted install time to arrive, if one were sent,
		// before the count of one is checked.
		Thread.sleep(300);
		List<StandInServer.Received> conversions = received("/api/conversion");
		assertEquals(1, conversions.size());
		assertEquals("u-install", conversions.get(0).param("uiid"));
		assertEquals("1", conversions.get(0).headers.getFirst("X-Request-Trigger"));
		// The conversion lists both stored application ids in stored order.
		assertEquals(Arrays.asList("1001", "1003"), conversions.get(0).params.get("applicationIdArray"));
	}
}
