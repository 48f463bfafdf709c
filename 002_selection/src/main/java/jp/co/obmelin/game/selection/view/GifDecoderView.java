/*
 * Reads a whole GIF stream into memory, parses its header with Glide's GIF decoder and, when the
 * data holds at least one frame, shows the frames one after another by posting the next step onto
 * the view's message queue. Each frame stays up for its own delay, but never less than 100 ms.
 * Data that fails to read or parse leaves the view empty with a frame count of 0.
 */
package jp.co.obmelin.game.selection.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import jp.co.obmelin.game.selection.util.LogUtility;

/**
 * GIF画像をアニメーション表示するビュー。GIFでないデータのフレーム数は0
 */
public class GifDecoderView extends ImageView {

	/** フレームの表示時間が指定されていない場合の表示時間（ミリ秒） */
	private static final int DEFAULT_DELAY = 100;

	private StandardGifDecoder mDecoder;

	private int mFlameCount = 0;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			showNextFrame();
		}
	};

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, so the loop copies every chunk of up to
			// 1024 bytes until then.
			while ((len = stream.read(buffer)) > -1) {
				baos.write(buffer, 0, len);
			}
			byte[] data = baos.toByteArray();
			GifHeader header = new GifHeaderParser().setData(data).parseHeader();
			// Only a valid header with frames creates the decoder, so showNextFrame never runs
			// with a null decoder.
			if (header.getStatus() == GifDecoder.STATUS_OK && header.getNumFrames() > 0) {
				mFlameCount = header.getNumFrames();
				mDecoder = new StandardGifDecoder(new FrameBitmapProvider(), header, ByteBuffer.wrap(data));
				showNextFrame();
			}
		} catch (IOException e) {
			LogUtility.debug("GifDecoderView IOException");
		}
	}

	/**
	 * @return GIFのフレーム数。GIFでない場合は0
	 */
	public int returnflameCount() {
		return mFlameCount;
	}

	private void showNextFrame() {
		mDecoder.advance();
		setImageBitmap(mDecoder.getNextFrame());
		// A frame delay of 20 ms is raised to 100 ms, while a delay of 250 ms is kept as it is.
		postDelayed(mNextFrame, Math.max(mDecoder.getNextDelay(), DEFAULT_DELAY));
	}

	/**
	 * デコーダーが使うフレーム用の領域
	 */
	private static class FrameBitmapProvider implements GifDecoder.BitmapProvider {

		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			// Each request gets a new bitmap; the release methods keep no pool, so nothing is
			// reused between frames.
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
