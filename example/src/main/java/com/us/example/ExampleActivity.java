/*
 * A sample screen that wires both SDKs into onCreate. It starts GameSelection, adds its wall
 * button, a text view handed to callGameSelectionWallTouchView, three 64-pixel icon views and a
 * 320 by 50 banner, then sets the content and calls showInterstitial. FmfLib is set up last, and
 * onDestroy calls its finish before the activity's own.
 */
package com.us.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.us.fmf.FmfLib;

import jp.co.obmelin.game.selection.controller.GameSelection;
import jp.co.obmelin.game.selection.view.GameSelectionIconAdView;
import jp.co.obmelin.game.selection.view.GameSelectionIconBannerAdView;

/**
 * A game's title screen that embeds both libraries.
 */
public class ExampleActivity extends Activity {

	private final FmfLib fmf = new FmfLib();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameSelection gameSelection = new GameSelection(this);
		gameSelection.gameSelectionInitialize();

		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);

		LinearLayout wallButton = new LinearLayout(this);
		screen.addView(wallButton, new LinearLayout.LayoutParams(240, 72));
		gameSelection.setGameSelectionButton(wallButton, "https://ad-static.example/img/button.gif", "title");

		TextView moreGames = new TextView(this);
		moreGames.setText("More games");
		screen.addView(moreGames);
		gameSelection.callGameSelectionWallTouchView(moreGames, "text");

		LinearLayout icons = new LinearLayout(this);
		for (int i = 0; i < 3; i++) {
			icons.addView(new GameSelectionIconAdView(this), new LinearLayout.LayoutParams(64, 64));
		}
		screen.addView(icons);
		screen.addView(new GameSelectionIconBannerAdView(this), new LinearLayout.LayoutParams(320, 50));
		setContentView(screen);

		gameSelection.showInterstitial();

		fmf.init(this);
		fmf.setAchievement(1);
		fmf.callAd();
	}

	@Override
	protected void onDestroy() {
		// FmfLib's finish runs before super.onDestroy, mirroring the order in which onCreate set
		// things up.
		fmf.finish();
		super.onDestroy();
	}
}
