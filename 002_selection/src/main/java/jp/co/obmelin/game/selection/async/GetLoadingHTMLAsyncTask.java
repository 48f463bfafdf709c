/*
 * Downloads the loading HTML with an HTTP GET and, on success, records the load time and writes
 * the page through ContentProviderWrapper. A non-200 status or an I/O failure is posted as a
 * message to an inner Handler. That handler starts a fresh task until the shared retry count
 * reaches GameSelectionConstants.NUMBER_OF_RETRIES. After that it writes an HTML page read from
 * assets in place of the download. Success and fallback both reset the count, which is static, so
 * one failure budget is shared by every instance.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * ローディングHTMLの取得するためのAsyncTask
 * 
 *
 */
public class GetLoadingHTMLAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * Shared by the task and every handler instance; onPostExecute and the fallback branch of
     * retry set it back to 0.
     */
    private static int retryCnt = 0;

    Context mContext;
    
    /**
     * コンストラクタ
     * 
     * @param context
     */
    public GetLoadingHTMLAsyncTask(Context context) {
        mContext = context;
        // Handler's no-argument constructor binds to the Looper of the thread that builds the
        // task, so handleMessage runs on that thread.
        mHandler = new AsyncErrorHandler(context);
    }
    
    @Override
    protected String doInBackground(String... params) {
        // スレッド間の同期
        synchronized (this) {
            String result = null;

            // Get送信を行う
            HttpGet request = new HttpGet(params[0]);

            // HTTPクライアントの生成
            DefaultHttpClient httpClient = new DefaultHttpClient();

            try {
                // レスポンス情報
                result = httpClient.execute(request, new ResponseHandler<String>() {
                    public String handleResponse(HttpResponse response)
                            throws ClientProtocolException, IOException {

                        // For any status but 200, the code is reported, the task cancels itself so
                        // onCancelled runs instead of onPostExecute, and null is returned.
                        switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK:
                            return EntityUtils.toString(response.getEntity(), "UTF-8");
                        default:
                            sendExceptionError(response.getStatusLine().getStatusCode());
                            cancel(true);
                            return null;
                        }
                    }
                });

            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                // Status 0 marks an I/O failure; handleMessage treats it like any other non-200
                // code and retries.
                sendExceptionError(0);
                return null;
            } finally {
                // Runs on every outcome; each run builds its own client, so nothing is reused.
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }
    }

    @Override
    protected void onCancelled() {
        // 特に何もしない
    }

    /**
     * ローディングHTMLの読込が成功すると実行される
     * 取得時刻を記録し、取得したHTMLをプロバイダーへ登録する
     * 
     * @param result String型、ローディングHTML
     */
    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            // Resetting here gives a later failure the full retry budget again.
            retryCnt = 0;
            GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity
                = new GameSelectionTimeManagerUtitlity(mContext);

            gameSelectionTimeManagerUtitlity.setLoadHTMLTimeToPreference();

            ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
            try {
                contentProviderWrapper.writeLoadingHTML(mContext, result);

            } catch (Exception e) {
            }
        }
    }
    
    private Handler mHandler;
    
    /**
     * エラーが発生した場合の処理
     * 
     * @param errStatus httpステータスコード
     */
    private void sendExceptionError(int errStatus) {
        Message msg = new Message();
        // The int is boxed as an Integer.
        msg.obj = errStatus;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is sent from a new thread but handled on the Looper the handler was
                // bound to.
                mHandler.sendMessage(msg);
            }
        })).start();
    }
    
    /**
     * エラーハンドラ
     *
     */
    public class AsyncErrorHandler extends Handler {
        private final Context mActivity;
        private GetLoadingHTMLAsyncTask mTask;
        AsyncErrorHandler handler;

        
        public AsyncErrorHandler(Context activity) {
            mActivity = activity;
        }
        public void setTask(GetLoadingHTMLAsyncTask task) {
            mTask = task;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Integer.hashCode returns the int value, so this recovers the status: 404 gives 404
            // and an I/O failure gives 0.
            int statusCode = msg.obj.hashCode();
            switch (statusCode) {
                // ローディングHTMLの取得に失敗した場合は、処理をリトライする
                // リトライ回数は5回
                case HttpStatus.SC_OK:
                    break;
                default:
                    retry();
            }
        }
        
        private void retry() {
            // With retryCnt at 0 and NUMBER_OF_RETRIES equal to N, the first N failures each start
            // a new task; failure N+1 takes the fallback branch.
            if (retryCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
                if (mTask != null) {
                    // mTask is the task this handler started on its previous retry, if any.
                    mTask.cancel(true);
                }
                startGetLoadingHTMLAsyncTask();
                retryCnt++;

            } else {
                String loadingAssetsHTML = "";
                
                try {
                    GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
                    loadingAssetsHTML = gameSelectionUtility
                        .getAssetsStringValue(GameSelectionConstants.LOADING_ASSETS_HTML_URL);
                    
                } catch (Exception e) {
                    // Fixed text written in place of the page when the asset cannot be read.
                    loadingAssetsHTML = "読み込み失敗";
                }
                ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
                try {
                    contentProviderWrapper.writeLoadingHTML(mContext, loadingAssetsHTML);
                } catch (Exception e) {
                }
                // The fallback closes this round of failures, so the next failure starts counting
                // from zero.
                retryCnt = 0;
            }
        }

        /**
         * ローディングHTML取得Taskを開始する
         */
        private void startGetLoadingHTMLAsyncTask() {
            // The new task builds its own AsyncErrorHandler, and it always requests this fixed
            // URL, not the one passed to the first task.
            mTask = new GetLoadingHTMLAsyncTask(mActivity);
            mTask.execute("http://sdk-host.example/html/wall/loading_next_android.html");
        }
    }
}
