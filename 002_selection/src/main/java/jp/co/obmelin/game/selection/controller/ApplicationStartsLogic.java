/*
 * Runs the SDK's start-up: initApplicaiton counts launches and starts two background tasks, and
 * bootApplicaition, reached once the application list has been fetched, settles the UIID and sends
 * the boot notification. The UIID is read from this app's own provider first, then copied from the
 * provider of another listed app, and only when neither has one does the first-boot task ask the
 * server for one. Outcomes are recorded in GameSelectionContainer's static flags for other code to
 * read.
 */
package jp.co.obmelin.game.selection.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.async.ApplicationListAsync;
import jp.co.obmelin.game.selection.async.BootNotifyAsync;
import jp.co.obmelin.game.selection.async.BootNotifyFirstBootAsync;
import jp.co.obmelin.game.selection.async.WallUrlAsync;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.conserved.provider.CpsdkDatabaseEntity;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.PreferenceUtil;

/**
 * GameSelectionAPIの起動ロジック
 *
 */
public class ApplicationStartsLogic {

	/**
	 * GSAPIの起動をカウントし、アプリケーション一覧とウォールURLの取得を開始する
	 *
	 * @param context
	 */
	public void initApplicaiton(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(GameSelectionConstants.GAME_SELECTION_PREFERENCE, Context.MODE_PRIVATE);
		// A counter that was never stored reads as 0, so the first launch stores 1.
		int startCount = PreferenceUtil.getIntPreferencesValue(preferences, "GameSelectionStartCount");
		PreferenceUtil.setIntPreferenceValue(preferences, "GameSelectionStartCount", startCount + 1);

		// アプリケーション一覧の取得（結果から bootApplicaition が呼ばれる）
		ApplicationListAsync applicationListAsync = new ApplicationListAsync(context);
		// execute() uses AsyncTask's serial executor, so this task queues behind any other task
		// started the same way.
		applicationListAsync.execute();

		// WallUrlAsync はUIIDとアプリケーションIDを最大100秒待つため、他のタスクを止めないよう並列に実行する
		WallUrlAsync wallUrlAsync = new WallUrlAsync(context);
		wallUrlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * UIIDを確定し、起動通知を送る
	 *
	 * @param context
	 * @param appList ICPSDKが配置されたアプリケーション一覧
	 */
	public void bootApplicaition(Context context, ArrayList<ApplicationListEntity> appList) {
		GameSelectionUtility gsUtil = new GameSelectionUtility(context);
		if (gsUtil.isApplicationID()) {
			GameSelectionContainer.isAppliciaitonId = true;
		}
		String applicationId = gsUtil.getApplicationIdForPreference();
		String idfa = gsUtil.getAndroidAdvertisingIDForPreference();

		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		String uiid = null;
		try {
			uiid = contentProviderWrapper.loadUiid(context);
		} catch (Exception e) {
			// このアプリのプロバイダーにはまだ行がない
		}
		if (uiid == null) {
			// Reached when this app's provider has no row or holds a null UIID; the first UIID
			// found in another app's provider is returned.
			uiid = takeOverUiid(context, gsUtil.returnInstallCPSDKApplicationList(appList));
		}

		if (uiid != null) {
			GameSelectionContainer.isUIID = true;
			// With a known UIID, the boot notification is sent only when the time manager allows
			// it; otherwise nothing is sent on this start.
			if (new GameSelectionTimeManagerUtitlity(context).isSendBootNotify()) {
				BootNotifyAsync bootNotifyAsync = new BootNotifyAsync(uiid, applicationId, idfa, context, appList);
				bootNotifyAsync.execute();
			}
		} else {
			// 初回起動: UIIDはサーバーが発行する
			BootNotifyFirstBootAsync bootNotifyFirstBootAsync = new BootNotifyFirstBootAsync(context, applicationId, idfa, appList);
			bootNotifyFirstBootAsync.execute();
		}
	}

	/**
	 * 端末にインストールされた他のICPSDKアプリのプロバイダーからUIIDを引き継ぐ
	 *
	 * @return 引き継いだUIID、見つからない場合はnull
	 */
	private String takeOverUiid(Context context, ArrayList<ApplicationListEntity> installList) {
		ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
		for (ApplicationListEntity application : installList) {
			// This app's own provider was already read in bootApplicaition, so it is skipped here.
			if (application.getBundleId().equals(context.getPackageName())) {
				continue;
			}
			try {
				String uiid = contentProviderWrapper.loadUiid(context, application.getBundleId());
				if (uiid != null) {
					CpsdkDatabaseEntity cpsdkDatabaseEntity = new CpsdkDatabaseEntity(context);
					cpsdkDatabaseEntity.setUiid(uiid);
					// Writing the borrowed UIID into this app's own provider lets the next start
					// find it in the first lookup, without scanning other apps.
					contentProviderWrapper.writeDB(context, context.getPackageName(), cpsdkDatabaseEntity);
					return uiid;
				}
			} catch (Exception e) {
				// プロバイダーがない、またはUIIDが保存されていないアプリは飛ばす
			}
		}
		return null;
	}
}
