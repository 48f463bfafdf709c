/*
 * Fetches the wall URL on a background thread and saves it in preferences. doInBackground first
 * waits for both a UUID from the content provider and an application id from preferences. Once
 * both exist it calls GetWallUrl up to GameSelectionConstants.NUMBER_OF_RETRIES times and returns
 * the first result. onPostExecute saves the URL only when an entity came back.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;

import jp.co.obmelin.game.selection.api.GetWallUrl;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.WallUrlEntity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.json.JSONException;

public class WallUrlAsync extends AsyncTask<Object, Integer, WallUrlEntity> {
    private RequestHeaderContainer mRequestHeaderContainer;
    private Context mContext;
    
    /**
     * コンストラクタ
     * 
     * @param context
     */
    public WallUrlAsync(Context context) {
        mRequestHeaderContainer = new RequestHeaderContainer(context);
        mContext = context;
    }
    
    @Override
    protected void onPreExecute() {
    }
    
    /**
     * WallUrlを取得するAsyncTask
     * 
     */
    @Override
    protected WallUrlEntity doInBackground(Object... params) {
        // 最大で100秒Request情報が取得されるまで待つ
        int timeoutTIme = 100;
        // Each try's index is passed to the header container before the request is made.
        int executeRetryCnt = GameSelectionConstants.NUMBER_OF_RETRIES;

        // When the prerequisites are missing, the loop sleeps one second and checks again, giving
        // up after 100 checks, about 100 s.
        for (int runGetWallUrlIdx = 0; runGetWallUrlIdx < timeoutTIme; runGetWallUrlIdx++) {
            if (isRunGetWallUrl()) {
                // Once the prerequisites are present, the task never goes back to waiting; it
                // returns either a result or null from this block.
                for (int idx = 0; idx < executeRetryCnt; idx++) {
                    mRequestHeaderContainer.setRequestCnt(idx);

                    try {
                        return GetWallUrl.getWallUrl(mRequestHeaderContainer);

                    } catch (UnsupportedEncodingException e) {
                        continue;
                    } catch (JSONException e) {
                        continue;
                    } catch (Exception e) {
                        // Any other exception also moves on to the next try, so a failure of every
                        // kind uses up one attempt.
                        continue;
                    }
                }
                // リトライ回数を超えた場合は取得失敗
                return null;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // 何もしない
            }
        }
        return null;
    }

    /**
     * WallUrlの取得に必須である
     * UuidとApplicationIdの存在有無をチェック
     * 
     * @return
     */
    private boolean isRunGetWallUrl() {
        String uiid = getUiid();
        String applicaitonId = getApplicaitonId();
        
        // Both values are needed; either one missing counts as not ready.
        if (uiid != null && applicaitonId != null) {
            return true;
        }
        return false;
    }
    
    /**
     * プロバイダーからUUIDを取得
     * 
     * @return String型、UUID
     */
    private String getUiid() {
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        String loadUiid = null;
        try {
            // A failed provider read counts as a missing UUID, so polling goes on.
            loadUiid = contentProviderWrapper.loadUiid(mContext);
        } catch (Exception e) {
        }
        return loadUiid;
    }
    
    /**
     * プリファレンスからapplicaitonIdを取得
     * 
     * @return
     */
    private String getApplicaitonId() {
        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
        return gameSelectionUtility.getApplicationIdForPreference();
    }
    
    /**
     * WallUrlの取得が成功したら、WallUrlをプリファレンスに保存する
     * 
     */
    @Override
    protected void onPostExecute(WallUrlEntity result) {
        // A null result leaves any saved wall URL unchanged.
        if (result != null) {
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
            gameSelectionUtility.savePreferenceWallUrl(result.getWallUrl());
        }
    }
}
