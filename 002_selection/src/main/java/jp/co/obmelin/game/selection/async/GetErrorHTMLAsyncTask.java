/*
 * Downloads the HTML page shown when the network cannot be reached and stores it through
 * ContentProviderWrapper. A non-200 status or an IOException is posted as a Message to the task's
 * AsyncErrorHandler. For any status other than 200, the handler starts a fresh task, until the
 * static retryCnt reaches GameSelectionConstants.NUMBER_OF_RETRIES. It then writes the bundled
 * asset page instead and resets the count. A successful fetch also resets the count and records
 * the fetch time in preferences.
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
 * 通信到達失敗時用のHTMLを読み込む
 *
 */
public class GetErrorHTMLAsyncTask extends AsyncTask<String, Void, String>{

	/** Context */
	Context mContext;
	
	/** レスポンスヘルパー */
	private Handler mHandler;
	
	/** リトライ回数 */
	private static int retryCnt = 0;
	/**
	 * 持ち回るデータの登録
	 * 
	 * @param context Application Context
	 */
	public GetErrorHTMLAsyncTask(Context context){
		mContext = context;
		// The handler's implicit no-argument Handler constructor binds it to the Looper of the
		// thread that creates this task, so posted errors are handled on that thread.
		mHandler = new AsyncErrorHandler(mContext);
	}
	
	@Override
	protected String doInBackground(String... params) {
		String htmlData = null;
		synchronized (this) {			
			// HTTP生成
			HttpGet request = new HttpGet(params[0]);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				htmlData = httpClient.execute(request, new ResponseHandler<String>() {
					@Override
					public String handleResponse(HttpResponse response) throws ClientProtocolException,IOException {
						// ステータスの分岐
						 switch (response.getStatusLine().getStatusCode()) {
						 	// HTTP:ステータス 200の処理
			                case HttpStatus.SC_OK:
				                return EntityUtils.toString(response.getEntity(), "UTF-8");
			                // HTTP:ステータス 200以外の処理
			                default:
			                	sendExceptionError(response.getStatusLine().getStatusCode());
			                	// Cancelling makes AsyncTask call onCancelled instead of
			                	// onPostExecute, so nothing is written for this attempt; the
			                	// posted message decides what happens next.
			                	cancel(true);
			                	return null;
						 }
					 }
				});
			} catch (ClientProtocolException e) {
				// ClientProtocolException is an IOException subtype caught first, so a protocol
				// error ends the task without posting a message, and no retry starts.
				return null;
			} catch (IOException e) {
				// No status came back: the handler retries as for an error status.
				sendExceptionError(0);
				return null;
			}finally{
				httpClient.getConnectionManager().shutdown();
			}
			
			return htmlData;
		}
	}
	
	@Override
	 protected void onPostExecute(String result) {
		if(result != null){
			retryCnt = 0;
			GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
			gameSelectionTimeManagerUtitlity.setErrorHTMLTimeToPreference();
			ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
			try {
				contentProviderWrapper.writeErrorHTML(mContext, result);
			} catch (Exception e) {
			}
		}
	 }

	@Override
	protected void onCancelled() {
		return;
	}

	/**
	 * 
	 * エラーのステータスをハンドラーへ通知する
	 * 
	 * @param errStatus HTTPステータスコード
	 */
	private void sendExceptionError(int errStatus) {
		final Message msg = new Message();
		msg.obj = errStatus;
		new Thread(new Runnable() {
			@Override
			public void run() {
			mHandler.sendMessage(msg);	
			}
		}).start();
	}

	/**
	 * 
	 * エラー用のレスポンスヘルパー
	 *
	 */
	public class AsyncErrorHandler extends Handler {
		
		/* タスク保持レファレンス */
		private GetErrorHTMLAsyncTask mTask;
		
		/* コンテキスト */
		private final Context mActivity;
		AsyncErrorHandler handler;

		public AsyncErrorHandler(Context activity) {
			mActivity = activity;
		}

		public void setTask(GetErrorHTMLAsyncTask task) {
			mTask = task;
		}

		@Override
		public void handleMessage(final Message msg) {
			// msg.obj holds a boxed Integer, and Integer.hashCode returns its int value, so this
			// recovers the posted status code.
			final int status = msg.obj.hashCode();
			switch (status) {
			/**--- 通信成功 ---**/
			case HttpStatus.SC_OK:
				break;

			default:
				// Both real error statuses and the 0 posted for an IOException land here, since
				// only 200 breaks out.
				retry();
				break;
			}
		}
		
			
		/**
		 * 
		 * リトライさせる
		 * 
		 */
		private void retry() {
			// retryCnt is static, so every task and handler in the process shares one count. It is
			// reset once a fetch succeeds or the bundled page is stored.
			if (retryCnt < GameSelectionConstants.NUMBER_OF_RETRIES) {
				// mTask stays null until setTask or an earlier retry on this handler fills it, so
				// there may be no earlier task to cancel.
				if (mTask != null) {
					mTask.cancel(true);
				}
				// Each new task builds its own handler, but the shared count still caps the number
				// of retries in a row.
				startGetErrorHTMLAsyncTask();
				retryCnt++;
			} else {
				// デフォルトエラーページ
				String loadingAssetsError = "";
				try{
					GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
					loadingAssetsError = gameSelectionUtility.getAssetsStringValue(GameSelectionConstants.ERROR_ASSETS_HTML_URL); 
				}catch (Exception e) {
					// If the asset cannot be read, a fixed message is stored in its place, so the
					// provider still receives some page.
					loadingAssetsError = "読み込み失敗";
				}
				ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
				try {
					contentProviderWrapper.writeErrorHTML(mContext, loadingAssetsError);
				} catch (Exception e) {

				}
				retryCnt = 0;
			}
		}
		
		/**
		 * 
		 * HTMLを非同期で取得する
		 * 
		 */
		private void startGetErrorHTMLAsyncTask() {
			mTask = new GetErrorHTMLAsyncTask(mActivity);
			// Retries always fetch this fixed URL, whatever URL the first task was given.
			mTask.execute("https://errorpage.example/html/error/wall_error01_and.html");
		}
	}
}
