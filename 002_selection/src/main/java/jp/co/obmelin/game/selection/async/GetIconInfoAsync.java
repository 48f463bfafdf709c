/*
 * Fetches icon display settings for a user and application in the background and, when the call
 * succeeds, hands the list to GameSelectionIconContainer. doInBackground retries with one shared
 * header whose request count follows the attempt index, and it returns the first list the API
 * gives back. Once every attempt has failed it returns null, which onPostExecute treats as nothing
 * to store.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.api.GetIconInfo;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionIconContainer;
import jp.co.obmelin.game.selection.entity.GetIconInfoEntity;

import org.json.JSONException;

/**
 * 
 * アイコン表示設定情報を取得する
 * 
 */
public class GetIconInfoAsync extends AsyncTask<Object, Integer, ArrayList<GetIconInfoEntity>>{
	
	/** ヘッダー */
	private RequestHeaderContainer mRequestHeaderContainer;
	
	/** コンテキスト */
	private Context mContext;
	
	/** ユーザーを識別するユニークID */
	private String mUiid;
	
	/** アプリケーションID */
	private String mApplicaitonId;
	
	/** アイコン表示個数 */
	private int mIconCount;
	
	/** ダウンロード完了時のコールバック保持用 */
	private IconInfoTaskCallback mCallback;
	
	/**
	 * 
	 * 持ち回るデータの登録
	 * 
	 * @param context コンテキスト
	 * @param uiid ユーザーを識別するユニークID
	 * @param applicaitonId アプリケーションID
	 * @param iconCount アイコン表示個数
	 */
	public GetIconInfoAsync(Context context, String uiid , String applicaitonId, int iconCount){
		mRequestHeaderContainer = new RequestHeaderContainer(context);
		mContext = context;
		mUiid = uiid;
		mApplicaitonId = applicaitonId;
		mIconCount = iconCount;
	}
	
	@Override
	protected ArrayList<GetIconInfoEntity> doInBackground(Object... params) {
		String iconUrl = null;
		
		for(Object object : params){
			iconUrl = (String) object;
		}
		int idx = 0;
		ArrayList<GetIconInfoEntity> iconInfo = new ArrayList<GetIconInfoEntity>();
		// Any exception, checked or not, counts as one failed attempt. With a limit of 3, the
		// request counts sent are 0, 1 and 2.
		while(idx < GameSelectionConstants.NUMBER_OF_RETRIES){
			mRequestHeaderContainer.setRequestCnt(idx);
			try {
				iconInfo = GetIconInfo.getIconInfo(mRequestHeaderContainer, mUiid, mApplicaitonId, mIconCount);
				return iconInfo;
				
			} catch (UnsupportedEncodingException e) {
				idx++;
			} catch (JSONException e) {
				idx++;
			} catch (Exception e) {
				idx++;
			}
		}
		
		// リトライ超え用リターン
		if(idx > GameSelectionConstants.NUMBER_OF_RETRIES){
			return iconInfo;
		}
		
		// Reached after all attempts have thrown; null keeps the container from being given
		// anything.
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<GetIconInfoEntity> result) {
		
		if(result != null){
			// アイコン表示情報取得成功
			GameSelectionIconContainer.setmIconInfo(result);
		}
	}
}
