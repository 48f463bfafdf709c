package jp.co.obmelin.game.selection.activity;

/**
 * ウォールのJavaScriptからの要求をUIスレッドで処理するコールバック
 */
public interface UiCallBack {

	/** ローディング画面を durationTime ミリ秒かけて閉じる */
	void onLoadingWebView(int durationTime);

	/** ウォールを読み込み直し、ローディング画面を表示する */
	void onReloadWebView(int durationTime);
}
