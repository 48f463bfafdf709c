package jp.co.obmelin.game.selection.constants;

/**
 * GameSelection の設定クラス
 * 
 */
public class GameSelectionConstants {

	// SDKのバージョン名
	public static final String GAME_SELECTION_SDK_VERSION_NAME = "1.2.1";
	
	// SDKのバージョン番号
	public static final String GAME_SELECTION_SDK_VERSION = "6";

	// 最大リトライ回数
	public static final int NUMBER_OF_RETRIES = 5;

	/** ロード中のHTMLデータの取得先URL */
	public static final String LOADING_HTML_URL = "https://wall-sdk.example/html/wall/loading_next_android.html";

	/** ロード中のHTMLデータのasset内ファイルURL */
	public static final String LOADING_ASSETS_HTML_URL = "GameSelection_loading.html";

	/** エラーのHTMLデータの取得先URL */ 
	public static final String ERROR_HTML_URL = "https://wall-sdk.example/html/error/wall_error01_and.html";

	/** エラーのHTMLデータのasset内ファイルURL */
	public static final String ERROR_ASSETS_HTML_URL = "GameSelection_wall_error01.html";

	// プリファレンスの名前
	public static final String GAME_SELECTION_PREFERENCE = "GSPreference";

	/**
	 * 初回起動のHTML リクエスト・トリガー
	 */
	public static final int GAME_SELECTION_FIRST_REQUEST_TRIGGER = 0;

	/**
	 * 2回目以降のHTML リクエスト・トリガー
	 */
	public static final int GAME_SELECTION_REQUEST_TRIGGER = 1;

}
