/*
 * Shows one icon ad as an ImageView whose slot number is fixed at construction from a shared
 * counter in GameSelectionIconContainer. On first draw it starts two background waits. The first
 * waits until GameSelectionContainer reports an application ID and UIID, then runs
 * GetIconInfoAsync. The second waits until the container's icon info list is non-empty, then
 * downloads this slot's image into the background. A touch opens the slot's tracking URL, or its
 * store page when there is none, and then reports the click with ClickThroughAsync.
 */
package jp.co.obmelin.game.selection.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

import jp.co.obmelin.game.selection.async.ClickThroughAsync;
import jp.co.obmelin.game.selection.async.DownloadImageTask;
import jp.co.obmelin.game.selection.async.DownloadImageTaskCallback;
import jp.co.obmelin.game.selection.async.GetIconInfoAsync;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.controller.GameSelectionIconContainer;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

public class GameSelectionIconAdView extends ImageView {

    /** コンテキスト */
    private Context mContext;

    /** 開始カウント */
    private static final int RESET = 0;

    /** onDrawが呼ばれているかのチェック */
    private boolean isOndraw = false;

    /** アイコン番号 */
    private int iconNumber;

    /**
     * コンストラクター
     *
     * @param context
     */
    public GameSelectionIconAdView(Context context) {
        super(context);
        mContext = context;
        // Only this constructor sets the native-call flag; the attribute-set constructor below
        // does not.
        GameSelectionIconContainer.setNativeProgramCall(true);
        // The slot is the counter value before the increment, so views built in a row get 0, 1, 2
        // unless the counter is reset in between; it later indexes getmIconInfo().
        iconNumber = GameSelectionIconContainer.getIconADCount();
        GameSelectionIconContainer.counterIconAd();
    }

    /**
     * アイコン広告を開始します。
     */
    public void startIconAd() {
        // Starts only the info fetch; the image wait in poallingIconAd runs only from onDraw.
        gameSelectioniconIconInitialize();
    }

    /**
     * コンストラクター
     *
     * @param context
     */
    public GameSelectionIconAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        iconNumber = GameSelectionIconContainer.getIconADCount();
        GameSelectionIconContainer.counterIconAd();
    }

    /*
    * 初回描画時にアイコン情報の取得とポーリングを開始する
    */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // isOndraw is set after the first pass, so the fetch and the image wait start once per
        // view however often it redraws.
        if (!isOndraw) {
            gameSelectioniconIconInitialize();
            poallingIconAd();
        }
        isOndraw = true;

    }

    /**
     * ゲームセレクションアイコンの初期化
     */
    public void gameSelectioniconIconInitialize() {

        // A count equal to RESET skips this block, so a view initialized after the counter was
        // reset starts no GetIconInfoAsync of its own.
        if (GameSelectionIconContainer.getIconADCount() != RESET) {
            // The count is captured here because resetIconAd below runs right after the thread
            // starts, before the thread reads anything.
            final int iconCount = GameSelectionIconContainer.getIconADCount();
            Runnable runner = new Runnable() {
                public void run() {
                    // Checks the two flags up to 101 times with a 1-second sleep, so it gives up
                    // after about 101 seconds. An interrupt only cuts one sleep short, and the
                    // loop goes on.
                    for (int i = RESET; i <= 100; i++) {
                        if (GameSelectionContainer.isAppliciaitonId
                                && GameSelectionContainer.isUIID) {
                            GetIconInfoAsync gniia = new GetIconInfoAsync(mContext, getUIID(mContext),
                                    getApplicaitonId(mContext), iconCount);
                            gniia.execute();
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            };
            Thread thread = new Thread(runner);
            thread.start();
            GameSelectionIconContainer.resetIconAd();
        }
    }

    /**
     * アイコンアド ポーリング
     */
    private void poallingIconAd() {
        Runnable runner = new Runnable() {
            public void run() {
                // Same 101-by-1-second wait, keyed on the shared list becoming non-empty; it does
                // not check that this view's slot exists in the list.
                for (int i = RESET; i <= 100; i++) {
                    int size = GameSelectionIconContainer.getmIconInfo().size();
                    if (size != RESET) {
                        AsyncPollingIcon pi = new AsyncPollingIcon();
                        pi.execute();
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        Thread thread = new Thread(runner);
        thread.start();

    }

    /*
     * アイコンアド ポーリング処理
     */
    public class AsyncPollingIcon extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... str) {

            // Only the Bitmap callback acts; the stream and failure callbacks do nothing, so a
            // failed download leaves the view as it was.
            DownloadImageTaskCallback callback = new DownloadImageTaskCallback() {

                public void onSuccessDownloadImage(InputStream inputStream) {

                }

                public void onSuccessDownloadImage(Bitmap bitmap) {
                    Drawable bitmapDrawable = new BitmapDrawable(
                            mContext.getResources(), bitmap);
                    setBackgroundDrawable(bitmapDrawable);
                }

                public void onFailedDownloadImage(int errorCode) {

                }
            };

            // An iconNumber beyond the list size throws IndexOutOfBoundsException here, which is
            // only logged; the task still returns true.
            try {
                DownloadImageTask dit = new DownloadImageTask(mContext,
                        callback);
                dit.execute(GameSelectionIconContainer.getmIconInfo()
                        .get(iconNumber).getIconUrl());
            } catch (Exception e) {
                LogUtility.debug(e.toString());
            }
            return true;
        }

    }

    /*
     * タッチイベント
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            // Only ACTION_DOWN is handled; every event, this one included, still goes on to the
            // ImageView's own handling.
            case MotionEvent.ACTION_DOWN: {

                try {
                    String trackingUrl = GameSelectionIconContainer.getmIconInfo().get(iconNumber)
                            .getTrackingUrl();
                    // A null or empty tracking URL falls back to the store URL, and its id=
                    // parameter gives the package to open in the market.
                    if (trackingUrl == null || "".equals(trackingUrl)) {
                        String storeUrl=GameSelectionIconContainer.getmIconInfo().get(iconNumber).getStoreUrl();
                        try {
                            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
                            String pkg = gameSelectionUtility.getPkg(storeUrl);
                            gameSelectionUtility.goToMarket(mContext, pkg);
                        }catch (Exception e){
                            LogUtility.debug(e.toString());
                        }

                    } else {
                        Uri uri = Uri.parse(trackingUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the system to pick a
                        // browsable handler for the URI.
                        i.setComponent(null);
                        i.setSelector(null);
                        mContext.startActivity(i);
                    }
                    // The click is reported after either branch, with iconNumber sent as a string.
                    // If startActivity above throws, the outer catch skips this report.
                    ClickThroughAsync cta = new ClickThroughAsync(getUIID(mContext),
                            getApplicaitonId(mContext),
                            GameSelectionIconContainer.getmIconInfo().get(iconNumber).getCraetiveId(),
                            String.valueOf(iconNumber), mContext);
                    cta.execute();

                } catch (Exception e) {
                    LogUtility.debug(e.toString());
                }
                break;
            }

        }

        return super.onTouchEvent(ev);
    }

    /**
     * アプリケーションIdがあるのか
     *
     * @return boolean
     */
    private boolean isApplicationId() {
        String applicaitonId = getApplicaitonId(mContext);

        // Null and empty both count as missing.
        if (applicaitonId == null || "".equals(applicaitonId)) {
            return false;
        }

        return true;
    }

    /**
     * UIIDが正しく取得できたか
     *
     * @return boolean
     */
    private boolean isUiid() {
        String uiid = getUIID(mContext);
        if (uiid == null || "".equals(uiid)) {
            return false;
        }
        return true;
    }

    /**
     * アプリケーションIDを返す
     *
     * @param context
     * @return アプリケーションID
     */
    private String getApplicaitonId(Context context) {
        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(context);
        return gameSelectionUtility
                .getApplicationIdForPreference();
    }

    /**
     * UIIDを返す
     *
     * @param context
     * @return uiid
     */
    private String getUIID(Context context) {
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        String uiid = null;
        try {
            // A failure here is printed and null is returned, so callers may pass a null UIID on
            // to the async tasks.
            uiid = contentProviderWrapper.loadUiid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uiid;
    }

}
