/*
 * Sends a conversion request on a background thread, then checks the outcome and records any
 * failure in a shared flag. The constructor builds one RequestHeaderContainer and marks it with
 * the caller's trigger value. doInBackground reuses that header for every attempt and stamps it
 * with the attempt index. Only a non-null result reaches the checks in onPostExecute. There, a
 * stored application ID and a UIID in the response must both be present; a missing piece or a
 * thrown exception sets GameSelectionContainer.isSuccessInitialize to false.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.obmelin.game.selection.api.Conversion;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ConversionEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

import org.json.JSONException;

/**
 * 
 * コンバージョンタグを送る
 * 
 */
public class ConversionAsync extends AsyncTask<Object, Integer, ConversionEntity>{
	
	/** ユーザーを識別するユニークID */
	private String mUiid;
	
	/** アプリケーションID */
	private String mApplicaitonIdList;
	
	/** コンテキスト */
	private Context mContext;
	
	/** ヘッダーコンテナー */
	private RequestHeaderContainer mRequestHeaderContainer;
	

	/**
	 * 持ち回るデータの登録
	 * 
	 * @param uiid ユーザーを識別するユニークID
	 * @param applicationIdList アプリケーションID
	 * @param context Application Context
	 */
	public ConversionAsync(String uiid, String applicationIdList, Context context, int gameSelectionRequestTrigger){
		mUiid = uiid;
		mApplicaitonIdList = applicationIdList;
		mContext = context;
		// The header is built once and shared by every retry in doInBackground, which only changes
		// its request count.
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		mRequestHeaderContainer.setRequestTrigger(gameSelectionRequestTrigger);
		mRequestHeaderContainer.setXrequestTrigger(true);
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected ConversionEntity doInBackground(Object... params) {
		int idx = 0;
		ConversionEntity conversion = null;
		// Every failed call advances idx, whatever the exception type. For a limit of 3, the
		// request counts sent are 0, 1 and 2, and the first call that returns ends the task with
		// its entity.
		while(idx < GameSelectionConstants.NUMBER_OF_RETRIES){
			mRequestHeaderContainer.setRequestCnt(idx);
			try {
				conversion = Conversion.conversion(mUiid, mApplicaitonIdList, mRequestHeaderContainer);
				return conversion;
				
			} catch (UnsupportedEncodingException e) {
				idx++;
			} catch (JSONException e) {
				idx++;
			} catch (HttpException e) {
				idx++;
			} catch (Exception e) {
				idx++;			}
		}
		// リトライ超えUserIDの取得に失敗した
		if(idx > GameSelectionConstants.NUMBER_OF_RETRIES){
			return conversion;
		}
		
		// Reached when every attempt has thrown, so onPostExecute gets null and leaves the
		// initialize flag as it was.
		return null;
	}
	
	@Override
	protected void onPostExecute(ConversionEntity result) {
		
		if(result != null){
			try {
				String nowDate = this.getNowDate();
				GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
				String applicaitonID = gameSelectionUtility.getApplicationIdForPreference();
				// Putting the empty-string test first still handles null, because "".equals(null)
				// is false and the null test then decides.
				if(!"".equals(applicaitonID) && applicaitonID != null){
					// 既にUIIDが取れているか
					if(!"".equals(result.getUiid()) && result.getUiid() != null){
						LogUtility.applicaitonDebug("GameSelectionSDK疎通確認完了 起動時間 = " + nowDate +
																	" packageName = " + mContext.getPackageName() + 
																	" GameSelectionVersion = " + GameSelectionConstants.GAME_SELECTION_SDK_VERSION_NAME, mContext);
					}else{
						LogUtility.applicaitonDebug("GameSelectionSDKの疎通に失敗しました UserIDがありません ", mContext);
						GameSelectionContainer.isSuccessInitialize = false;
					}
				}else{
					LogUtility.applicaitonDebug("GameSelectionSDKの疎通に失敗しました ApplicaitonIDがありません アプリが承認されていない可能性があります", mContext);
					GameSelectionContainer.isSuccessInitialize = false;
				}
			} catch (Exception e) {
				LogUtility.applicaitonDebug("GameSelectionSDK疎通に失敗しました", mContext);
				GameSelectionContainer.isSuccessInitialize = false;
			}
			
		}
	}
	
	/**
	 * 
	 * 現在時刻を取得する
	 * 
	 * @return 現在時刻の文字列
	 */
	private String getNowDate(){

		String nowDate = "";
	    final Date date = new Date();
	    // The pattern gives year.month.day, the literal word at, a 24-hour time and the default
	    // zone's short name; it is used only in the success log line.
	    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
	    nowDate = sdf.format(date);
	    
	    return nowDate;

	}	
}
