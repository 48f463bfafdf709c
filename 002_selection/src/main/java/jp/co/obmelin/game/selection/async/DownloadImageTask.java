/*
 * Fetches one image over HTTP on a background thread and hands the outcome to a
 * DownloadImageTaskCallback on the UI thread. doInBackground wraps either the decoded Bitmap or an
 * error in an AsyncTaskResult, and onPostExecute routes it to onSuccessDownloadImage or
 * onFailedDownloadImage. Only the first URL passed to execute is used.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Bitmap画像を取得処理
 * 
 */
public class DownloadImageTask extends AsyncTask<String, Void, AsyncTaskResult<Bitmap>> {
	
	/**
	 * データ完了時のコールバック
	 */
	private DownloadImageTaskCallback callback;

	/**
	 * コンストラクダー
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param callback データ完了時のコールバック
	 */
	public DownloadImageTask(Context context, DownloadImageTaskCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onProgressUpdate(Void... values) {
	}

	@Override
	public AsyncTaskResult<Bitmap> doInBackground(String... imageUrls) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(new URI(imageUrls[0]));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
				InputStream is = httpResponse.getEntity().getContent();
				// BitmapFactory.decodeStream returns null for data it cannot decode, so a 200
				// response with a non-image body still produces a normal result that carries a
				// null Bitmap.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return AsyncTaskResult.createNormalResult(bitmap);
			// A 404, any other status and each caught exception all report the same value 1, so
			// the callback cannot tell these cases apart.
			case HttpStatus.SC_NOT_FOUND:
				// Not Found
				return AsyncTaskResult.createErrorResult(1);
			default:
				// unknown
				return AsyncTaskResult.createErrorResult(1);
			}
		} catch (URISyntaxException e) {
			// invalid uri
			return AsyncTaskResult.createErrorResult(1);
		} catch (ClientProtocolException e) {
			return AsyncTaskResult.createErrorResult(1);
		} catch (IllegalStateException e) {
			return AsyncTaskResult.createErrorResult(1);
		} catch (IOException e) {
			return AsyncTaskResult.createErrorResult(1);
		} finally {
			// Runs on every return path, including success, so the client's connections are
			// released after the content stream has been read and closed.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPostExecute(AsyncTaskResult<Bitmap> result) {
		if (result.isError()) {
			callback.onFailedDownloadImage(result.getResourceId());
		} else {
			callback.onSuccessDownloadImage(result.getContent());
		}
	}
}
