/*
 * Fetches the application's settings from the server in the background, keyed by package name, SDK
 * version and configuration, and stores them in preferences when they arrive. doInBackground
 * retries the call up to GameSelectionConstants.NUMBER_OF_RETRIES times with one shared header
 * whose request count follows the attempt. A non-null result is written through
 * GameSelectionUtility, and then GameSelectionContainer.isSuccessGetAppliciaitonInfo is set to
 * true. A null result leaves both the preferences and the flag untouched.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;

import jp.co.obmelin.game.selection.api.GetApplicationInfo;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ApplicaitonInfoEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONException;

/**
 * 
 * アプリケーション情報取得処理
 * 
 */
public class GetApplicationInfoAsync extends AsyncTask<Object, Integer, ApplicaitonInfoEntity>{
	
	/** ヘッダー */
	private RequestHeaderContainer mRequestHeaderContainer;
	
	/** コンテキスト */
	private Context mContext;
	
	/** SDKのバージョン */
	private String mSdkVersion;
	
	/** 実行環境の設定 */
	private String mConfiguration;
	
	/**
	 * 
	 * 持ち回るデータの登録処理
	 * 
	 * @param context コンテキスト
	 * @param sdkVersion SDKのバージョン
	 * @param configuration 実行環境の設定
	 */
	public GetApplicationInfoAsync(Context context, String sdkVersion, String configuration){
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		mContext = context;
		mSdkVersion = sdkVersion;
		mConfiguration = configuration;
	}

	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected ApplicaitonInfoEntity doInBackground(Object... params) {
		
		int idx = 0;
		ApplicaitonInfoEntity applicaitonInfo = null;
		// Any exception counts as one failed attempt and moves on to the next index; the first
		// call that succeeds returns at once.
		while(idx < GameSelectionConstants.NUMBER_OF_RETRIES){
			mRequestHeaderContainer.setRequestCnt(idx);
			try {
				applicaitonInfo = GetApplicationInfo.getApplicationInfo(mRequestHeaderContainer, mContext.getPackageName(), mSdkVersion,mConfiguration);
				return applicaitonInfo;
				
			} catch (UnsupportedEncodingException e) {
				idx++;
			} catch (JSONException e) {
				idx++;
			} catch (Exception e) {
				idx++;			}
		}
		
		// リトライ超え用リターン
		if(idx > GameSelectionConstants.NUMBER_OF_RETRIES){
			return applicaitonInfo;
		}
		
		// Reached once all attempts have thrown; the null makes onPostExecute skip saving.
		return null;
	}
	
	@Override
	protected void onPostExecute(ApplicaitonInfoEntity result) {
		
		if(result != null){
			// アプリケーション情報をプリファレンスに保存
			GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
			gameSelectionUtility.savePreferenceDisableFlag(result.isDisableFlag());
			gameSelectionUtility.savePreferenceWallUrl(result.getWallUrl());
			gameSelectionUtility.savePreferenceInterStitialUrl(result.getInterStitialUrl());
			gameSelectionUtility.savePreferenceIconBannerUrl(result.getIconBannerUrl());
			// Set only after all four values are saved, so a true flag means the preferences hold
			// settings from a completed fetch.
			GameSelectionContainer.isSuccessGetAppliciaitonInfo = true;
		}
	}
}
