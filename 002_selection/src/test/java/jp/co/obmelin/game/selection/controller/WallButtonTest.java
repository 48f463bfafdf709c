/*
 * Tests the wall button that GameSelection puts into a caller's layout. A GIF is shown as an
 * animated GifDecoderView and stored in the image table. A call made within the stored period
 * shows the stored image without downloading. A download cut short stores and shows nothing. A PNG
 * with a new-badge image is shown as a plain bitmap, and its badge follows the app boot time.
 * Tapping a button starts GameSelectionWebViewActivity with the tracking name and image URL as
 * extras.
 */
package jp.co.obmelin.game.selection.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import jp.co.obmelin.game.selection.SelectionTestSupport;
import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.async.GetImageAsyncTask;
import jp.co.obmelin.game.selection.conserved.database.ImageButtonDao;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.view.GifDecoderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallButtonTest extends SelectionTestSupport {

	private static final String GIF = "https://ad-static.example/img/button.gif";
	private static final String PNG = "https://ad-static.example/img/button.png";
	private static final String BADGE = "https://ad-static.example/img/new_badge.png";

	/**
	 * Each call makes a fresh layout the activity's content, so each check sees one button.
	 */
	private LinearLayout placeholder() {
		LinearLayout layout = new LinearLayout(activity);
		activity.setContentView(layout);
		return layout;
	}

	private Intent tapAndNextStarted(LinearLayout layout) {
		layout.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameSelectionWebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void gifButtonAnimatesIsStoredAndIsShownFromTheTableWithinTenMinutes() {
		GameSelection gameSelection = new GameSelection(activity);
		LinearLayout layout = placeholder();
		gameSelection.setGameSelectionButton(layout, GIF);
		// The stored image is expected under key "1" of the image table.
		waitFor(() -> layout.getChildCount() == 1 && ImageButtonDao.getBlob(activity, "1") != null);
		GifDecoderView gif = (GifDecoderView) layout.getChildAt(0);
		assertEquals(2, gif.returnflameCount());
		assertEquals(0xFF2E7D32, ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(0, 0));
		// Advancing the main looper's clock by 600 ms lets the frame timer fire, so the pixel at
		// 0,0 must now show the second frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0xFF1B3D1E, ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(0, 0));
		assertNull(tapAndNextStarted(layout).getStringExtra("trackingName"));

		LinearLayout again = placeholder();
		// Asked for the PNG within the stored period, the button still shows the stored GIF and
		// downloads nothing.
		gameSelection.setGameSelectionButton(again, PNG, "title");
		waitFor(() -> again.getChildCount() == 1);
		assertTrue(again.getChildAt(0) instanceof GifDecoderView);
		assertEquals(1, received("/img/button.gif").size());
		assertTrue(received("/img/button.png").isEmpty());
		Intent opened = tapAndNextStarted(again);
		assertEquals("title", opened.getStringExtra("trackingName"));
		// The extras carry the PNG URL that was asked for, even though the stored GIF is shown.
		assertEquals(PNG, opened.getStringExtra("mImageUrl"));
	}

	@Test
	public void storedButtonMissingFromTheTableIsDownloadedOnce() throws Exception {
		// A fetch time ten minutes ahead (now in seconds plus 600) marks the stored image as
		// current although the table is empty, so the button must still be downloaded, and only
		// once.
		new GameSelectionTimeManagerUtitlity(activity).setImageGetUnixTimeToPreference(System.currentTimeMillis() / 1000 + 600);
		LinearLayout layout = placeholder();
		new GameSelection(activity).setGameSelectionButton(layout, GIF);
		waitFor(() -> layout.getChildCount() > 0);
		// The sleep gives a second download or a second child view time to appear before the
		// counts of one are checked.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertEquals(1, layout.getChildCount());
		assertEquals(1, received("/img/button.gif").size());
	}

	@Test
	public void droppedDownloadStoresAndShowsNothing() throws Exception {
		LinearLayout layout = placeholder();
		// A local server with a backlog of one answers 200 with Content-Length 5000 but sends only
		// the six-byte GIF header before closing. This cuts the download short.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					// Reads the request once, without parsing it, before writing the reply.
					socket.getInputStream().read(new byte[1024]);
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\nGIF89a".getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
				}
			}).start();
			// The task is driven directly, without GameSelection, against the server's loopback
			// address and port.
			GetImageAsyncTask task = new GetImageAsyncTask(activity, layout);
			task.execute("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/img/button.gif");
			waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		}
		Thread.sleep(300);
		waitFor(() -> true);
		// Neither a child view nor a table entry may result from the broken download.
		assertEquals(0, layout.getChildCount());
		assertNull(ImageButtonDao.getBlob(activity, "1"));
	}

	@Test
	public void pngButtonShowsAsBitmapAndNewBadgeFollowsTheBootTime() {
		GameSelection gameSelection = new GameSelection(activity);
		LinearLayout layout = placeholder();
		gameSelection.setGameSelectionButtonNewBadge(layout, PNG, BADGE);
		waitFor(() -> layout.getChildCount() == 1);
		ImageView image = (ImageView) layout.getChildAt(0);
		// A width of 240 shows that the PNG was decoded as a bitmap in an ImageView, not shown as
		// a GIF view.
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(1, received("/img/new_badge.png").size());

		GameSelectionTimeManagerUtitlity times = new GameSelectionTimeManagerUtitlity(activity);
		times.setImageGetUnixTimeToPreference(0);
		// A fetch time of 0 and a boot time one day ahead set up the second case; below, a boot
		// time one second in the past sets up the third.
		times.setAppBootUnixTimeToPreference(times.getUnixTimeAdd1Day());
		LinearLayout plain = placeholder();
		gameSelection.setGameSelectionButtonNewBadge(plain, PNG, BADGE, "title");
		waitFor(() -> plain.getChildCount() == 1);
		assertEquals(1, received("/img/button.png").size());

		times.setAppBootUnixTimeToPreference(System.currentTimeMillis() / 1000 - 1);
		LinearLayout expired = placeholder();
		gameSelection.setGameSelectionButtonNewBadge(expired, PNG, BADGE, "title");
		waitFor(() -> expired.getChildCount() == 1);
		// The PNG requests reach two, while the badge image was fetched only once across all three
		// buttons.
		assertEquals(2, received("/img/button.png").size());
		assertEquals(1, received("/img/new_badge.png").size());
	}
}
