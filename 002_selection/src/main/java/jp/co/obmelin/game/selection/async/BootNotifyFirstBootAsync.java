/*
 * First-boot variant of the boot notification: it sends only the application ID and IDFA, with up
 * to NUMBER_OF_RETRIES attempts, and takes the UIID from the server's reply. On success it records
 * the boot time and saves that UIID through a nested task that sets GameSelectionContainer.isUIID.
 * It then starts a ConversionAsync with the UIID and the installed apps' IDs, joined by its own
 * returnApplicaitonIdCsv. A null result skips all follow-up work.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.api.BootNotify;
import jp.co.obmelin.game.selection.api.ConnectConstants;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;
import jp.co.obmelin.game.selection.entity.BootNotifyEntity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * ICPSDKのインストール有無をAPI送信する非同期処理
 *
 */
public class BootNotifyFirstBootAsync extends AsyncTask<Object, Integer, BootNotifyEntity> {

    private String mApplicationId;
    private String mIdfa;
    private RequestHeaderContainer mRequestHeaderContainer;
    private Context mContext;
    private ArrayList<ApplicationListEntity> mCpsdkApplicationInfoArray;


    /**
     * Inner, non-static task, so it can use the outer mContext; the Uri arguments passed to
     * doInBackground are not read.
     */
    public class saveUiidAsync extends AsyncTask<Uri, Void, Boolean> {

        BootNotifyEntity bootNotifyEntityresult;

        // コンストラクター
        public saveUiidAsync(BootNotifyEntity result) {
            bootNotifyEntityresult = result;
        }

        /**
         * UIIDを端末の永続領域に保存
         */
        @Override
        protected Boolean doInBackground(Uri... uris) {
            ContentProviderWrapper contentProviderWrapp = new ContentProviderWrapper();
            try {
                // A failed write sets isUIID to false at once, from the background thread, and
                // yields false. A successful one sets isUIID to true later, in onPostExecute on
                // the UI thread.
                contentProviderWrapp.writeUiid(mContext, bootNotifyEntityresult.getUiid());
            } catch (Exception e) {
                GameSelectionContainer.isUIID = false;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSaved) {
            if (isSaved) {
                GameSelectionContainer.isUIID = true;
            }
        }
    }

    // コンストラクタ
    public BootNotifyFirstBootAsync(Context contex, String applicationId, String idfa, ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray) {
        mRequestHeaderContainer = new RequestHeaderContainer(contex);
        mContext = contex;
        mIdfa = idfa;
        mApplicationId = applicationId;
        // Same trigger values as BootNotifyAsync: flag true and trigger 0.
        mRequestHeaderContainer.setXrequestTrigger(true);
        mRequestHeaderContainer.setRequestTrigger(0);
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
        // Each attempt calls bootNotifyFirstBoot; the first returned entity ends the loop, and
        // every caught exception just moves to the next index.
        for (int i = 0; i < GameSelectionConstants.NUMBER_OF_RETRIES; i++) {
            mRequestHeaderContainer.setRequestCnt(i);
            try {
                bootNotifyEntity = BootNotify.bootNotifyFirstBoot(mApplicationId, mIdfa, mRequestHeaderContainer);
                return bootNotifyEntity;
            } catch (UnsupportedEncodingException e) {
                excuteCnt = i;
            } catch (JSONException e) {
                excuteCnt = i;
            } catch (HttpException e) {
                excuteCnt = i;
            } catch (HttpUnExpectedStatusException e) {
                excuteCnt = i;
            } catch (Exception e) {
                excuteCnt = i;
            }
        }
        // Reached only when every attempt failed; excuteCnt is then the last index, below
        // NUMBER_OF_RETRIES, so the task yields null.
        if (excuteCnt <= GameSelectionConstants.NUMBER_OF_RETRIES) {
            return null;
        } else {
            return bootNotifyEntity;
        }
    }

    @Override
    protected void onPostExecute(BootNotifyEntity resultBootNotifyEntity) {
        if (resultBootNotifyEntity != null) {
            GameSelectionTimeManagerUtitlity timeFormaterUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
            timeFormaterUtitlity.setBootTimeFormatToPreference();
            // UIIDを端末の永続領域に保存
            saveUiidAsync uiidAsync = new saveUiidAsync(resultBootNotifyEntity);
            // The save runs as its own task; the conversion below does not wait for it, since it
            // receives the UIID from the reply directly.
            uiidAsync.execute();
            GameSelectionUtility gsUtil = new GameSelectionUtility(mContext);
            // 物理端末にインストールされているアプリ情報を取得
            ArrayList<ApplicationListEntity> intallApplicationList = gsUtil.returnInstallCPSDKApplicationList(mCpsdkApplicationInfoArray);
            // インストールアプリケイションのIDを"&applicationIdArray="区切りに連結
            String applicaitonCsv = returnApplicaitonIdCsv(intallApplicationList);
            // Unlike BootNotifyAsync, the IDs are joined by this class's own method rather than by
            // GameSelectionUtility.
            ConversionAsync conversionAsync = new ConversionAsync(resultBootNotifyEntity.getUiid(), applicaitonCsv, mContext, 0);
            conversionAsync.execute();
        }
    }

    /**
     * インストール済みアプリケーションIDを"&applicationIdArray="区切りの文字列に変換
     *
     * @param returnInstallCPSDKApplicationList
     */
    private String returnApplicaitonIdCsv(ArrayList<ApplicationListEntity> returnInstallCPSDKApplicationList) {
        // 文字列へ連結アプリケーションID
        ArrayList<String> appIDArray = new ArrayList<String>();
        // Copies each entry's application ID in list order, duplicates included; a null ID is
        // appended later as the text null.
        for (ApplicationListEntity cpsdkRegistAppInstallListEntity : returnInstallCPSDKApplicationList) {
            appIDArray.add(cpsdkRegistAppInstallListEntity.getApplicationId());
        }
        String applicaitonIDCsv = null;
        String[] applicaitonList = appIDArray.toArray(new String[]{});
        StringBuilder appliciatonIdBuilder = new StringBuilder();
        // Each ID is followed by &applicationIdArray=, so the separator also ends the string until
        // it is trimmed below.
        for (String applicationId : applicaitonList) {
            appliciatonIdBuilder.append(applicationId);
            appliciatonIdBuilder.append("&" + ConnectConstants.J_APPLICATIONID_ARRAY + "=");
        }
        // 末尾の"&applicationIdArray="(20文字)を除去
        applicaitonIDCsv = appliciatonIdBuilder.substring(0, Math.max(0, appliciatonIdBuilder.length() - 20));
        return applicaitonIDCsv;
    }


}
