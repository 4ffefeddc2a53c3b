/*
 * Shows a web page in an H5Fragment beneath a title bar with back and share buttons and an
 * optional site logo. onCreate reads "title", "thumbnail" and "load_url" from the intent extras,
 * reuses a restored fragment or adds a new one, and starts getConfig. getConfig fetches the app
 * config off the main thread and shows the logo only when the config enables it. The share button
 * packs the fragment's URL with the title and thumbnail into a link share, and a completed share
 * calls back into the fragment. Subscriptions collect in disposables and are cleared in onDestroy.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.devkit.ServerConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_discover.web.BaseH5Fragment;
import com.pelnelix.ventures.tm_discover.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_discover.web.H5Fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class CommonH5Activity extends TMActivity {
    /**
     * Taken from the extras and used as both the title and the description of the shared link. It
     * stays null when the activity starts without extras.
     */
    private String title ;
    private String thumbnail ;
    /**
     * Also null without extras, and share() then answers with a "not allowed" toast instead of
     * sharing.
     */
    private BaseH5Fragment h5Fragment ;

    /**
     * Collects the config subscription so onDestroy can dispose it before a late result reaches
     * the views of a destroyed activity.
     */
    private Disposables disposables = new Disposables();
    private ImageView imageTitleLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_discover_activity_common_h5);

        TextView discover_tv_back = findViewById(R.id.discover_tv_back);
        ImageView imageShare = findViewById(R.id.image_share);


        CommonUtils.setDrawableLeftColor(discover_tv_back);
        CommonUtils.setImageColor(imageShare);

        CommonUtils.initTitleBar(this, findViewById(R.id.dc_base_header_rl));

        findViewById(R.id.discover_tv_back).setOnClickListener(v -> {
            onBackPressed();
        });

        imageShare.setOnClickListener(v -> {
            share();
        });
        imageTitleLogo = findViewById(R.id.image_title_logo);
        // The logo request starts before the extras are read, so it runs even when no page is
        // loaded.
        getConfig();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title") ;
            thumbnail = bundle.getString("thumbnail") ;

            FragmentManager fragmentManager = getSupportFragmentManager();


            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Bundle tmBundle = new Bundle();
            tmBundle.putString("load_url", bundle.getString("load_url"));

            // After recreation the restored fragment is found here and reused instead of adding a
            // duplicate. The cast expects that container to hold a BaseH5Fragment.
            h5Fragment = (BaseH5Fragment) fragmentManager.findFragmentById(R.id.common_content_ll);
            if (h5Fragment == null) {
                h5Fragment = H5Fragment.newInstance(tmBundle);
                transaction.add(R.id.common_content_ll, h5Fragment);
            }
            transaction.commit();
        }
    }

    private void getConfig(){
        // This is the devkit ServerConfig, not the module's class of the same name. Subscribing on
        // io and observing on the main thread lets the callback set imageTitleLogo directly.
        Disposable disposable = ServerConfig.getAppConfig().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfigTResult -> {
                    if (appConfigTResult !=null && appConfigTResult.config!=null){
                        // The logo shows only when a URL is present and detailShowLogo is true. A
                        // null result, a missing config or an error (which is only printed) leaves
                        // the visibility as the layout set it.
                        if (!TextUtils.isEmpty(appConfigTResult.config.siteHomeLogo) && appConfigTResult.config.detailShowLogo){
                            Glide.with(this).load(appConfigTResult.config.siteHomeLogo).into(imageTitleLogo);
                            imageTitleLogo.setVisibility(View.VISIBLE);
                        }else {
                            imageTitleLogo.setVisibility(View.GONE);
                        }
                    }
                },Throwable::printStackTrace);
        disposables.add(disposable);
    }


    @Override
    public void onBackPressed() {
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    private void share() {
        if (h5Fragment == null) {
            Toast.makeText(this, "\u4e0d\u5141\u8bb8\u5206\u4eab", Toast.LENGTH_SHORT).show();
        } else {
            // Shares whatever URL the fragment reports at click time, paired with the title from
            // the extras.
            String url = h5Fragment.getLoadUrl();
            String title=this.title;
            TMLinkShare tmLinkShare = new TMLinkShare();
            tmLinkShare.setDescription(title);
            tmLinkShare.setTitle(title);
            tmLinkShare.setUrl(url);
            tmLinkShare.setThumb(thumbnail);
            TMShareUtil.getInstance(this).shareLink(tmLinkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Toast.makeText(CommonH5Activity.this, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();
                    // The field is checked again because this listener fires later, once the share
                    // flow completes.
                    if (h5Fragment != null) {
                        h5Fragment.handleShareCallback();
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing before super.onDestroy disposes the config request so its result never loads
        // into the destroyed activity.
        disposables.clear();
        super.onDestroy();
    }
}
