/*
 * Shows one web page in an AgentWeb view that fills the fragment, with the address taken from the
 * fragment's arguments. A back press steps back through the page's own history first, and sharing
 * reads the address currently shown. Create it through newInstance so that the address reaches
 * onViewCreated. The web view is torn down together with the fragment's view.
 */
package com.pelnelix.ventures.tm_discover.web;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.pelnelix.ventures.tm_discover.R;

/**
 * 电视、广播页面（application/tvradio/h5）：只显示网页，返回时先在网页内后退
 */
public class TVH5Fragment extends BaseH5Fragment {
    private static final String LOAD_URL = "load_url";
    private AgentWeb mAgentWeb;

    public static TVH5Fragment newInstance(String loadUrl) {
        TVH5Fragment fragment = new TVH5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(LOAD_URL, loadUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_discover_fragment_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments, loadUrl is null and is passed to go unchanged.
        String loadUrl = getArguments() == null ? null : getArguments().getString(LOAD_URL);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new LinearLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(loadUrl);
    }

    @Override
    public void onDestroyView() {
        // Destroys the web view before the fragment's view goes, so the page does not outlive it.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onKeyBack() {
        // True when the web view stepped back in its history; false leaves the back press to the
        // host.
        return mAgentWeb.back();
    }

    @Override
    public String getLoadUrl() {
        return mAgentWeb.getWebCreator().getWebView().getUrl();
    }

    @Override
    public void handleShareCallback() {
    }

    @Override
    public void onReStart() {
    }
}
