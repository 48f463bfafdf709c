/*
 * Fetches the advertising ID and limit-ad-tracking setting from Google Play services on a
 * background thread, then passes them to a callback on the main thread. doInBackground fills an
 * AndroidAdvertisingInfoEntity; on any exception it logs the exception type and stores an empty ID
 * with opt-out false, so the callback always gets an entity rather than an error.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import jp.co.obmelin.game.selection.entity.AndroidAdvertisingInfoEntity;

/**
 * AndroidAdvertisingIDの取得クラス
 * 
 */
public class AndroidAdvertisingID extends AsyncTask<Uri, Void, AndroidAdvertisingInfoEntity> {

	private Context mContext;// コンテキスト
	private AndroidAdvertisingInfoCallback mCallBack;// コールバック

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param callBack
	 */
	public AndroidAdvertisingID(Context context, AndroidAdvertisingInfoCallback callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	/**
	 * Set during doInBackground; stays null if the lookup throws.
	 */
	AdvertisingIdClient.Info adInfo = null;

	/**
	 * BG処理
	 * 
	 * @param params
	 * @return AndroidAdvertisingIDの情報
	 */
	@Override
	protected AndroidAdvertisingInfoEntity doInBackground(Uri... params) {

		AndroidAdvertisingInfoEntity entity = new AndroidAdvertisingInfoEntity();
		try {
			// getAdvertisingIdInfo blocks, so it must run here off the main thread.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
			entity.setAndroidAdvertisingId(adInfo.getId());
			entity.setOptOut(adInfo.isLimitAdTrackingEnabled());
		} catch (IOException e) {
			LogUtility.debug("AdvertisingIdClient#IOException");
			entity.setAndroidAdvertisingId("");
			entity.setOptOut(false);
		} catch (GooglePlayServicesNotAvailableException e) {
			LogUtility.debug("AdvertisingIdClient#GooglePlayServicesNotAvailableException");
			entity.setAndroidAdvertisingId("");
			entity.setOptOut(false);
		} catch (IllegalStateException e) {
			LogUtility.debug("AdvertisingIdClient#IllegalStateException");
			entity.setAndroidAdvertisingId("");
			entity.setOptOut(false);
		} catch (GooglePlayServicesRepairableException e) {
			LogUtility.debug("AdvertisingIdClient#GooglePlayServicesRepairableException");
			entity.setAndroidAdvertisingId("");
			entity.setOptOut(false);
		} catch (Exception e) {
			LogUtility.debug("AdvertisingIdClient#Exception");
			entity.setAndroidAdvertisingId("");
			entity.setOptOut(false);
		}
		return entity;
	}

	@Override
	protected void onPostExecute(AndroidAdvertisingInfoEntity result) {
		// Reached even after a failure, since doInBackground always returns an entity.
		mCallBack.onSuccessAndroidAdvertisingInfo(result);
	}
}
