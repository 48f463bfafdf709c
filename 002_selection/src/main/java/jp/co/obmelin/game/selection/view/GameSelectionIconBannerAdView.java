/*
 * Shows an icon banner as a WebView that loads a page built from the stored icon banner URL, the
 * application ID and the UIID. Each constructor sets up the WebView, which stays invisible until a
 * page finishes loading. It then starts a thread that waits for three readiness flags in
 * GameSelectionContainer, builds the URL and loads it on the UI thread. Pages call back through a
 * JavaScript object to open a browser or a store page. getIconBannerUrl builds the same URL for
 * other callers and blocks until its wait ends.
 */
package jp.co.obmelin.game.selection.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.controller.GameSelectionContainer;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;

/**
 * アイコンバナービューです。
 *
 */
public class GameSelectionIconBannerAdView extends WebView {


    /**
     * コンテキスト
     **/
    private Context mContext;

    /**
     * 作成されたアイコンバナーURL
     **/
    private static String iconBannerUrl;

    /**
     * アイコンバナービューの URL作成コールバックです。
     */
    public interface CreateIconBannerUrlCallback {
        /**
         * Called on the waiting background thread, not the UI thread.
         */
        void onSuccessCreateUrl(String url);
    }

    /**
     * コンストラクター WebViewの初期化と UrlのCallを行います。
     *
     * @param context
     */
    public GameSelectionIconBannerAdView(Context context) {
        super(context);
        mContext = context;
        initializeIconBannerWebVIew(context);
        viewGameSelectioniconIconBanner();
    }

    /**
     * コンストラクター WebViewの初期化と UrlのCallを行います。
     *
     * @param context
     */
    public GameSelectionIconBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initializeIconBannerWebVIew(context);
        viewGameSelectioniconIconBanner();
    }

    /*
    * WebViewインスタンスの初期化
    */
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeIconBannerWebVIew(Context context) {

        // Invisible until onPageFinished below shows it, so nothing appears while loading or if no
        // URL is ever loaded.
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        setVerticalScrollbarOverlay(true);
        getSettings().setJavaScriptEnabled(true);
        // Pages reach this object as window.GameSelectionIconBanner, and only its
        // @JavascriptInterface methods are callable.
        addJavascriptInterface(new GameSelectionIconBannerScheme(context), "GameSelectionIconBanner");

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page, including navigation inside the WebView, makes the view
                // visible.
                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * WebViewを表示します。
     */
    public void viewGameSelectioniconIconBanner() {
        // The cast inside requires the view to be built with an Activity context; any other
        // context throws ClassCastException once the URL is ready.
        CreateIconBannerUrlCallback createIconBannerUrlCallback = new CreateIconBannerUrlCallback() {
            @Override
            public void onSuccessCreateUrl(final String url) {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadUrl(url);
                    }
                });
            }
        };

        Runnable runner = new Runnable() {
            public void run() {
                // Up to 101 checks one second apart; if the three flags never all become true, no
                // URL is loaded and the banner stays invisible.
                for (int i = 0; i <= 100; i++) {
                    if (GameSelectionContainer.isAppliciaitonId
                            && GameSelectionContainer.isUIID
                            && GameSelectionContainer.isSuccessGetAppliciaitonInfo) {
                        String url = GameSelectionIconBannerAdView.createIconBannerUrl(mContext);
                        createIconBannerUrlCallback.onSuccessCreateUrl(url);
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

    /**
     * アイコンバナーURLを作成します。
     *
     * @return ICONBANNER URL
     */
    private static String createIconBannerUrl(Context context) {
        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(
                context);
        final String applicaitonId = gameSelectionUtility.getApplicationIdForPreference();
        final String uiid = GameSelectionIconBannerAdView.getUIID(context);
        final String iconBannerUrl = gameSelectionUtility.getIconBannerUrlForPreference();
        // For base B, ID 123 and UIID u the result is "B?mediaAppId=123&uiid=u". The values are
        // not encoded, and a null part becomes the text null.
        return iconBannerUrl + "?" + "mediaAppId="
                + applicaitonId + "&" + "uiid=" + uiid;
    }

    /**
     * UIIDを返します。
     *
     * @param context
     * @return uiid
     */
    private static String getUIID(Context context) {
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        String uiid = null;
        try {
            // A failure is printed and null is returned.
            uiid = contentProviderWrapper.loadUiid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uiid;
    }

    /**
     * アイコンバナーのJavaScriptから呼び出されるインターフェースです。
     */
    public class GameSelectionIconBannerScheme {

        /**
         * Shadows the outer view's mContext and holds the context passed at construction.
         */
        private Context mContext;

        public GameSelectionIconBannerScheme(Context c) {
            mContext = c;
        }

        //外部ブラウザ起動処理
        @JavascriptInterface
        public void externalBrowserCallFromJS(String url) {
            // The page supplies the URL; the cleared component and selector leave the handler
            // choice to the system.
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setComponent(null);
            i.setSelector(null);
            mContext.startActivity(i);
        }

        //インストール処理
        @JavascriptInterface
        public void installCallFromJS(String storeUrl) {
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
            // storeUrl must carry an id= parameter, or getPkg throws
            // StringIndexOutOfBoundsException.
            String pkg = gameSelectionUtility.getPkg(storeUrl);
            gameSelectionUtility.goToMarket(mContext, pkg);

        }

    }

    /**
     * URLを　外部で取得できるように設定します。
     * Waits, as the banner does, until the start-up results are in, so call it off the UI thread.
     */
    public static String getIconBannerUrl(Context context) {
        CreateIconBannerUrlCallback createIconBannerUrlCallback = new CreateIconBannerUrlCallback() {
            @Override
            public void onSuccessCreateUrl(final String url) {
                // Writes the shared static field, so concurrent callers can see each other's
                // result.
                iconBannerUrl = url;
            }
        };
        Runnable runner = new Runnable() {
            public void run() {
                for (int i = 0; i <= 100; i++) {
                    if (GameSelectionContainer.isAppliciaitonId
                            && GameSelectionContainer.isUIID
                            && GameSelectionContainer.isSuccessGetAppliciaitonInfo) {
                        String url = GameSelectionIconBannerAdView.createIconBannerUrl(context);
                        createIconBannerUrlCallback.onSuccessCreateUrl(url);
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
        try {
            // Blocks until the wait ends, which takes up to about 101 seconds; if interrupted, it
            // returns whatever the field holds at that moment.
            thread.join();
        } catch (InterruptedException e) {
        }
        // If the flags never became ready, this is the value left by an earlier call, or null on
        // the first call.
        return iconBannerUrl;
    }
}
