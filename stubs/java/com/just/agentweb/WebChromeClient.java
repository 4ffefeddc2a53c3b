// Stand-in for AgentWeb (com.just.agentweb): the chrome client callers may extend. The
// page's load progress drives the agent's progress line when callers call super.
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    ProgressLine mIndicator;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mIndicator != null) {
            mIndicator.setProgress(newProgress);
        }
    }
}
