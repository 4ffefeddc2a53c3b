package com.example.pengpai;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A politics page: shows getLoadUrl() in a web view. The page calls the app through
 * window.android.postMessage with the fcName calls of Function, and hears of the user's login and
 * logout through Function's native callbacks; both only while the page shown stands on the host of
 * the page it opened.
 */
public abstract class AskPoliticsBaseFragment extends BaseFragment implements TMLoginManager.OnLoginListener {
    protected WebView mWebView;
    /** The address the page was opened with, and the page it shows now. */
    private String startUrl;
    private volatile String currentPageUrl;

    abstract String getLoadUrl();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                currentPageUrl = url;
            }
        });
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String answerData) {
                if (getActivity() != null && isOnStartHost()) {
                    new Function(getActivity(), AskPoliticsBaseFragment.this).excute(answerData, mWebView);
                }
            }
        }, "android");
        startUrl = getLoadUrl();
        currentPageUrl = startUrl;
        mWebView.loadUrl(startUrl);
        TMLoginManager.registerLoginChangeListener(this);
        return mWebView;
    }

    private boolean isOnStartHost() {
        return TMWebFragment.isLoadUrlHost(startUrl, currentPageUrl);
    }

    @Override
    public boolean onBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onLogin() {
        if (isOnStartHost()) {
            Function.nativeLoginCallback(mWebView);
        }
    }

    @Override
    public void onLogout() {
        Function.nativeLogoutCallback(mWebView);
    }

    @Override
    public void onDestroyView() {
        TMLoginManager.unregisterLoginChangeListener(this);
        mWebView.destroy();
        super.onDestroyView();
    }
}
