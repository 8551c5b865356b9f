package in.fenvaren.phone.page.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import common.util.log.Logger;

import in.fenvaren.phone.R;

/**
 * Base of the app's web pages (events centre, articles): a WebView over an ad container. The
 * fragment itself is the page's JavaScript interface ("InNews"), the page's links go to
 * doShouldOverrideUrlLoading, and messages sent to mHandler arrive in doHandleMessage on the main
 * thread. The URL comes from the argument "content_url" or from setWebUrl.
 */
public abstract class WebViewFragment extends Fragment {
    /** Name under which the page reaches the fragment's @JavascriptInterface methods. */
    public static final String JS_INTERFACE_NAME = "InNews";
    /** Message: load the current URL. */
    static final int MSG_LOAD_PAGE = 2000;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            doHandleMessage(msg.what, msg.obj);
        }
    };
    protected WebView mWebView;
    protected ViewGroup mAdContainer;
    private String webUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            webUrl = getArguments().getString("content_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        initWebView(view);
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void initWebView(View view) {
        mWebView = view.findViewById(R.id.web_view);
        mAdContainer = view.findViewById(R.id.web_ad_container);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return doShouldOverrideUrlLoading(view, url);
            }
        });
        loadWebPage();
    }

    /** A link of the page; true when the app handled it, false to load it in the WebView. */
    public boolean doShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    void doHandleMessage(int what, Object obj) {
        if (what == MSG_LOAD_PAGE) {
            loadWebPage();
        }
    }

    public void setWebUrl(String url) {
        webUrl = url;
    }

    /** Loads the current URL again (on the main thread, so the page's own calls may use it). */
    public void reloadWebPage() {
        mHandler.removeMessages(MSG_LOAD_PAGE);
        mHandler.sendEmptyMessage(MSG_LOAD_PAGE);
    }

    private void loadWebPage() {
        Logger.info("loadWebPage, url:" + webUrl);
        if (mWebView != null && !TextUtils.isEmpty(webUrl)) {
            mWebView.loadUrl(webUrl);
        }
    }

    /** Goes back in the page's history; false when there is none. */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -100: a page opened from this one changed the user's coins (setUserCoinUpdate,
        // refreshupperlayer://), so this page shows them again.
        if (resultCode == -100) {
            reloadWebPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeMessages(MSG_LOAD_PAGE);
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(JS_INTERFACE_NAME);
            mWebView.destroy();
            mWebView = null;
        }
        mAdContainer = null;
    }
}
