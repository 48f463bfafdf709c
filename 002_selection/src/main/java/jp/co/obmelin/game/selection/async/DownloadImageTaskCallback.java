package jp.co.obmelin.game.selection.async;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * 
 * ダウンロードを実行するタスクのコールバック
 *
 */
public interface DownloadImageTaskCallback {
	
    /**
     * Bitmap画像取得成功時の処理をさせます。
     *
     * @param image 取得したBitmap画像
     */
    public void onSuccessDownloadImage(Bitmap image);

	/**
	 * 
	 * Bitmap画像取得成功時の処理をさせます。
	 * 
	 * @param imageStream ダウンロードした画像のストリーム
	 */
	public void onSuccessDownloadImage(InputStream imageStream);
	
    /**
     * Bitmap画像の取得に失敗した時の処理をさせます。
     *
     * @param resourceId エラーメッセージのリソースID
     */
    public void onFailedDownloadImage(int resourceId);
}
