/*
 * Mutable holder for per-request values: the app's package name taken from the Context, the SDK
 * version constant, a trigger number, a trigger flag and a request count. Each async task builds
 * its own instance and updates it between attempts.
 */
package jp.co.obmelin.game.selection.api;

import android.content.Context;

import jp.co.obmelin.game.selection.constants.GameSelectionConstants;

public class RequestHeaderContainer {

	private boolean isXrequestTrigger;
	private int requestTrigger;
	/**
	 * Left at 0 by the constructor; the retry loops set it to the current attempt index, 0 for the
	 * first try.
	 */
	private int requestCnt;
	private String sdkVersion;
	private String appPackageName;

	// コンストラクタ
	public RequestHeaderContainer(Context contex){
	    setAppPackageName(contex.getPackageName());
		setSdkVersion(GameSelectionConstants.GAME_SELECTION_SDK_VERSION_NAME);
		// Defaults are trigger 1 and flag false; the boot notification tasks change them to 0 and
		// true.
		setRequestTrigger(1);
		setXrequestTrigger(false);
	}

	// isXrequestTriggerの取得メソッド
	public boolean isXrequestTrigger() {
		return isXrequestTrigger;
	}

	// isXrequestTriggerの設定メソッド
	public void setXrequestTrigger(boolean isXrequestTrigger) {
		this.isXrequestTrigger = isXrequestTrigger;
	}

	// requestTriggerの取得メソッド
	public int getRequestTrigger() {
		return requestTrigger;
	}

	// requestTriggerの設定メソッド
	public void setRequestTrigger(int requestTrigger) {
		this.requestTrigger = requestTrigger;
	}

	// requestCntの取得メソッド
	public int getRequestCnt() {
		return requestCnt;
	}

	// requestCntの設定メソッド
	public void setRequestCnt(int requestCnt) {
		this.requestCnt = requestCnt;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }


}
