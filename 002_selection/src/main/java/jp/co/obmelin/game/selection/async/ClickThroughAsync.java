/*
 * Reports a click on an icon ad, identified by UIID, application ID, creative ID and item number,
 * in the background with up to NUMBER_OF_RETRIES attempts. It logs a debug line once a result
 * arrives.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;

import jp.co.obmelin.game.selection.api.ClickThrough;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpException;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.util.LogUtility;

import org.json.JSONException;

/**
 * アイコン型広告のClick通知をAPIに送信する非同期処理
 *
 */
public class ClickThroughAsync extends AsyncTask<Object, Integer, Boolean>{

	private RequestHeaderContainer mRequestHeaderContainer;
	private Context mContext;
	private String mUiid;
	private String mApplicationId;
	private String mCreativeId;
	private String mItemNumber;

	// コンストラクタ
	public ClickThroughAsync(String uiid,String applicationId,String creativeId,String itemNumber,Context contex){
		mUiid = uiid;
		mApplicationId = applicationId;
		mCreativeId = creativeId;
		mItemNumber = itemNumber;
		mContext = contex;
		// Uses the header defaults, trigger 1 and flag false, unlike the boot notification tasks.
		mRequestHeaderContainer = new RequestHeaderContainer(contex);
	}

	@Override
	protected void onPreExecute() {
	}

	// バックグラウンドスレッドでAPIを呼び出す（最大5回試行）
	@Override
	protected Boolean doInBackground(Object... arg0) {
		int excuteCnt = 0;
		boolean resultReceived = false;
		// The first call that returns ends the task with its boolean; exceptions are swallowed and
		// the next attempt follows.
		for (int i = 0; i < GameSelectionConstants.NUMBER_OF_RETRIES; i++) {
			mRequestHeaderContainer.setRequestCnt(i);
			try {
				resultReceived = ClickThrough.clickThrough(mUiid, mApplicationId, mCreativeId, mItemNumber,mRequestHeaderContainer);
				return resultReceived;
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
		// After every attempt fails, excuteCnt is below NUMBER_OF_RETRIES, so null is returned.
		if(excuteCnt <= GameSelectionConstants.NUMBER_OF_RETRIES) {
			return null;
		} else {
			return resultReceived;
		}
	}

	@Override
	protected void onPostExecute(Boolean resultReceived) {
		// 送信に成功した
		if (resultReceived != null) {
				LogUtility.debug("アイコン型広告Click通知完了");
		}
	}
}
