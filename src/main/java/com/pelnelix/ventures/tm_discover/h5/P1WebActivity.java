/*
 * Hosts one H5Fragment web page under a themed title bar. On a fresh start, onCreate styles the
 * header, sets the title from getWebTitle and adds a fragment that loads getH5Url with the server
 * host appended as a query parameter. Back presses go to FragmentBackHelper first, and the
 * activity closes only when the helper reports them unhandled.
 */
package com.pelnelix.ventures.tm_discover.h5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_discover.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_discover.web.H5Fragment;

public class P1WebActivity extends TMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_discover_activity_common_h5);

        TextView discover_tv_back = findViewById(R.id.discover_tv_back);
        TextView dc_title_tv = findViewById(R.id.dc_title_tv);

        CommonUtils.setDrawableLeftColor(discover_tv_back);
        CommonUtils.setTitleColor(dc_title_tv);

        CommonUtils.initTitleBar(this, findViewById(R.id.dc_base_header_rl));

        discover_tv_back.setOnClickListener(v -> {
            onBackPressed();
        });

        ((TextView)findViewById(R.id.dc_title_tv)).setText(getWebTitle());


        FragmentManager fragmentManager = getSupportFragmentManager();


        // On recreation the fragment manager restores the fragment added before, so returning here
        // keeps a second copy from being stacked on top.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 组装URL
        String host;
        if (TMServerConfig.BASE_URL.contains("https")) {
            host = TMServerConfig.BASE_URL.replace("https://", "");
        } else {
            host = TMServerConfig.BASE_URL.replace("http://", "");
        }
        // The host is appended without encoding, which gives, for example, p1.html?host=api.host/.
        String url = getH5Url() + "?host=" + host;

        Bundle tmBundle = new Bundle();
        tmBundle.putString("load_url", url);
        Fragment h5Fragment = H5Fragment.newInstance(tmBundle);

        transaction.add(R.id.common_content_ll, h5Fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    /**
     * 获取网页title
     *
     * @return 标题
     */
    protected String getWebTitle() {
        // Both this method and getH5Url are protected so that subclasses can supply another title
        // and page. The default title is empty.
        return "";
    }

    /**
     * 获取网页链接
     *
     * @return 链接地址
     */
    protected String getH5Url() {
        return "http://saas.platform.example/application/fcpublic/web/p1.html";
    }

}
