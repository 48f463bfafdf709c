/*
 * main starts the local server, then runs this class's single test through JUnitCore and turns the
 * result into the process exit status. The test sets up ExampleActivity and, until RUN_MILLIS have
 * passed, idles the main looper and draws the window every 100 ms. It then pauses, stops and
 * destroys the activity.
 */
package com.us.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.StandInServer;

/**
 * The host: starts the stand-in server, then runs ExampleActivity on Robolectric for some seconds,
 * drawing its window as a device would, and ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class ExampleRun {

	private static final long RUN_MILLIS = 20000;

	@Test
	public void run() throws Exception {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		long end = System.currentTimeMillis() + RUN_MILLIS;
		while (System.currentTimeMillis() < end) {
			// Each pass first runs queued main-looper work, such as results posted by background
			// tasks, then draws the whole window onto a 320 by 480 bitmap.
			ShadowLooper.shadowMainLooper().idle();
			controller.get().getWindow().getDecorView().draw(screen);
			Thread.sleep(100);
		}
		controller.pause().stop().destroy();
		// One last idle runs work posted while the activity was destroyed.
		ShadowLooper.shadowMainLooper().idle();
	}

	public static void main(String[] args) throws Exception {
		StandInServer.start();
		Result result = JUnitCore.runClasses(ExampleRun.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.out.println("example ran " + RUN_MILLIS / 1000 + " s: " + (result.wasSuccessful() ? "ok" : "failed"));
		// Exit status 0 or 1 reports the result, and System.exit ends the JVM even while server
		// threads are still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
