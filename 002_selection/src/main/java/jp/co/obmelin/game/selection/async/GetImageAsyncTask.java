/*
 * Downloads an image from a URL and shows it in the given LinearLayout as an animated GIF or a
 * still bitmap. It also makes the layout open GameSelectionWebViewActivity when tapped.
 * doInBackground reads the whole body into a byte array and starts SaveImageDatabaseAsyncTask with
 * those bytes. It builds two separate streams over the array, because each viewer reads its stream
 * to the end. onPostExecute sets the next reacquisition time, and GifDecoderView's frame count
 * then chooses the view type. A null result, from a bad URL or a read failure, leaves the layout
 * untouched.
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.obmelin.game.selection.activity.GameSelectionWebViewActivity;
import jp.co.obmelin.game.selection.util.GameSelectionTimeManagerUtitlity;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;
import jp.co.obmelin.game.selection.view.GifDecoderView;

/**
 * 
 * imageUrlより画像のInputStreamを返すタスク
 * 
 */
public class GetImageAsyncTask extends AsyncTask<String, Void, InputStream>{
	
	/** コンテキスト */
	Context mContext;
	
	/** GifDecoderViewへの転送用 */
	InputStream gifDecoderViewStream;
	
	/** ビットマップファクトリーへの転送用 */
	InputStream bitmapFactoryStream;
	
	/** 表示先レイアウト */
	LinearLayout mViewLayout;
	
	/** 取得した画像URL */
	String mLoadImageUrl;
	
	/**
	 * 持ち回るデータの登録
	 * 
	 * @param context Application Context
	 * @param viewLayout 表示先レイアウト
	 */
	public GetImageAsyncTask(Context context, LinearLayout viewLayout){
		mContext = context;
		mViewLayout = viewLayout;
	}

	@Override
	protected InputStream doInBackground(String... params) {
		synchronized (this) {
			InputStream imageIs = null;
			URL imageUrl;
			try {
				imageUrl = new URL(params[0]);
				// openStream throws IOException for an unreachable host; that is logged and yields
				// null, so nothing is shown.
				imageIs = imageUrl.openStream();
				mLoadImageUrl = String.valueOf(imageUrl);
				
			} catch (MalformedURLException e) {
				LogUtility.debug("GetImageAsyncTask MalformedURLException");
				return null;
			} catch (IOException e) {
				LogUtility.debug("GetImageAsyncTask IOException");
				return null;
			}
		
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        try{
	        	// Reads the whole body into memory in 1024-byte chunks until read returns -1. An
	        	// IOException partway through gives no image.
	        	byte[] buffer = new byte[1024];
	            int len;
	            while((len = imageIs.read(buffer)) > -1 ) {
	            	baos.write(buffer, 0, len);
	            }
	            baos.flush();
	        }catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally {
				try {
					// Closes the network stream after both a full read and a failed one; a failure
					// to close is ignored.
					imageIs.close();
				} catch (IOException e) {
				}
			}
	        byte[] byteArray = baos.toByteArray();
            // The save task is started before the display streams are built, so storing the image
            // does not wait for it to be shown.
            SaveImageDatabaseAsyncTask asyncTask = new SaveImageDatabaseAsyncTask(mContext, byteArray);
            asyncTask.execute();
			gifDecoderViewStream = new ByteArrayInputStream(byteArray);
			bitmapFactoryStream = new ByteArrayInputStream(byteArray);
			
			// This stream has already been read to the end and closed. onPostExecute only checks it
			// for null.
			return imageIs;
		}
	}
	
	@Override
	 protected void onPostExecute(InputStream result) {
		if(result != null){
			// 画像の再取得時間を設定
			saveReacquisitionImageTime();
			
			GifDecoderView gifDecoderView = new GifDecoderView(mContext, gifDecoderViewStream);
			int returnflameCount = gifDecoderView.returnflameCount();
			// A frame count of zero is taken to mean the data is not a GIF, so the second stream
			// is decoded by BitmapFactory into a plain ImageView.
			if(returnflameCount != 0){
				mViewLayout.addView(gifDecoderView, createParam(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}else{
				ImageView imgView = new ImageView(mContext);
				Bitmap bitmap = BitmapFactory.decodeStream(bitmapFactoryStream);
				imgView.setImageBitmap(bitmap);
				mViewLayout.addView(imgView, createParam(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}
			
			mViewLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
					// エラーの場合は挙動を止める
					boolean isAppDisable = gameSelectionUtility.getPreferenceDisableFlag();
					if(!isAppDisable){
						Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
						mContext.startActivity(intent);	
					}
				}
			});
		}
	 }
	
	/**
	 * 
	 * 現在時刻 + N分を取得し設定する
	 * 
	 */
	private void saveReacquisitionImageTime() {
		GameSelectionTimeManagerUtitlity gameSelectionTimeManagerUtitlity = new GameSelectionTimeManagerUtitlity(mContext);
    	// getUnixTimeAddMinits supplies a future Unix time, and storing it marks when the image
    	// should next be fetched.
    	long utc = gameSelectionTimeManagerUtitlity.getUnixTimeAddMinits();
    	gameSelectionTimeManagerUtitlity.setImageGetUnixTimeToPreference(utc);
	}
	
	
	/**
	 * Both callers pass MATCH_PARENT for width and height, so each added view fills the layout.
	 */
	private ViewGroup.LayoutParams createParam(final int width, final int height) {
        return new ViewGroup.LayoutParams(width, height);
    }
}
