/*
 * Sends the boot notification for a known UIID, application ID and IDFA in the background, with up
 * to NUMBER_OF_RETRIES attempts. On success it records the boot time in preferences and collects
 * the IDs of listed apps found installed on the device. It then starts a ConversionAsync with the
 * UIID from the reply. If every attempt fails, the result is null and nothing further happens.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.api.BootNotify;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.entity.BootNotifyEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONException;

/**
 * ICPSDKのインストール有無をAPI送信する非同期処理
 *
 */
public class BootNotifyAsync extends AsyncTask<Object, Integer, BootNotifyEntity>{

	private RequestHeaderContainer mRequestHeaderContainer;
	private ArrayList<ApplicationListEntity> mCpsdkApplicationInfoArray;
	private Context mContext;
	private String mUiid;
	private String mIdfa;
	private String mApplicaitonId;

	// コンストラクタ
	public BootNotifyAsync(String uiid,String applicationId, String idfa,Context context,ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray){
		mUiid = uiid;
		mIdfa = idfa;
		mApplicaitonId = applicationId;
		mContext = context;
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		// Boot notifications mark their requests with trigger 0 and flag true instead of the
		// defaults 1 and false.
		mRequestHeaderContainer.setRequestTrigger(0);
		mRequestHeaderContainer.setXrequestTrigger(true);
		mCpsdkApplicationInfoArray = cpsdkApplicationInfoArray;
	}

	@Override
	protected void onPreExecute() {
	}

	// バックグラウンドスレッドでAPIを呼び出す（最大5回試行）
	@Override
	protected BootNotifyEntity doInBackground(Object... arg0) {
		int excuteCnt = 0;
		BootNotifyEntity bootNotifyEntity = null;
		// Returns the first entity obtained; every exception type is caught and only moves on to
		// the next attempt.
		for (int i = 0; i < GameSelectionConstants.NUMBER_OF_RETRIES; i++) {
			mRequestHeaderContainer.setRequestCnt(i);
			try {
				bootNotifyEntity = BootNotify.bootNotify(mApplicaitonId, mUiid, mIdfa,mRequestHeaderContainer);
				return bootNotifyEntity;
			} catch (UnsupportedEncodingException e) {
				excuteCnt = i;
			} catch (JSONException e) {
				excuteCnt = i;
			} catch (HttpException e) {
				excuteCnt = i;
			} catch (Exception e) {
				excuteCnt = i;
			}
		}
		// With every attempt failed, excuteCnt is at most NUMBER_OF_RETRIES - 1, so null is
		// returned, for example 4 <= 5.
		if(excuteCnt <= GameSelectionConstants.NUMBER_OF_RETRIES) {
			return null;
		} else {
			return bootNotifyEntity;
		}
	}

	@Override
	protected void onPostExecute(BootNotifyEntity resultBootNotifyEntity) {
		if (resultBootNotifyEntity != null) {
			GameSelectionTimeManagerUtitlity timeFormaterUtitlity =  new GameSelectionTimeManagerUtitlity(mContext);
			// Boot time is stored only after a successful notification.
			timeFormaterUtitlity.setBootTimeFormatToPreference();
			// インストールパッケージの取得
			GameSelectionUtility gsUtil = new GameSelectionUtility(mContext);
			// 物理端末にインストールされているアプリ情報を取得
		    ArrayList<ApplicationListEntity> intallApplicationList = gsUtil.returnInstallCPSDKApplicationList(mCpsdkApplicationInfoArray);
		    // インストールアプリケイションのIDを連結
		    String applicaitonCsv = gsUtil.returnApplicaitonIdCsv(intallApplicationList) ;
			// The UIID comes from the server's reply rather than mUiid, and the conversion task's
			// last argument is 0.
			ConversionAsync conversionAsync = new ConversionAsync(resultBootNotifyEntity.getUiid(),applicaitonCsv,mContext,0);
			conversionAsync.execute();
		}
	}
}
