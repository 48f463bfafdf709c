/*
 * Base activity for the game selection screens: it holds preference, key, size and metric fields
 * for subclasses to fill, and hides the window title while the activity is created.
 */
package jp.co.obmelin.game.selection.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.CheckBox;

/**
 * @brief WebView親Activity
 */
public class GameSelectionBaseActivity extends Activity {

	/** ユーザ情報を保存してあるpreferenceのobj */
	protected SharedPreferences pref;

	protected String mPreferenceUserKey = "";

	protected int widthPixels = 0;
	protected int heightPixels = 0;
	protected DisplayMetrics metrics;
	/** サイズ判定 dp値 */
	public int deviceSizeVal = 0;

	CheckBox checkDelete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only works before any content is added, so subclasses must call
		// super.onCreate before adding views.
		super.onCreate(savedInstanceState);

		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
