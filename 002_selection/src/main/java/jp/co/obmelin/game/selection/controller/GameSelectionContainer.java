package jp.co.obmelin.game.selection.controller;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

/**
 * Process-wide static state of the SDK start-up, shared by all callers with no locking.
 */
public class GameSelectionContainer {

	/** gameSelectionInitialize が実行済みか */
	public static boolean isSuccessInitialize = false;

	/** アプリケーションIDが取得済みか */
	public static volatile boolean isAppliciaitonId = false;

	/** UIIDが取得済みか */
	public static volatile boolean isUIID = false;

	/** アプリケーション情報が取得済みか */
	public static volatile boolean isSuccessGetAppliciaitonInfo = false;

	/** ICPSDKが配置されたアプリケーション一覧 */
	private static ArrayList<ApplicationListEntity> gameSelectionApplicaitoinList;

	public void setGameSelectionApplicaitoinList(ArrayList<ApplicationListEntity> applicationList) {
		gameSelectionApplicaitoinList = applicationList;
	}
}
