/*
 * Shows a full-screen web page interstitial in a dialog. InitializeInterstitial builds a
 * transparent WebView inside a borderless Dialog on the UI thread. A background thread then polls
 * every 0.5 s until the GameSelectionContainer flags report the application ID and UIID, appends
 * them to the stored URL and loads it. The show methods start another polling thread that waits
 * for the page to finish loading and, unless the preference disable flag is set, shows the dialog.
 * Dismissing clears the loaded flag and reloads the page through an AsyncTask, so the next show
 * waits for a fresh load. Page script calls back through GameSelectionInterstitialScheme.
 */
package jp.co.obmelin.game.selection.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;
import jp.co.obmelin.game.selection.util.PreferenceUtil;

/**
 * インタースティシャル(ウェブページで表示する広告)コントローラクラス
 *
 */
public class InterstitialController implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener{

	/**
	 * Set by the finish variants just before a show; onShow reads it to pass "back" to the page
	 * and then resets it, so it affects one show only.
	 */
	private boolean isBack = false;

	/**
	 * Android Interstitial WebView
	 */
	private Dialog mInterstitialDialog;
	private WebView mInterstitialWebview;
	private Activity mActivity;

	/**
	 * Volatile because polling threads read these while the UI thread writes them.
	 * isInterstitialLoading becomes true when a page load finishes, and onDismiss clears it.
	 */
	private volatile boolean isInterstitialLoading = false;
	private volatile boolean isInterstitalWebViewReady = false;


	private Context mContext;

	private void setmContext(Context context){
		this.mContext = context;
	}
	/**
	 * Appended to the WebView user agent by setUserAgent.
	 */
	private int heightDifference;


	/**
	 * Interstitial Webviewを作成する
	 * @param context
	 */
	public void InitializeInterstitial(Context context) {
		// InterstitialのContext設定
		setmContext(context);
		// createWebDialog casts mContext, not the parameter, to Activity, so setmContext must run
		// first and the context must be an Activity.
		createWebDialog(context);
	}

	private void createWebDialog(final Context context) {
		((Activity) this.mContext).runOnUiThread(new Runnable () {

			@Override
			public void run() {
				// Order matters: the WebView must exist before setContentView, and the content
				// must be set before the window is sized and the user agent is changed.
				createInterstitialWebView(context);
				createDialog(context);
				mInterstitialDialog.setContentView(mInterstitialWebview);	//WebViewをDialogにセットする
				setDialogSize(context);
				setUserAgent();
			}
		});
	}

	/**
	 * インタースティシャルダイアログ作成処理
	 * @param context
	 */
	private void createDialog(Context context){
		mInterstitialDialog = new Dialog(context);
		mInterstitialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Later overridden by setDialogSize with exact pixel sizes.
		mInterstitialDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mInterstitialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The back key can close the dialog, which also runs onDismiss and reloads the page.
		mInterstitialDialog.setCancelable(true);
		mInterstitialDialog.setOnDismissListener(this);
		mInterstitialDialog.setOnShowListener(this);

	}
	/**
	 * ダイアログのサイズ調整
	 * @param context
	 */
	private void setDialogSize(Context context){
		LayoutParams lp = mInterstitialDialog.getWindow().getAttributes();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 画面サイズ調整
		lp.width = metrics.widthPixels;
		// The window takes the full display size in pixels, e.g. a 1080x1920 display gives a
		// 1080x1920 window.
		lp.height = metrics.heightPixels;
		mInterstitialDialog.getWindow().setAttributes(lp);
	}

	/**
	 *	WebViewのUserAgentにheightDifferenceを付与する
	 */
	private void setUserAgent(){
		String defaultUserAgnet = mInterstitialWebview.getSettings().getUserAgentString();
		// Keeps the spelling "heightHifference"; a default agent "X" with a value of 7 becomes
		// "X/heightHifference=7".
		mInterstitialWebview.getSettings().setUserAgentString(defaultUserAgnet + "/heightHifference=" + String.valueOf(heightDifference));
	}


	/**
	 * WebView作成処理
	 * @param context
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void createInterstitialWebView(Context context){
		// WebView作成
		mInterstitialWebview = new WebView(context);
		mInterstitialWebview.setBackgroundColor(Color.TRANSPARENT);//background-color:transparent指定
		mInterstitialWebview.getSettings().setDomStorageEnabled(true);
		mInterstitialWebview.getSettings().setBuiltInZoomControls(false);
		mInterstitialWebview.getSettings().setLoadWithOverviewMode(true);
        mInterstitialWebview.getSettings().setUseWideViewPort(true);

		// スクロールバーについての設定
		mInterstitialWebview.setVerticalScrollbarOverlay(true);
		mInterstitialWebview.getSettings().setJavaScriptEnabled(true);
		// Page script reaches GameSelectionInterstitialScheme as the object
		// GameSelectionInterstitial; its constructor stores the activity in the outer mActivity
		// field.
		mInterstitialWebview.addJavascriptInterface(new GameSelectionInterstitialScheme((Activity) context),"GameSelectionInterstitial");
		mInterstitialWebview.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView webview, String url){
				// startedInterstitial waits for this flag before it shows the dialog.
				isInterstitialLoading = true;
			}
		});
		//　loadUrlメソッドを実行するためのコールバックインターフェース
		final CreateInterstitialUrlCallback callback = new CreateInterstitialUrlCallback(){
			// This runs on the polling thread, so the load is posted to the UI thread, where
			// WebView calls must run.
			public void onSuccessCreateUrl(final String accessUrl) {
				((Activity) mContext).runOnUiThread(new Runnable () {

					@Override
					public void run() {
						mInterstitialWebview.loadUrl(accessUrl);
					}
				});
			}

		};

		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Checks up to 101 times, 500 ms apart (about 50 s). If both flags never become
				// true, no URL is loaded and later shows keep waiting until they give up.
				for(int idx = 0;idx <= 100; idx++){
						//SDK初期化処理中、Appliication,UiidInfomationの両方が読み込み終わったかどうかを監視する。
						if(GameSelectionContainer.isAppliciaitonId && GameSelectionContainer.isUIID){
							String defaultInterstitialUrl = new GameSelectionUtility(mContext).getInterStitialUrlForPreference();
							String appliciaitonId = "mediaAppId=" + getApplicaitonId(mContext);
							String uiid = "uiid=" + getUIID(mContext);
							// The parameters are joined with "&", never "?"; stored URL "U" with
							// ID "A" and UIID "B" gives "U&mediaAppId=A&uiid=B".
							String accessUrl = defaultInterstitialUrl + "&" + appliciaitonId + "&" + uiid;
							//パラメータ付与済のAccessUrlを渡すためのコールバックメソッド実行
							callback.onSuccessCreateUrl(accessUrl);
							break;
						}
						else{
							try {
								//0.5秒待機
								Thread.sleep(500);
							} catch (InterruptedException e) {}
						}
				}
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
		// Set as soon as the thread starts, not when the page loads; the load state is tracked by
		// isInterstitialLoading.
		isInterstitalWebViewReady = true;
	}

	public void showInterstitial(){
		startedInterstitial();
	}

	/**
	 * Caps frequency with a counter stored under viewTagName: it shows when count % demoninator ==
	 * 0, then increments. With demoninator 3, counts 0, 3 and 6 show. A demoninator of 0 throws
	 * ArithmeticException.
	 */
	public void showInterstitial(String viewTagName , int demoninator){
		SharedPreferences preferences = mContext.getSharedPreferences(GameSelectionConstants.GAME_SELECTION_PREFERENCE, Context.MODE_PRIVATE);
		int viewCnt = PreferenceUtil.getIntPreferencesValue(preferences, viewTagName);
		if(viewCnt % demoninator == 0){
			startedInterstitial();
		}
		viewCnt++;
		PreferenceUtil.setIntPreferenceValue(preferences, viewTagName, viewCnt);
	}

	public void showInterstitialFinish(){
		isBack = true;
		startedInterstitial();
	}

	/**
	 * Same cap, but isBack is set only when a show is requested, so a skipped call leaves no
	 * pending "back".
	 */
	public void showInterstitialFinish(String viewTagName , int demoninator){
		SharedPreferences preferences = mContext.getSharedPreferences(GameSelectionConstants.GAME_SELECTION_PREFERENCE, Context.MODE_PRIVATE);
		int viewCnt = PreferenceUtil.getIntPreferencesValue(preferences, viewTagName);
		if(viewCnt % demoninator == 0){
			isBack = true;
			startedInterstitial();
		}
		viewCnt++;
		PreferenceUtil.setIntPreferenceValue(preferences, viewTagName, viewCnt);
	}
	/**
	 * ダイアログのゲーム側からの呼び出し
	 */
	private void startedInterstitial(){
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Polls up to 101 times at 500 ms. Once the page is ready it breaks whether or not
				// the disable flag stopped the show. If the page never loads, it gives up without
				// showing.
				for(int idx = 0;idx <= 100; idx++){
					if(isInterstitialLoading && isInterstitalWebViewReady){
						//転送停止フラグがOFFの場合遷移
						GameSelectionUtility gsutil = new GameSelectionUtility(mContext);
						boolean isInterstitalFlag = gsutil.getPreferenceDisableFlag();

						if(!isInterstitalFlag){
							try {
								((Activity) mContext).runOnUiThread(new Runnable() {
							        @Override
							        public void run() {
									  //表示に失敗した場合はログ出力のみ行う
									  try{
										  // Failures when showing, such as a finished activity,
										  // are only logged.
										  mInterstitialDialog.show();
									  }catch(Exception e){
										  LogUtility.debug("InterstitialDialog.show");
									  }
							        }
							    }
								);
							}catch(Exception e){
								LogUtility.debug(e.toString());
							}
						}
						break;
					}
					try {
						//0.5秒待機
						Thread.sleep(500);
					} catch (InterruptedException e) {}
				}
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	 * ダイアログを閉じたときにインタースティシャルURLを読み込み直す
	 */
	public void onDismiss(DialogInterface dialog) {
		// Cleared first so any show requested before the reload finishes waits for it.
		isInterstitialLoading = false;
		//アプリ情報の取得完了を0.5秒間隔で待ってからURLを読み込み直す
		IsGetInterstitialUrlAsync async = new IsGetInterstitialUrlAsync();
		// doInBackground runs off the UI thread; onPostExecute runs on the UI thread, where
		// loadUrl is allowed.
		async.execute();

	}

	/**
	 * JavaScriptから呼び出されるインターフェース
	 */
	public class GameSelectionInterstitialScheme{

		/**
		 * This is the only place mActivity is assigned, so the JavaScript methods use the activity
		 * passed in createInterstitialWebView.
		 */
		public GameSelectionInterstitialScheme(Activity activity){
			mActivity = activity;
		}

		/**
		 * 指定URLを外部ブラウザで開く
		 * @param url	開くURL
		 */
		@JavascriptInterface
		public void externalBrowserCallFromJS(String url) {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component leaves the choice of browser to the system's intent
			// resolution.
			i.setComponent(null);
			mActivity.startActivity(i);
		}

		/**
		 * URLからパッケージ名を抽出してマーケットを開く
		 */
		@JavascriptInterface
		public void installCallFromJS(String url){
			//マーケットpackage抽出処理
			String pkgName = getPkg(url);
			//マーケットにジャンプ
			goToMarket(mActivity, pkgName);
		}

		/**
		 * JavaScriptからApplicaitonIdを取得するためのメッソージリスナー
		 */
		@JavascriptInterface
		public void getApplicaitonIdCallFromJS(){
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					// Answers by calling the page function setApplicationIdFromAndroidSdk with the
					// ID quoted; a null ID becomes the text "null".
					String accessUrl = "javascript:setApplicationIdFromAndroidSdk(\"" + getApplicaitonId(mContext) + "\");";
					mInterstitialWebview.loadUrl(accessUrl);

				}
			});

		}

		/**
		 * JavaScriptからUIIDを取得するためのメッソージリスナー
		 */
		@JavascriptInterface
		public void getUiidCallFromJS(){
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					// getUIID returns null when loading fails, so the page can receive the text
					// "null".
					String accessUrl = "javascript:setUiidFromAndroidSdk(\"" + getUIID(mContext) + "\");";
					mInterstitialWebview.loadUrl(accessUrl);
				}
			});
		}

		/**
		 * JavaScriptからclose要求を待ち受けるためのリスナー
		 */
		@JavascriptInterface
		public void closeCallFromJS(){
			// Dismissing runs onDismiss, which resets the loaded flag and reloads the page.
			mInterstitialDialog.dismiss();
		}

		/**
		 * JavaScriptからの要求でダイアログを閉じ、アプリをバックグラウンドへ移動する
		 */
		@JavascriptInterface
		public void closeAppliciatonCallFromJS(){
			mInterstitialDialog.dismiss();
			// Sends the whole task to the background after closing the dialog.
			mActivity.moveTaskToBack(true);
		}



		@JavascriptInterface
		public void log(String log){
			Toast.makeText(mContext, log, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * インタースティシャルダイアログを開く場合に呼ばれる
	 */
	public void onShow(DialogInterface dialog){

		String loadUrl;

		if(isBack){
			loadUrl = "javascript:onShown(" + '"' + "back" + '"' +");";
		}
		else{
			loadUrl = "javascript:onShown();";

		}
		// With isBack set, this runs javascript:onShown("back"); otherwise it runs
		// javascript:onShown();.
		mInterstitialWebview.loadUrl(loadUrl);
		mInterstitialWebview.setVisibility(View.VISIBLE);
		// Reset so a later plain show does not pass "back".
		isBack = false;

	}
	private String getPkg(String inputURL){
		int start = inputURL.indexOf("id=");
		int end = inputURL.length();

		String parsePkg = inputURL.substring(start, end);
		parsePkg = parsePkg.replaceAll("id=", "");
		int newstart = parsePkg.indexOf("&");
		end = parsePkg.length();
		if(newstart != -1){
			parsePkg = parsePkg.substring(0, newstart);
		}
		return parsePkg;
	}

	/**
	 * マーケットへの遷移処理。<br>
	 * Intent経由でマーケットを起動し、該当のアプリの詳細画面が表示さます。
	 *
	 * @param context アプリのコンテキスト
	 * @param packageName 遷移先アプリのパッケージ名
	 */
	public void goToMarket(Context context, String packageName) {
		// Opens the store details page for packageName; startActivity failures, such as no app
		// handling the market scheme, are printed and swallowed.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		try {
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * アプリケーションIDを取得する
	 */
	private String getApplicaitonId(Context context){
		GameSelectionUtility gameselectionUtility = new GameSelectionUtility(context);
		return gameselectionUtility.getApplicationIdForPreference();
	}

	/**
	 * UIIDを取得する
	 */
	private String getUIID(Context context){
		ContentProviderWrapper cw = new ContentProviderWrapper();
		// Stays null if loadUiid throws.
		String uiid = null;

		try{
			uiid = cw.loadUiid(context);
		}
		catch(Exception e){
		  e.printStackTrace();
		}
		return uiid;
	}

	/*
	 * インタースティシャルURL作成完了時のコールバック
	 */
	public interface CreateInterstitialUrlCallback{
		/**
		 * Called with the finished access URL from the background polling thread.
		 */
		void onSuccessCreateUrl(String url);
	}


	public class IsGetInterstitialUrlAsync  extends AsyncTask<Uri,Void,Boolean> {
		@Override
		protected Boolean doInBackground(Uri... params) {

			// Waits up to 101 checks, 500 ms apart. If the flag never turns true, it returns false
			// and nothing is reloaded, so isInterstitialLoading stays false and shows time out.
			for(int idx = 0;idx <= 100; idx++){
				//アプリ情報の取得完了を監視する
				if(GameSelectionContainer.isSuccessGetAppliciaitonInfo){
					return true;
				}
				else{
					try {
						//0.5秒待機
						Thread.sleep(500);
					} catch (InterruptedException e) {}
				}
			}
			return false;
		}
		/**
		 * Builds the same URL form as the first load, but is gated on isSuccessGetAppliciaitonInfo
		 * instead of the two ID flags.
		 */
		protected void onPostExecute(Boolean isSuccessGetApplicationInfo) {
			if(isSuccessGetApplicationInfo){
				GameSelectionUtility gsutil = new GameSelectionUtility(mContext);
				String interstitialUrl = gsutil.getInterStitialUrlForPreference();
				String mediaAppId = "mediaAppId=" + getApplicaitonId(mContext);
				String uiid = "uiid=" + getUIID(mContext);
				String accessUrl = interstitialUrl + "&" + mediaAppId + "&" + uiid;
				LogUtility.debug("accessUrl = " + accessUrl);
				//ここでwebviewを開く
				mInterstitialWebview.loadUrl(accessUrl);
			}
		}
	}

	/**
	 * 初期化のチェック処理を行う非同期処理クラスです。
	 */
	public class NotIdInformationAsync extends AsyncTask<Uri,Void,Boolean> {
		@Override
		protected Boolean doInBackground(Uri... params) {

			// Retries up to 11 times, one second apart, and stops early once both the application
			// ID and UIID read as non-null.
			for(int idx = 0;idx <= 10; idx++){
				String mediaApplicationId = getApplicaitonId(mContext);
				String uiid = getUIID(mContext);
				if(mediaApplicationId != null && uiid != null){
					break;
				}
				else{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
			}
			return false;
		}
	}
}
