/*
 * Loads a stored button image from the local database on a background thread and shows it in the
 * given layout, as an animated view when the decoder finds frames and as a still bitmap otherwise.
 * doInBackground polls the database and fills two streams over the same bytes, and onPostExecute
 * reads one of them. If no image turns up, GetImageAsyncTask takes over loading from the URL. A
 * click listener on the layout then opens GameSelectionWebViewActivity with the tracking name and
 * image URL, unless the app is flagged as disabled.
 */
package jp.co.obmelin.game.selection.async;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.conserved.database.ImageButtonDao;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.view.GifDecoderView;

/**
 *
 * 画像の取得（読込処理）をするためのAysncTask
 *
 */
public class GetImageDatabaseAsyncTask extends AsyncTask<String, Void, byte[]> {
	Context mContext;
	LinearLayout mViewLayout;
	String mTrackingName;
    /**
     * Two streams are kept because GifDecoderView and BitmapFactory each read from the start of
     * their own stream; the one not chosen in onPostExecute stays unread.
     */
    InputStream gifDecoderViewStream;
    InputStream bitmapFactoryStream;
	
	private String mImageUrl;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param viewLayout
	 * @param imageUrl
	 * @param trackingName
	 */
	public GetImageDatabaseAsyncTask(Context context, LinearLayout viewLayout, String imageUrl, String trackingName) {
		mContext = context;
		mViewLayout = viewLayout;
		mImageUrl = imageUrl;
		mTrackingName = trackingName;
	}
	
	@Override
	protected byte[] doInBackground(String... params) {
        // スレッド間の同期
        synchronized (this) {
            byte[] byteArray = null;

            /*
             * 画像がDBから取得できるまで500ミリ秒間隔で最大11回試行する
             * 取得に失敗した場合は画像の取得Taskを開始する
             */
            for (int idx = 0; idx <= 10; idx++) {
                try {
                    byteArray = ImageButtonDao.getBlob(mContext, "1");
                    // A null result from getBlob makes this constructor throw
                    // NullPointerException, so a missing row takes the same catch path as a failed
                    // query and byteArray stays null.
                    gifDecoderViewStream = new ByteArrayInputStream(byteArray);
                    bitmapFactoryStream = new ByteArrayInputStream(byteArray);

                } catch (Exception e) {
                    // Only the last failure starts GetImageAsyncTask with the same layout and URL;
                    // this task then returns null, so its onPostExecute adds nothing.
                    if (idx == 10) {
                        GetImageAsyncTask task = new GetImageAsyncTask(mContext, mViewLayout);
                        task.execute(mImageUrl);
                    }
                }

                if (byteArray != null) {
                    break;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // 何も処理しない
                }
            }
            return byteArray;
        }
	}

	/**
	 * 受け取ったbyte型配列をもとに画像を生成し、プレイスホルダーに設置する
	 */
	@Override
	protected void onPostExecute(byte[] result) {
		// 読み込み成功時にはImageViewを作成して返す
		if (result != null) {
		    GifDecoderView view = new GifDecoderView(mContext, gifDecoderViewStream);

		    // A nonzero frame count picks the animated view; zero falls back to a still bitmap
		    // decoded from the second stream.
		    int returnFlameCount = view.returnflameCount();
		    if (returnFlameCount != 0) {
                mViewLayout.addView(view, createParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    }else{
                ImageView imgView = new ImageView(mContext);
                Bitmap bitmap = BitmapFactory.decodeStream(bitmapFactoryStream);
                imgView.setImageBitmap(bitmap);
                mViewLayout.addView(imgView, createParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    }
		    
			// GameSelectionの中のボタンに対して新規のクリックリスナを設定する
			mViewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
			        boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
			        
			        // Disable状態でない場合のみ、処理開始
			        if (!isAppDisable) {
                        // クリック後の処理
                        if (mTrackingName == null) {
                            // The field itself is overwritten, so later clicks also send empty
                            // text rather than null.
                            mTrackingName = "";
                        }
                        
                        Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
                        intent.putExtra("trackingName", mTrackingName);
                        intent.putExtra("mImageUrl", mImageUrl);
                        mContext.startActivity(intent);
			        }
				}
			});
		}
	}
	private ViewGroup.LayoutParams createParam(int width, int height) {
		return new ViewGroup.LayoutParams(width, height);
	}
}
