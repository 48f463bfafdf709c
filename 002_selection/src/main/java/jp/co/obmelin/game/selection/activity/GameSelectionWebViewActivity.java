/*
 * Shows the game wall in a full-screen WebView, with a transparent loading WebView stacked above
 * it; both are fed partly by HTML read from a content provider. Building the wall view makes a
 * query from the stored app ID, the provider UIID and two intent extras. When either ID is
 * missing, it instead polls in the background for error HTML. Pages call back through two
 * JavaScript bridge objects that open intents, swap in provider HTML, close or restart the
 * activity, and fade the overlay through UiCallBack. The bridge constructors set the shared
 * mContext, and loadUrl keeps the built wall URL for reloads.
 */
package jp.co.obmelin.game.selection.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.util.GameSelectionUtility;
import jp.co.obmelin.game.selection.util.LogUtility;

/**
 * @brief ゲーム紹介ウォールのアクティビティクラス
 */
public class GameSelectionWebViewActivity extends GameSelectionBaseActivity {

    private Context mContext;
    private WebView wallwebView;
    private String mErrorHtml;

    private UiCallBack callBack;
    private WebView loadingWebView;
    private String loadUrl;
    
    /**
     * UIID空問題対応
     */
    public class NotIdInformationAsync extends AsyncTask<Uri, Void, String> {
        /**
         * Asks the provider up to 11 times (idx 0 through 10), sleeping about one second after
         * each null result, and stops at the first non-null HTML, which it loads into the wall
         * view on the UI thread. An interrupt just skips that wait. It returns null when every
         * attempt fails, and the wall view is left as it was.
         */
        @Override
        protected String doInBackground(Uri... params) {
            for(int idx = 0; idx <= 10; idx++){
                mErrorHtml = getErrorHtmlfromContentProvider();
                if(mErrorHtml!= null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wallwebView.loadDataWithBaseURL("http://sdk-host.example/html/wall/loading_next_android.html", mErrorHtml, null, "utf-8", null);
                        }
                    });
                    break;
                }else{
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            return mErrorHtml;
        }
    }
    
    /**
     * ウォールのUrlをWebViewで開くAsyncTask
     */
    public class WallAsync extends AsyncTask<Uri, Void, Boolean> {
        /**
         * Builds the same query as createWallWebView off the UI thread, e.g.
         * mediaAppId=A&uiid=U&buttonName=N. It then loads the stored wall URL plus '?' and that
         * query into the wall view from the UI thread, and always returns null.
         */
        @Override
        protected Boolean doInBackground(Uri... params) {
            // パラメータ作成
            ArrayList<String> paramArrayList = new ArrayList<String>();
            paramArrayList.add("mediaAppId=" + getApplicaitonId(mContext));
            paramArrayList.add("uiid=" + getUIID(mContext));
            String trackingName = getIntent().getStringExtra("trackingName");
            String mImageUrl = getIntent().getStringExtra("mImageUrl");
            
            LogUtility.debug("trackingName  = " + trackingName);
            LogUtility.debug("mImageUrl  = " + mImageUrl);

            // Skips an extra that is absent or empty. "".equals(null) is false, so the null check
            // after it still decides the null case without throwing.
            if (!"".equals(trackingName) && trackingName != null) {
                paramArrayList.add("buttonName=" + Uri.encode(trackingName));
            }
            if (!"".equals(mImageUrl) && mImageUrl != null) {
                paramArrayList.add("buttonImageUrl=" + Uri.encode(mImageUrl));
            }

            // &で連結 ＋ 最後の&を削除
            StringBuilder urlParam = new StringBuilder();
            for (String parameter : paramArrayList) {
                urlParam.append(parameter + "&");
            }
            // There are always at least two parameters, so the builder is never empty and dropping
            // its last character removes only the trailing '&'.
            String result = urlParam.substring(0, urlParam.length() - 1);

            // 1. 取得
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
            String wallUrl = gameSelectionUtility.getWallUrlForPreference();

            // 2. セット
            final String url = wallUrl + "?" + result;
            LogUtility.debug("URL = " + url);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wallwebView.loadUrl(url);
                }
            });

            return null;
        }
    }
    
    /**
     * UIIDをWebView側にセットするAsyncTask
     */
    public class uiidAsyncTask extends AsyncTask<Uri, Void, String> {
        /**
         * Calls the page function setUiidFromAndroidSdk by loading a javascript: URL. The UIID is
         * quoted as a JS string, so a null UIID becomes the text null inside the quotes.
         */
        @Override
        protected String doInBackground(Uri... params) {
        	final String script = "javascript:setUiidFromAndroidSdk(\"" + getUIID(mContext) + "\");";
        	runOnUiThread(new Runnable() {
        	    @Override
        	    public void run() {
        	        wallwebView.loadUrl(script);
        	    }
        	});
            return null;
        }
    }

    Map<String, String> mTrackingInfo = new HashMap<String, String>();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wall view must be built first: its GameSelectionScheme constructor sets mContext,
        // which the provider helpers need in createLodingWebView and on the error-HTML path.
        createWallWebView();
        createLodingWebView();
        
        // Both callback methods hand their work to the main looper, because the bridge methods
        // that call them run off the UI thread and views may only be changed on the main thread.
        callBack = new UiCallBack() {
            @Override
            public void onLoadingWebView(final int durationTime) {
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable(){
                    public void run(){
                        handler.post(new Runnable(){
                            public void run(){
                                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                                // Animation.setDuration throws on a negative value, so a page
                                // value such as -5 falls back to a 1000 ms fade.
                                try {
                                    alpha.setDuration(durationTime);
                                }catch (Exception e){
                                    alpha.setDuration(1000);
                                }
                                try{
                                    loadingWebView.setAnimation(alpha);
                                    // The fade runs from fully opaque to transparent, and the
                                    // overlay is then removed from layout, uncovering the wall
                                    // view.
                                    loadingWebView.setVisibility(View.GONE);
                                } catch (Exception e){
                                }
                            }
                        });
                    }
                }).start();
            }
            
            @Override
            public void onReloadWebView(final int durationTime) {
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable(){
                    public void run(){
                        handler.post(new Runnable(){
                            public void run(){
                                // A duration of 0 skips the fade-in and just shows the overlay
                                // again.
                                if(durationTime != 0){
                                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                                    try {
                                        alpha.setDuration(durationTime);
                                    }catch (Exception e){
                                        alpha.setDuration(1000);
                                    }
                                    try{
                                        loadingWebView.setAnimation(alpha);
                                    } catch (Exception e){}
                                }
                                try{
                                    // Reloads the URL kept from createWallWebView; if loading it
                                    // throws, the current page is reloaded instead. The overlay
                                    // becomes visible either way unless reload also throws.
                                    try{
                                        wallwebView.loadUrl(loadUrl);

                                    }catch (Exception e){
                                        wallwebView.reload();
                                    }
                                    loadingWebView.setVisibility(View.VISIBLE);
                                } catch (Exception e){}
                            }
                        });
                    }
                }).start();
            }
        };
        // Views added later draw on top, so the loading overlay, added second, covers the wall
        // until it is hidden.
        this.addContentView(wallwebView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.addContentView(loadingWebView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    }

    /**
     * ウォール WebViewの生成
     */
    private void createWallWebView() {
        wallwebView = new WebView(this);
        wallwebView.setWebChromeClient(new WebChromeClient());
        wallwebView.getSettings().setDomStorageEnabled(true);
        wallwebView.getSettings().setBuiltInZoomControls(false);
        wallwebView.getSettings().setLoadWithOverviewMode(true);
        wallwebView.getSettings().setUseWideViewPort(true);
        wallwebView.setVerticalScrollbarOverlay(true);
        // Exposes the bridge to page scripts as the global object GameSelection; creating it also
        // sets mContext.
        wallwebView.addJavascriptInterface(new GameSelectionScheme(this), "GameSelection");
        wallwebView.getSettings().setJavaScriptEnabled(true);

        wallwebView.setWebViewClient(new WebViewClient() {
            // Returns true for every URL, so the wall view never navigates by itself. Mailto links
            // go to a send intent, URLs containing twitter or facebook go to a view intent, and
            // all others are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Intent intent = null;
                if (url.substring(0, 7).equals("mailto:")) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                } else if (url.contains("twitter") || url.contains("facebook")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                if (intent != null) {
                    startActivity(intent);
                    return true;
                } else {
                    return true;
                }

            }

            /**
             * ネットワークエラー時
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                // On a load error the wall shows provider error HTML under the error page's base
                // URL, so relative links resolve against that host.
                final String errorHtml = getErrorHtmlfromContentProvider();
                wallwebView.loadDataWithBaseURL("https://sdk-host.example/html/error/wall_error01_and.html", errorHtml, null, "utf-8", null);
            }
        });

        // アプリID、UIIDが取得できない場合
        if ((getUIID(this) == null) || (getApplicaitonId(this) == null)) {
            NotIdInformationAsync non = new NotIdInformationAsync();
            non.execute();
        } else {
            // パラメータ作成
            ArrayList<String> paramArrayList = new ArrayList<String>();
            paramArrayList.add("mediaAppId=" + getApplicaitonId(this));
            paramArrayList.add("uiid=" + getUIID(this));
            String trackingName = getIntent().getStringExtra("trackingName");
            String mImageUrl = getIntent().getStringExtra("mImageUrl");
            
            LogUtility.debug("trackingName = " + trackingName);
            LogUtility.debug("mImageUrl = " + mImageUrl);

            if (!"".equals(trackingName) && trackingName != null) {
                paramArrayList.add("buttonName=" + Uri.encode(trackingName));
            }
            if (!"".equals(mImageUrl) && mImageUrl != null) {
                paramArrayList.add("buttonImageUrl=" + Uri.encode(mImageUrl));
            }

            // &で連結 ＋ 最後の&を削除
            StringBuilder urlParam = new StringBuilder();
            for (String parameter : paramArrayList) {
                urlParam.append(parameter + "&");
            }
            String result = urlParam.substring(0, urlParam.length() - 1);

            // 1. 取得
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(this);
            String wallUrl = gameSelectionUtility.getWallUrlForPreference();
            String connectStr = "";
            if (wallUrl.indexOf("?") == -1) {
                connectStr = "?";
            } else {
                connectStr = "&";
            }
            // 2. セット
            loadUrl = wallUrl + connectStr + result;
            wallwebView.loadUrl(loadUrl);
        }
    }

    /**
     * ローディング WebViewの生成
     */
    private void createLodingWebView() {
        loadingWebView = new WebView(this);
        loadingWebView.setWebChromeClient(new WebChromeClient());
        // JavaScriptからAndroid側のメソッド実行用のscheme
        loadingWebView.addJavascriptInterface(new GameSelectionLoadingScheme(this), "GameSelectionLoading");
        loadingWebView.getSettings().setJavaScriptEnabled(true);
        loadingWebView.getSettings().setDomStorageEnabled(true);
        // The transparent background lets the wall view show through wherever the loading page
        // draws nothing.
        loadingWebView.setBackgroundColor(Color.TRANSPARENT);
        loadingWebView.getSettings().setBuiltInZoomControls(true);
        loadingWebView.getSettings().setLoadWithOverviewMode(true);
        loadingWebView.getSettings().setUseWideViewPort(true);
        loadingWebView.setVerticalScrollbarOverlay(true);
        loadingWebView.setWebViewClient(new WebViewClient() {
            // Unlike the wall view, URLs that launch no intent return false here and load in this
            // view. After launching an intent, the overlay reloads its current page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Intent intent = null;
                if (url.substring(0, 7).equals("mailto:")) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                } else if (url.contains("twitter") || url.contains("facebook")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                if (intent != null) {
                    startActivity(intent);
                    webView.reload();
                    return true;
                }
                return false;
            }
        });

        // This may be null if the provider read throws; mContext is already set here by the wall
        // bridge.
        String loadingHtmlFromContentProvider = getLoadingHtmlFromContentProvider();
        loadingWebView.loadDataWithBaseURL("http://sdk-host.example/html/wall/loading_next_android.html", loadingHtmlFromContentProvider, null, "utf-8", null);
    }

    /********
     * JS→AndroidSDKScheme
     */
    public class GameSelectionScheme {

        /**
         * Both bridge constructors write the activity-wide mContext, so the last one built decides
         * which context the provider helpers use. In onCreate both receive this activity.
         */
        public GameSelectionScheme(Context context) {
            mContext = context;
        }

        /**
         * Bridge methods are called on a background thread owned by the WebView, not on the UI
         * thread. The ones below that touch a WebView switch to it with runOnUiThread.
         */
        @JavascriptInterface
        public void redirectCallFromJS(String url) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
            LogUtility.debug("redirectCallFromJS#url = " + url);
        }

        @JavascriptInterface
        public void externalBrowserCallFromJS(String url) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
        
        @JavascriptInterface
        public void installCallFromJS(String url) {
            // Passes the package name that the utility parses from the URL on to goToMarket.
            GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(mContext);
            String pkg = gameSelectionUtility.getPkg(url);
            gameSelectionUtility.goToMarket(mContext, pkg);
        }

        @JavascriptInterface
        public void updateCallFromJS() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replaces the wall page with provider loading HTML under the loading page's
                    // base URL.
                    String mLoadLoadingHTML = getLoadingHtmlFromContentProvider();
                    wallwebView.loadDataWithBaseURL("http://sdk-host.example/html/wall/loading_next_android.html", mLoadLoadingHTML, null, "utf-8", null);
                }
            });
        }

        @JavascriptInterface
        public void closeCallFromJS() {
            finish();
        }

        @JavascriptInterface
        public void closeLoadingWebViewFromJS(int durationTime) {
            // The callback posts the fade-out to the main looper, so calling it from this
            // background thread is allowed.
            callBack.onLoadingWebView(durationTime);
        }

        @JavascriptInterface
        public void errorViewCallFromJS() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String mErrorHtml = getErrorHtmlfromContentProvider();
                    wallwebView.loadDataWithBaseURL("https://sdk-host.example/html/error/wall_error01_and.html", mErrorHtml, null, "utf-8", null);

                }
            });
        }

        @JavascriptInterface
        public void log(String log) {
            Date date = new Date();
            // SimpleDateFormat is not thread-safe, so a fresh one per call avoids sharing it
            // between bridge calls.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss.SSS");
            String format = df.format(date);
            LogUtility.debug("[★★Performance★★] Time -> " + format + " Log ->" + log);
        }

        @JavascriptInterface
        public void reloadWebViewFromJS(int durationTime) {
            // Restarts by starting a new instance of this activity and finishing this one, so both
            // WebViews and the wall URL are rebuilt from scratch.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // リロード処理
                    Intent intent = new Intent(mContext, GameSelectionWebViewActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
    
    /********
     * JS→GameSelectionLoadingScheme
     */
    public class GameSelectionLoadingScheme {

        /**
         * Exposed to the loading page as GameSelectionLoading; closing from there finishes the
         * whole activity, not just the overlay.
         */
        public GameSelectionLoadingScheme(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void closeCallFromJS() {
            finish();
        }
    }

    /**
     * アプリIDの取得
     * @param context
     * @return applicaitonId
     */
    private String getApplicaitonId(Context context) {
        // Reads the app ID that the utility keeps in preferences; a null result sends
        // createWallWebView to the polling path.
        GameSelectionUtility gameSelectionUtility = new GameSelectionUtility(context);
        return gameSelectionUtility.getApplicationIdForPreference();
    }

    /**
     * ContentProviderからUIIDを取得する
     * @param context
     * @return UIID
     */
    private String getUIID(Context context) {
        // Any exception from the provider is logged and turned into null, which callers treat as a
        // missing UIID.
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        String loadUiid = null;
        try {
            loadUiid = contentProviderWrapper.loadUiid(context);
        } catch (Exception e) {
            LogUtility.debug(e.toString());
        }
        return loadUiid;
    }

    private String getErrorHtmlfromContentProvider() {
        // Swallows provider exceptions and returns null. It uses mContext, so it must not run
        // before a bridge object is built.
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        String errorHtml = null;
        try {
            errorHtml = contentProviderWrapper.loadErrorHTML(mContext);
        } catch (Exception e) {
        }
        return errorHtml;
    }

    private String getLoadingHtmlFromContentProvider() {
        // Follows the same pattern as the error HTML: it returns null on any provider exception
        // and depends on mContext already being set.
        ContentProviderWrapper contentProviderWrapper = new ContentProviderWrapper();
        String loadLoadingHTML = null;
        try {
            loadLoadingHTML = contentProviderWrapper.loadLoadingHTML(mContext);
        } catch (Exception e) {
        }
        return loadLoadingHTML;
    }

}
