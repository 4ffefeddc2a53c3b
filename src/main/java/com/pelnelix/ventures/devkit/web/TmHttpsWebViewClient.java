package com.pelnelix.ventures.devkit.web;

import android.webkit.WebViewClient;

/**
 * 各模块网页共用的 WebViewClient 基类；页面在 WebView 内打开，证书错误按系统默认拒绝
 */
public class TmHttpsWebViewClient extends WebViewClient {
}
