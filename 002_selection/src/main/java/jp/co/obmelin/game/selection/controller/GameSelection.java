/*
 * Gives an app its entry points for starting the selection wall and setting up its button images.
 * Initialization is guarded by a static flag, so it runs once per process. It fetches the
 * advertising ID asynchronously; the success callback then saves the ID, starts the app-info,
 * loading-HTML and error-HTML fetches, and records a boot time. The wall methods open
 * GameSelectionWebViewActivity unless a saved disable flag is set. The button methods choose
 * between network and database image loading by comparing stored preference times with the current
 * Unix time in seconds. The interstitial methods delegate to an InterstitialController that is
 * created on first use.
 */
package jp.co.obmelin.game.selection.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.async.GetApplicationInfoAsync;
import jp.co.obmelin.game.selection.async.GetErrorHTMLAsyncTask;
import jp.co.obmelin.game.selection.async.GetImageAsyncTask;
import jp.co.obmelin.game.selection.async.GetImageDatabaseAsyncTask;
import jp.co.obmelin.game.selection.async.GetLoadingHTMLAsyncTask;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.AndroidAdvertisingInfoEntity;
import jp.co.obmelin.game.selection.util.AndroidAdvertisingID;
import jp.co.obmelin.game.selection.util.AndroidAdvertisingInfoCallback;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

/**
 * ゲームセレクションのメインクラス
 * 
 */
public class GameSelection {
	
	/**
	 * This field is read when a method runs or a click happens, not captured earlier, so
	 * setContext also affects listeners already registered and callbacks still pending.
	 */
	Context mContext;
	
	/**
	 * Created by gameSelectionInitialize, or lazily by the interstitial methods, so those methods
	 * can run without initialization.
	 */
	private InterstitialController interstitial;
	
	/**
	 * In this class, this flag is only stored by isInterstitial(boolean) and returned by
	 * getInterstitial.
	 */
	private boolean isInterstitial;
	
	public void setContext(Context context){
		this.mContext = context;
	}
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public GameSelection(Context context){
		this.mContext = context;
	}
	

	/**
	 * ゲームセレクション初期化メソッド
	 * 
	 */
	public void gameSelectionInitialize() {
		
		// The shared flag is set before the asynchronous work starts. A second call from any
		// instance takes the else branch, whether the first advertising-ID fetch is still running
		// or has ended either way.
		if (!GameSelectionContainer.isSuccessInitialize) {
			
			// ゲームセレクションの初期化
			GameSelectionContainer.isSuccessInitialize = true;

			// Everything in this callback runs only when the advertising-ID task reports success.
			// The order is: save the ID, start the app-info task, save the boot time, count the
			// start, then run the two HTML fetches.
			AndroidAdvertisingInfoCallback androidAdvertisingInfoCallback = new AndroidAdvertisingInfoCallback() {

				@Override
				public void onSuccessAndroidAdvertisingInfo(AndroidAdvertisingInfoEntity result) {

					// 広告IDを取得
					GameSelectionUtility preferenceUtility = new GameSelectionUtility(mContext);
					preferenceUtility.savePreferenceAndroidAdvertisingID(result.getAndroidAdvertisingId());

					String configuration = GameSelectionUtility.getConfiguration(mContext);

					GetApplicationInfoAsync getAppParam = new GetApplicationInfoAsync(mContext, "", configuration);

					getAppParam.execute();

					// 実行時間を取得しプリファレンス内に保存
					saveAppBootTime();

					//　GameSelectinAPIが起動された回数を取得するLogic
					ApplicationStartsLogic startsLogic = new ApplicationStartsLogic();
					// GSAPIの起動をカウントする
					startsLogic.initApplicaiton(mContext);

					GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtility = new GameSelectionTimeManagerUtitlity(
							mContext);

					// 取得が可能か判定する
					boolean getLoadingHtmlFlag = gameSelectionTimeManagerUtility.isGetLoadinHTML();

					// Captured from whichever thread runs this callback. A null value means that
					// thread has no Looper; only the error-HTML branch checks this before starting
					// its task.
					Looper looper = Looper.myLooper();

					// getLoadingHTMLFlagがtrueの時のみデータを取得する
					if (getLoadingHtmlFlag) {
						// If creating or starting the task throws, the bundled asset page is
						// written to the provider instead, so loading HTML is still stored.
						try {
							// ロードHTMLデータを非同期で取得しSQLライトに結果を保存
							GetLoadingHTMLAsyncTask getLoadingHTMLAsyncTask = new GetLoadingHTMLAsyncTask(mContext);
							getLoadingHTMLAsyncTask.execute(GameSelectionConstants.LOADING_HTML_URL);
						} catch (Exception et) {
							getLoadinHTMLErrorHandling();
						}
					}

					// エラーページのフラグがtrueの時に動作
					boolean getErrorHtmlFlag = gameSelectionTimeManagerUtility.isGetErrorHTML();

					// isGetLoadinHTML and isGetErrorHTML decide independently, so either fetch can
					// run without the other.
					if (getErrorHtmlFlag) {
						// Looperのチェック
						if (looper != null) {
							try {
								// asyncTaskの非同期通信を行う
								GetErrorHTMLAsyncTask getErrorHTMLAsyncTask = new GetErrorHTMLAsyncTask(mContext);
								getErrorHTMLAsyncTask.execute(GameSelectionConstants.ERROR_HTML_URL);
							} catch (Exception e) {
								getErrorHTMLErrorHandling();
							}
						} else {
							// Without a Looper, the network fetch is skipped and the asset error
							// page is stored directly.
							getErrorHTMLErrorHandling();
						}
					}
				}
			};

			// androidの広告トラッキングIDを非同期で取得
			AndroidAdvertisingID androidAdvertisingID = new AndroidAdvertisingID(mContext,
					androidAdvertisingInfoCallback);

			// This only starts the lookup; the callback above runs later. Callers cannot assume
			// the ID or the HTML is stored when this method returns.
			androidAdvertisingID.execute();

		} else {
			LogUtility.debug("Initialized ");
		}
		
		// Runs in both branches, so each call replaces the interstitial controller with a new one.
		interstitial = new InterstitialController();
		interstitial.InitializeInterstitial(mContext);

	}

	/**
	 * 各アプリのボタン画像をタッチしたときコールされる
	 * 
	 * @param view
	 */
	public void callGameSelectionWallTouchView(View view) {

		// The disable flag is read on each click, not when the listener is set, so a change in
		// preferences applies from the next tap.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
				boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
				if (!isAppDisable) {
					// Webページ用の起動
					Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	// tracking nameがあった場合は引数を持たせてこのメソッドを使う
	public void callGameSelectionWallTouchView(View view, final String trackingName) {

		// Same as the one-argument form, but it passes trackingName to the activity as the extra
		// "trackingName".
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
				boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
				if (!isAppDisable) {
					// Webページ用の起動
					Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
					intent.putExtra("trackingName", trackingName);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * CallGameSelectionWall Launch Activity
	 */
	public void callGameSelectionWall() {

		// Opens the wall at once, with the same disable check the click listeners use.
		GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
		boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
		if (!isAppDisable) {
			// Webページ用の起動
			Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 引数に指定したビューにボタン画像をセット
	 * 
	 * @param view
	 * @param bgImageUrl
	 */
	public void setGameSelectionButton(LinearLayout view, String bgImageUrl) {

		// 再取得のチェック
		// isReacquisitionがtrueの場合はURLから画像を取得
		if (isReacquisition()) {
			// Network path: runs when no fetch time is stored or the stored time has passed.
			// Otherwise the database task receives the URL and an empty tracking name.
			GetImageAsyncTask getImage = new GetImageAsyncTask(mContext, view);
			getImage.execute(bgImageUrl);
		} else {
			// DBから画像を取得
			GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view,
					bgImageUrl, "");
			getImageDatabaseAsyncTask.execute();
		}
	}

	/**
	 * NewBadgeの画像も表示
	 * 
	 * @param view
	 * @param bgImageUrl
	 * @param newbgImageUrl
	 */
	public void setGameSelectionButtonNewBadge(LinearLayout view, String bgImageUrl, String newbgImageUrl) {

		// Created before the branch. The four cases are: refetch due and badge time passed loads
		// newbgImageUrl from the network; refetch due only loads bgImageUrl from the network;
		// badge time passed only also loads bgImageUrl from the network; neither uses the database
		// task.
		GetImageAsyncTask getImage = new GetImageAsyncTask(mContext, view);

		// isReacquisitionがtrueの場合はURLから画像を取得
		if (isReacquisition()) {
			//NewBadgeの有効期限が切れているフラグをもとにURLを選択
			if(isNewBadge()){
				getImage.execute(newbgImageUrl);
			} else {
				getImage.execute(bgImageUrl);
			}
		} else {
			// NewBadgeの有効期限が切れている場合はURLから画像を取得
			if(isNewBadge()){
				getImage.execute(bgImageUrl);
			} else {
				// DBから画像を取得
				GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view,
						bgImageUrl, "");
				getImageDatabaseAsyncTask.execute();
			}
		}

	}


	/**
	 * GameSelectionWallのロード中HTMLの取得/保存の際に例外が発生した際の処理
	 */
	private void getLoadinHTMLErrorHandling() {
		// Assetsからロード中のHTMLを取得
		String loadingAssetsHTML = "";
		// If reading the asset fails, a fixed failure text is used so the provider write is still
		// attempted. Any exception from that write is caught and dropped.
		try {
			GameSelectionUtility preferenceUtility = new GameSelectionUtility(mContext);
			loadingAssetsHTML = preferenceUtility.getAssetsStringValue(GameSelectionConstants.LOADING_ASSETS_HTML_URL);
		} catch (Exception et) {
			loadingAssetsHTML = "読み込み失敗";
		}
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		try {
			contentProviderWrapper.writeLoadingHTML(mContext, loadingAssetsHTML);
		} catch (Exception et) {
		}
	}

	/**
	 * ゲームセレクション接続エラーのHTMLの取得/保存の際に例外が発生した際の処理
	 */
	private void getErrorHTMLErrorHandling() {
		// Assetsからエラー用のHTMLを取得
		String errorAssetsHTML = "";
		// Same fallback as the loading page, but with the error-page asset and the errorHTML
		// column.
		try {
			GameSelectionUtility preferenceUtility = new GameSelectionUtility(mContext);
			errorAssetsHTML = preferenceUtility.getAssetsStringValue(GameSelectionConstants.ERROR_ASSETS_HTML_URL);
		} catch (Exception et) {
			errorAssetsHTML = "読み込み失敗";
		}
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		try {
			contentProviderWrapper.writeErrorHTML(mContext, errorAssetsHTML);
		} catch (Exception et) {
		}
	}

	/**
	 * ゲームセレクションAPIを起動した時間をプリファレンスに保存
	 */
	private void saveAppBootTime() {
		// Stores the value from getUnixTimeAdd1Day, which isNewBadge later compares with the
		// current time. The value is rewritten each time the initialization callback runs.
		GameSelectionTimeManagerUtitlity bootUtitlity = new GameSelectionTimeManagerUtitlity(mContext);

		// 現時刻 ＋ 1日後
		long addDay = bootUtitlity.getUnixTimeAdd1Day();

		// 上記をプリファレンスに保存する
		bootUtitlity.setAppBootUnixTimeToPreference(addDay);
	}
	
	
	/**
	 * サーバーへのリクエスト判定
	 * @return
	 */
	private boolean isReacquisition(){
		
		boolean reacquisitionFlag = false;
		
		GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
		// 画像の再取得時間
		long getImageTime = gameSelectionTimeManagerUtitlity.getImageGetUnixTimeForPreference();
		
		long nowToimTime = System.currentTimeMillis()/1000L;
		
		// Times are Unix seconds, and 0 means nothing is stored. Stored 1500 with now 1600 gives
		// true; stored 1700 with now 1600 gives false; equal values also give false.
		if(getImageTime == 0 || getImageTime < nowToimTime){
			reacquisitionFlag =  true;
		}
		
		return reacquisitionFlag;
	}

	
	/**
	 * NewBadgeの判定用メソッド
	 * @return
	 */
	private boolean isNewBadge(){
		
		boolean newBadgeFlag = false;
		
		GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
		// 保存済みの起動時間＋1日 (NewBadgeの有効期限)
		long newBadgeTime = gameSelectionTimeManagerUtitlity.getAppBootUnixTimeForPreference();
		
		long nowToimTime = System.currentTimeMillis()/1000L;
		
		// Applies the same rule as isReacquisition to the saved boot time: true once that time is
		// 0 or earlier than now, for example saved 1000 with now 1001.
		if(newBadgeTime == 0 || newBadgeTime < nowToimTime){
			newBadgeFlag = true;
		}
		
		return newBadgeFlag;
	}
	
	
	/**
	 * トラッキング名を付けてゲームセレクションウォールを起動する
	 * 
	 * @param trackingName
	 */
	public void callGameSelectionWall(final String trackingName) {

		// Same check and launch as callGameSelectionWall(), adding trackingName as an extra.
		GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
		boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
		if (!isAppDisable) {
			// Webページ用の起動
			Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
			intent.putExtra("trackingName", trackingName);
			mContext.startActivity(intent);
		}

	}

	// トラッキング名を指定してボタン画像をセット
	public void setGameSelectionButton(LinearLayout view, String bgImageUrl, String trackingName) {

		// 再取得のチェック
		// isReacquisitionがtrueの場合はURLから画像を取得
		if (isReacquisition()) {
			// Same choice as the two-argument setGameSelectionButton; only the database task also
			// receives trackingName.
			GetImageAsyncTask getImage = new GetImageAsyncTask(mContext, view);
			getImage.execute(bgImageUrl);
		} else {
			// DBから画像を取得
			GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view,
					bgImageUrl, trackingName);
			getImageDatabaseAsyncTask.execute();
		}

	}
	
	/**
	 * Same four-way choice as the three-argument version. trackingName reaches only the database
	 * task, not the network task.
	 */
	public void setGameSelectionButtonNewBadge(LinearLayout view, String bgImageUrl, String newbgImageUrl, String trackingName) {

		GetImageAsyncTask getImage = new GetImageAsyncTask(mContext, view);

		// isReacquisitionがtrueの場合はURLから画像を取得
		if (isReacquisition()) {
			//NewBadgeの有効期限が切れているフラグをもとにURLを選択
			if(isNewBadge()){
				getImage.execute(newbgImageUrl);
			} else {
				getImage.execute(bgImageUrl);
			}
		} else {
			// NewBadgeの有効期限が切れている場合はURLから画像を取得
			if(isNewBadge()){
				getImage.execute(bgImageUrl);
			} else {
				// DBから画像を取得
				GetImageDatabaseAsyncTask getImageDatabaseAsyncTask = new GetImageDatabaseAsyncTask(mContext, view,
						bgImageUrl, trackingName);
				getImageDatabaseAsyncTask.execute();
			}
		}

	}
	

	/**
	 * Interstitial
	 */
	public void showInterstitial() {
		
		// Lazy creation lets the interstitial be shown even if gameSelectionInitialize never ran.
		if(interstitial == null){
			interstitial = new InterstitialController();
			interstitial.InitializeInterstitial(mContext);
		}
		
	  interstitial.showInterstitial();
	}
	
	/**
	 * Interstitial
	 * @param viewTagName
	 * @param viewCnt
	 */
	public void showInterstitial(String viewTagName, int viewCnt) {
		
		// Same lazy creation, then passes the tag name and count through unchanged.
		if(interstitial == null){
			interstitial = new InterstitialController();
			interstitial.InitializeInterstitial(mContext);
		}
		  
		interstitial.showInterstitial(viewTagName, viewCnt);
	}
	
	/**
	 * 終了時のInterstitial
	 */
	public void showInterstitialFinish() {
		
		if(interstitial == null){
			interstitial = new InterstitialController();
			interstitial.InitializeInterstitial(mContext);
		}
		
		interstitial.showInterstitialFinish();
	}
	
	/**
	 * 終了時のInterstitial
	 */
	public void showInterstitialFinish(String viewTagName, int viewCnt) {
		
		if(interstitial == null){
			interstitial = new InterstitialController();
			interstitial.InitializeInterstitial(mContext);
		}
		  
		interstitial.showInterstitialFinish(viewTagName, viewCnt);
	}
	
	
	/**
	 * ゲームセレクションのインタースティシャル広告を使用するか否かを設定するメソッド
	 * @param isInterstitial
	 */
	public void isInterstitial(boolean isInterstitial){
		
		if(interstitial == null){
			interstitial = new InterstitialController();
			interstitial.InitializeInterstitial(mContext);
		}
		
		// The controller is created if it is missing, but the flag itself is only stored.
		this.isInterstitial = isInterstitial;
	}
	
	/**
	 * 設定したインタースティシャル使用フラグを返すメソッド
	 * @return
	 */
	public boolean getInterstitial(){
		return this.isInterstitial;
	}

		
}
