/*
 * Shows a WebView that opens the "url" intent extra, covers it with a status panel while a page
 * loads or when there is no network, and handles back navigation through the WebView's history.
 * onCreate resolves startUrl, setView sets up the settings and callbacks, and loadData starts the
 * first load. The WebViewClient and WebChromeClient callbacks decide whether to show the panel
 * through the shared loadFail flag. Windows opened by page script get a temporary WebView, and its
 * first navigation is loaded in the main view instead. Script on pages whose host matches SITE_URL
 * can call jsInterface.syncookie to get NetWork's cookie map as a JSON array.
 */
package com.galdevex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.bean.DataInfo;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.ManagerActivity;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.NetWork;

import java.util.Iterator;
import java.util.Map;

public class CUWebView extends BaseActivity {
    private WebView wView;
    private WebView tempWebView;
    private ImageButton backBtn;
    private Button sureBtn;
    private TextView titleTxt;
    private DataInfo data;
    private LinearLayout webload;
    private TextView loadtext;
    /**
     * Base used to turn relative start URLs into absolute ones and to match hosts in isSiteUrl;
     * the JVM system property galdevex.host overrides the default.
     */
    private static final String SITE_URL = System.getProperty("galdevex.host", "http://www.app-site.example");
    private String startUrl = SITE_URL;
    private String lastDomain = startUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while syncookie reads it on the
     * WebView's JavaScript bridge thread.
     */
    private volatile String pageUrl = "";
    private String sendDomain = "";
    private String sendUrl = "";
    private long sendID = 0;
    private String failDescription = "";
    /**
     * Set when a navigation starts without a network connection; checkAndExec() reads it to choose
     * between the error panel and the page, then clears it.
     */
    private boolean loadFail = false;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so the
     * dialog and message code runs there; state 0 shows data's message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (loading != null) {
                loading.dismiss();
            }
            if (msg.what == 0) {
                showText(data.getMessage(), false);
            }
        }
    };
    /**
     * Lowercased URL that onProgressChanged last passed to ChengUrl, so each URL is handled once;
     * onKeyUp also compares it with startUrl.
     */
    private String progressUrl = "";
    private String lastUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu_webview_layout);
        startUrl = getIntent().getStringExtra("url");
        if (!StringUnit.isNullOrEmpty(startUrl)) {
            // A relative extra such as "/news" becomes SITE_URL + "/news"; a value that already
            // starts with "http" is kept as is.
            if (!startUrl.startsWith("http") && startUrl.startsWith("/")) {
                startUrl = SITE_URL + startUrl;
            }
            lastDomain = startUrl;
        }
        setView();
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                if (wView != null && wView.canGoBack()) {
                    wView.goBack();
                } else {
                    this.finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends data's state as the message code, so the dialog and message handling run on the
     * handler's thread.
     */
    @Override
    public void run() {
        handler.sendEmptyMessage(data.getState());
    }

    private void openComplete() {
        webload.setVisibility(View.GONE);
        wView.setVisibility(View.VISIBLE);
    }

    private void openExec(String text) {
        loadtext.setText(text);
        webload.setVisibility(View.VISIBLE);
    }

    private void openExec() {
        openExec("正在加载中..");
    }

    /**
     * Shows the panel with the given text after a failed navigation; otherwise hides the panel and
     * shows the page.
     */
    private void checkAndExec(String text) {
        if (loadFail) {
            openExec(text);
        } else {
            openComplete();
        }
    }

    /**
     * Clears loadFail after the check, so the error panel is shown by one callback only and the
     * next progress or finish callback reveals the page.
     */
    private void checkAndExec() {
        checkAndExec("网络连接出现错误!");
        loadFail = false;
    }

    @SuppressLint("JavascriptInterface")
    private void setView() {
        backBtn = (ImageButton) findViewById(R.id.top_layout_back);
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        titleTxt.setText("便民服务");
        wView = (WebView) findViewById(R.id.webview);
        webload = (LinearLayout) findViewById(R.id.webload);
        loadtext = (TextView) findViewById(R.id.loadtext);
        // Tapping the status panel retries the whole load from startUrl.
        webload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });


        WebSettings webSettings = wView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Window opening and multiple windows are both needed for window.open calls to reach
        // onCreateWindow below.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许打开新窗体
        webSettings.setSupportMultipleWindows(true);//允许多窗口
        String userAgent = webSettings.getUserAgentString();
        // Appends a token to the default user agent, so every request from this view carries it.
        webSettings.setUserAgentString(userAgent + ";cunion heli");
        wView.requestFocusFromTouch();
        wView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes JsToJava to page script as the global object jsInterface.
        wView.addJavascriptInterface(new JsToJava(), "jsInterface");
        wView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isok = true;
                loadFail = false;
                if (NetWork.haveNetworkConnection(getApplicationContext())) {
                    if (url.toLowerCase().startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        isok = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    loadFail = true;
                    openExec("网络连接未打开！");
                    isok = false;
                }
                return isok;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Null is stored as "" so isSiteUrl gets a string when syncookie runs.
                pageUrl = url == null ? "" : url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Either reveals the loaded page or shows the network error text if this
                // navigation was flagged as failed.
                checkAndExec();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failDescription = description;
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogFile.logPrint("onPageFinished--->:网页加载完成" + description);
            }

        });
        wView.setWebChromeClient(new WebChromeClient() {

            // Destroys any earlier temporary view, then creates a new one as a child of the
            // requesting view. It is handed over through the WebViewTransport in resultMsg, and
            // sending resultMsg completes the window creation. Returning true reports that a
            // window was made. The temporary view's first navigation is passed to viewIframe,
            // which loads that URL in the main view.
            @Override
            public boolean onCreateWindow(WebView view,
                                          boolean dialog, boolean userGesture, Message resultMsg) {
                if (tempWebView != null) {
                    try {
                        tempWebView.destroy();
                    } catch (Exception ex) {
                        LogFile.logPrint("后台no kills");
                    }
                }
                try {
                    tempWebView = new WebView(CUWebView.this);
                    tempWebView.getSettings().setJavaScriptEnabled(true);
                    // Reuses this chrome client, so a window opened from inside the temporary view
                    // goes through this same method.
                    tempWebView.setWebChromeClient(this);
                    view.addView(tempWebView);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(tempWebView);
                    resultMsg.sendToTarget();
                    tempWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            loadFail = false;
                            viewIframe(url);
                            return false;
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Removes CR and LF so a multi-line page title fits the one-line title bar.
                titleTxt.setText(title.replace("\r", "").replace("\n", ""));
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 65 percent or more the page is revealed early, and ChengUrl runs only when
                // the view's lowercased URL differs from progressUrl. Below 65 the progress is
                // only logged. For example, 30 is logged, 70 on a new URL runs ChengUrl, and the
                // later 100 on the same URL skips it.
                if (newProgress >= 100) {
                    checkAndExec();
                    LogFile.logPrint("onProgress--->:网页加载完成" + newProgress);
                    String url = view.getUrl() == null ? "" : view.getUrl().toLowerCase();
                    if (!url.equals(progressUrl)) {
                        progressUrl = url;
                        LogFile.logPrint("onProgress--->:进入分析" + newProgress);
                        ChengUrl(url);
                    }
                } else if (newProgress >= 65) {
                    checkAndExec();

                    String url = view.getUrl() == null ? "" : view.getUrl().toLowerCase();
                    if (!url.equals(progressUrl)) {
                        progressUrl = url;
                        LogFile.logPrint("onProgress--->:进入分析" + newProgress);
                        ChengUrl(url);
                    } else {
                        LogFile.logPrint("onProgress--->:已分析:" + newProgress);
                    }

                } else {
                    LogFile.logPrint("onProgress--->:加载中:" + newProgress);
                }
            }

        });

    }

    /**
     * Detaches the temporary view, loads its requested URL in the main view, then stops, empties
     * and destroys the temporary view and nulls the field; errors during teardown are only logged.
     */
    private void viewIframe(String url) {
        LogFile.logPrint("onCreateWindow--->:点开新链接:" + url);
        wView.removeView(tempWebView);
        wView.loadUrl(url);
        if (tempWebView != null) {
            try {
                tempWebView.stopLoading();
                tempWebView.removeAllViews();
                tempWebView.destroy();
                tempWebView = null;
            } catch (Exception ex) {
                LogFile.logPrint("后台no kills");
            }
        }
    }

    /**
     * Resets loadFail before loading, so the first progress callback reveals the page; with no
     * network only the panel text is shown.
     */
    private void loadData() {
        if (NetWork.haveNetworkConnection(getApplicationContext())) {
            loadFail = false;
            ChengUrl(startUrl);
            wView.loadUrl(startUrl);
        } else {
            openExec("网络连接未打开！");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Removes every child view and destroys any temporary view before checking the item. Clear
     * cache also removes disk files (argument true) and reloads startUrl. If that throws, a plain
     * reload is tried, and if that fails too the app exits. Other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isok = true;
        int item_id = item.getItemId();
        wView.removeAllViews();
        if (tempWebView != null) {
            tempWebView.destroy();
        }
        switch (item_id) {
            case R.id.removehistory:
                try {
                    wView.clearCache(true);
                    wView.loadUrl(startUrl);
                    Toast.makeText(this, "缓存已清空", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        wView.loadUrl(startUrl);
                    } catch (Exception ex2) {
                        ManagerActivity.getAppManager().AppExit(this);
                        System.exit(0);
                    }
                }
                break;
            default:
                isok = false;
                break;
        }
        return isok;

    }

    private void throwException() {
        throw new NullPointerException();
    }

    @Deprecated
    private int addCount(String lurl) {

        LogFile.logPrint("send server--->:" + sendDomain);
        LogFile.logPrint("send server--->_lastUrl:" + lurl);

        new RequestThread(lurl).start();
        return 1;
    }

    /**
     * Builds a JSON array from NetWork.CookieContiner; a map {a=1, b=2} becomes
     * [{"name":"a","value":"1"},{"name":"b","value":"2"}]. The substring drops the trailing comma.
     * A null or empty map returns "".
     */
    @Deprecated
    public static String synCookies(Context context) {

        String jscookies = "";
        if (NetWork.CookieContiner != null && NetWork.CookieContiner.size() > 0) {

            for (Iterator<Map.Entry<String, String>> it = NetWork.CookieContiner.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey().toString();
                String val = entry.getValue().toString();
                LogFile.logPrint("cookies--->:" + key + "=" + val);
                jscookies += String.format("{\"name\":\"%s\",\"value\":\"%s\"},", key, val);
            }
            jscookies = "[" + jscookies.substring(0, jscookies.length() - 1) + "]";
            LogFile.logPrint("cookies--->:同步成功");

        }
        return jscookies;
    }

    @Deprecated
    private void ChengUrl(String url) {
    }

    /**
     * True only when the URL has a host equal to SITE_URL's host, ignoring case; null, empty or
     * host-less URLs give false.
     */
    private static boolean isSiteUrl(String url) {
        if (StringUnit.isNullOrEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(SITE_URL).getHost());
    }

    /**
     * When back is released and the last handled URL matches startUrl (ignoring case), history is
     * cleared and the activity finishes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            lastUrl = progressUrl;
            if (lastUrl.equalsIgnoreCase(startUrl)) {
                wView.clearHistory();
                finish();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back moves through the WebView history and consumes the key; with no history the activity
     * finishes and the key still goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (wView.canGoBack()) {
                wView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注册为页面脚本可调用的 jsInterface 对象
     */
    private class JsToJava {

        /**
         * Runs on the bridge thread, not the UI thread. It returns "" unless the page currently
         * loading or shown has the site host, so only pages with that host receive the cookie
         * JSON.
         */
        @JavascriptInterface
        public String syncookie() {
            LogFile.logPrint("JsToJava--->:syncookie");

            if (!isSiteUrl(pageUrl)) {
                return "";
            }
            String json = synCookies(CUWebView.this);
            LogFile.logPrint("JsToJava--->:" + json);

            return json;
        }
    }

    /**
     * Goes back in page history first. With no history, a task-root activity finishes itself;
     * otherwise the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        LogFile.logPrint("onBackPressed " + Thread.currentThread().getId());
        if (wView.canGoBack()) {
            wView.goBack();
        } else if (isTaskRoot()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Deprecated
    private class RequestThread extends Thread {
        String url;

        public RequestThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            LogFile.logPrint("ALogin-Run-Handler--->getId:" + Thread.currentThread().getId());
            LogFile.logPrint("ALogin-Run-Handler--->_lastUrl:" + url);
        }
    }
}
