package jp.co.obmelin.game.selection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.controller.GameSelectionIconContainer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import stub.StandInServer;

/** Starts the stand-in once, and gives each test a fresh process state and an activity. */
public abstract class SelectionTestSupport {

	protected Activity activity;

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	@Before
	public void resetProcessState() {
		GameSelectionContainer.isSuccessInitialize = false;
		GameSelectionContainer.isAppliciaitonId = false;
		GameSelectionContainer.isUIID = false;
		GameSelectionContainer.isSuccessGetAppliciaitonInfo = false;
		GameSelectionIconContainer.resetIconAd();
		GameSelectionIconContainer.setmIconInfo(new ArrayList<>());
		StandInServer.RECEIVED.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls a script interface method as the page's script does: off the main thread. */
	public static void fromScript(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The requests the stand-in received at this path, oldest first. */
	public static List<StandInServer.Received> received(String path) {
		List<StandInServer.Received> found = new ArrayList<>();
		synchronized (StandInServer.RECEIVED) {
			for (StandInServer.Received request : StandInServer.RECEIVED) {
				if (request.path.equals(path)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	public static String uiid(Context context) {
		try {
			return new ContentProviderWrapper().loadUiid(context);
		} catch (Exception e) {
			return null;
		}
	}
}
