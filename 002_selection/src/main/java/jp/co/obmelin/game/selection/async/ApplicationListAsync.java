/*
 * Downloads the app list in the background with up to NUMBER_OF_RETRIES attempts. Then, on the UI
 * thread, it stores this app's own ID and stop flag in preferences if none is saved yet. It also
 * replaces the local database table on a separate thread, runs the boot logic for other apps and
 * hands the list to GameSelectionContainer. A null result, meaning every attempt failed, skips all
 * of this.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.obmelin.game.selection.api.GetApplicationList;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.api.dto.ApplicationListDto;
import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.ApplicaitonListDao;
import jp.co.obmelin.game.selection.conserved.database.DbaccessController;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.ApplicationStartsLogic;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONException;

/**
 * ICPSDKのアプリケーション一覧をサーバーより取得する非同期処理
 *
 */
public class ApplicationListAsync extends AsyncTask<Object, Integer, ArrayList<ApplicationListEntity>>{

	/**
	 * Owned by this task alone; its request count is rewritten on each attempt.
	 */
	private RequestHeaderContainer mRequestHeaderContainer;
	private Context mContext;

	// コンストラクタ
	public ApplicationListAsync(Context contex){
		mRequestHeaderContainer = new RequestHeaderContainer(contex);
		mContext = contex;
	}

	@Override
	protected void onPreExecute() {
	}

	// バックグラウンドスレッドでAPIを呼び出す（最大5回試行）
	@Override
	protected ArrayList<ApplicationListEntity> doInBackground(Object... arg0) {
		ApplicationListDto applicationListDto = null;
		int excuteCnt = 0;
		// The first attempt that returns ends the task; any exception is swallowed and the next
		// attempt starts with requestCnt set to its index.
		for (int i = 0; i < GameSelectionConstants.NUMBER_OF_RETRIES; i++) {
			mRequestHeaderContainer.setRequestCnt(i);
			try {
				applicationListDto = GetApplicationList.getApplicationList(mRequestHeaderContainer);
				return applicationListDto.getapplicationList();
			} catch (UnsupportedEncodingException e) {
				excuteCnt = i;
			} catch (JSONException e) {
				excuteCnt = i;
			} catch (Exception e) {
				excuteCnt = i;
			}
		}
		// After all attempts fail, excuteCnt holds the last failed index, which is below
		// NUMBER_OF_RETRIES (4 with 5 attempts, and 4 <= 5), so null is returned.
		if(excuteCnt <= GameSelectionConstants.NUMBER_OF_RETRIES) {
			return null;
		} else {
			return applicationListDto.getapplicationList();
		}
	}

	@Override
	protected void onPostExecute(final ArrayList<ApplicationListEntity> resultApplicationList) {
		if (resultApplicationList != null) {
			GameSelectionUtility gsUtil = new GameSelectionUtility(mContext);

			// applicationIdが取得できているか確認
			String applicationId = gsUtil.getApplicationIdForPreference();
			// The lookup and save run only while no application ID is in preferences, so a saved
			// ID is left unchanged. If the list has no entry for this package name, nothing is
			// saved and isAppliciaitonId keeps its previous value.
			if (applicationId == null) {
				// 自身のアプリケーションID、停止フラグを取得
				ApplicationListEntity cpsdkAppliciatonInfo = gsUtil.returnCPSDKAppliciatonInfo(resultApplicationList,mContext.getPackageName());
				if(cpsdkAppliciatonInfo != null) {
					// 取得したアプリケーションIDをPreferenceに保存
					gsUtil.savePreferenceApplicationId(cpsdkAppliciatonInfo.getApplicationId());
					gsUtil.savePreferenceDisableFlag(cpsdkAppliciatonInfo.isDisableFlag());
					GameSelectionContainer.isAppliciaitonId = true;
				}
			}
			// アプリケーション一覧をDBに登録
			registrationDatabaseThread(resultApplicationList);
			// 他アプリの列起動ロジック
			ApplicationStartsLogic appStartLogic = new ApplicationStartsLogic();
			// The database thread, the boot logic and the container all receive the same list
			// instance, and the thread may still be reading it while these run.
			appStartLogic.bootApplicaition(mContext,resultApplicationList);
			// 取得したアプリケーション一覧をContainerに保持させる
			GameSelectionContainer gsContaier = new GameSelectionContainer();
			gsContaier.setGameSelectionApplicaitoinList(resultApplicationList);
		}
	}

	/**
	 * Database登録独自スレッド処理
	 * DB登録を別スレッドで処理
	 * @param resultApplicationList
	 */
	private void registrationDatabaseThread(final ArrayList<ApplicationListEntity> resultApplicationList){
		// Runnable
		Runnable r =  new Runnable(){
		    public void run() {
		    	registrationDatabase(resultApplicationList);
		    }
		};
		// スレッド起動
		Thread thread = new Thread(r);
		// Moves the DB work off the UI thread; nothing waits for it or reports its outcome.
		thread.start();
	}

	/**
	 * Databaseアプリケーション一覧登録処理
	 * 起動ロジックに関わらず一覧情報を更新
	 */
	private void registrationDatabase(ArrayList<ApplicationListEntity> resultApplicationList){
		ApplicaionListDBHelper applicaionListDBHelper = null;
		try {
			applicaionListDBHelper = new ApplicaionListDBHelper(mContext, null, 1);
			SQLiteDatabase sqlDB = applicaionListDBHelper.getReadableDatabase();
			ApplicaitonListDao applicaitonListDao = new ApplicaitonListDao(sqlDB);
			DbaccessController dbaccessController = new DbaccessController();
			// Replaces the stored list: if the table has rows they are deleted first, then every
			// entry of resultApplicationList is added. Any exception abandons the update silently.
			List<ApplicationListEntity> applicationList = applicaitonListDao.findAll();
			if (applicationList.size() == 0) {
				dbaccessController.addData(resultApplicationList, sqlDB);
			} else {
				applicaitonListDao.delete();
				dbaccessController.addData(resultApplicationList, sqlDB);
			}
		} catch (Exception e) {
			return;
		} finally {
			// The helper is closed both after the update and after a caught exception.
			applicaionListDBHelper.close();
		}
	}
}
