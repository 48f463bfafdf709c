/*
 * Stores a button image in the local database on a background thread. A blob read for key "1"
 * decides whether the stored image is deleted before the new bytes are inserted. The Long result
 * of the insert is returned and not used afterwards.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.obmelin.game.selection.conserved.database.ImageButtonDao;

/**
 * 画像の保存処理をするためのAysncTask
 * 
 *
 */
public class SaveImageDatabaseAsyncTask extends AsyncTask<String, Void, Long> {
	Context mContext;
	byte[] mByteArray;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param byteArray
	 */
	public SaveImageDatabaseAsyncTask(Context context, byte[] byteArray) {
		mContext = context;
		mByteArray = byteArray;
	}
	
    @Override
    protected Long doInBackground(String... params) {
        // スレッド間の同期
        synchronized (this) {
            Long status = null;
            byte[] byteArray = null;
            
            try {
                // Any exception here is treated as if no image were stored.
                byteArray = ImageButtonDao.getBlob(mContext, "1");
            } catch (Exception e) {
                // 取得失敗時は処理なし
            }
            if (byteArray != null) {
                // The old row is removed before the insert, so the stored image is replaced, not
                // added to.
                ImageButtonDao.delete(mContext);
                status = ImageButtonDao.insert(mContext, mByteArray);
                
            } else {
                status = ImageButtonDao.insert(mContext, mByteArray);
            }
            return status;
        }
    }
    
    @Override
    protected void onPostExecute(Long result) {
    }
}
