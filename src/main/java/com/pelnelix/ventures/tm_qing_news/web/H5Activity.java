/*
 * Shows a web page in a fragment beneath a title bar with back, share and star buttons. Callers
 * launch it through the three static helpers, which put the title, URL, description, thumbnail and
 * info id into extras, or with a JSON string that is parsed into a Star. onCreate chooses the URL
 * and flags, passes them to H5Fragment in a bundle, and opens detail tracking when the info id is
 * nonzero; onDestroy closes that tracking with the same UUID. updateJsInfo, the H5Callback method,
 * sets which buttons are shown and replaces the title, description and picture that share() later
 * sends.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;

import java.util.HashMap;

public class H5Activity extends TMActivity implements H5Callback {

    /**
     * Extra keys used by the start helpers; EXTERNAL and IS_RECOMMEND record which helper launched
     * the screen.
     */
    private static final String TITLE = "TITLE",
            LOAD_URL = "LOAD_URL",
            DESCRIPTION = "DESCRIPTION",
            THUMBNAIL = "THUMBNAIL",
            EXTERNAL = "EXTERNAL",
            IS_RECOMMEND = "is_recommend",
            INFO_ID = "info_id";
    /**
     * Set from the extras, then replaced by updateJsInfo once page info arrives; share() reads
     * both.
     */
    private String title;
    private String description;
    private boolean isExternal;

    private BaseH5Fragment h5Fragment;

    private ImageView imvShare, imvStar;

    /**
     * Stays 0 unless the external or recommend path reads INFO_ID; 0 turns off detail tracking in
     * onCreate and onDestroy.
     */
    private int mInfoId;
    private int themeColor;
    /**
     * One UUID per screen, so showDetail and disDetail report the same session.
     */
    private String mUUID;
    private String thumbnail;
    /**
     * Holds the page's share_pic, which share() uses as a thumbnail, not as a link.
     */
    private String shareUrl;

    /**
     * Sets neither flag, so onCreate does not make the share button visible and does not read the
     * info id passed here.
     */
    public static void startH5(Context c, String title, String url, String description, String thumbnail, int informationId) {
        Intent it = new Intent(c, H5Activity.class);
        Bundle b = new Bundle();
        b.putString(TITLE, title);
        b.putString(LOAD_URL, url);
        b.putString(DESCRIPTION, description);
        b.putString(THUMBNAIL, thumbnail);
        b.putInt(INFO_ID, informationId);
        it.putExtras(b);
        c.startActivity(it);
    }

    /**
     * The EXTERNAL flag also lets share() skip the fragment's canReprint check.
     */
    public static void startExternalH5(Context c, String title, String url, String description, String thumbnail, int informationId) {
        Intent it = new Intent(c, H5Activity.class);
        Bundle b = new Bundle();
        b.putString(TITLE, title);
        b.putString(LOAD_URL, url);
        b.putString(DESCRIPTION, description);
        b.putString(THUMBNAIL, thumbnail);
        b.putBoolean(EXTERNAL, true);
        b.putInt(INFO_ID, informationId);
        it.putExtras(b);
        c.startActivity(it);
    }

    public static void startRecommendH5(Context c, String title, String url, String description, String thumbnail, int informationId) {
        Intent it = new Intent(c, H5Activity.class);
        Bundle b = new Bundle();
        b.putString(TITLE, title);
        b.putString(LOAD_URL, url);
        b.putString(DESCRIPTION, description);
        b.putString(THUMBNAIL, thumbnail);
        b.putInt(INFO_ID, informationId);
        b.putBoolean(IS_RECOMMEND, true);
        it.putExtras(b);
        c.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_h5);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        imvStar = findViewById(R.id.star);
        ImageView iv_back = findViewById(R.id.iv_back);
        TextView tvBack = findViewById(R.id.back);
        ImageView imageTitleLogo = findViewById(R.id.image_title_logo);
        tvBack.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        imvShare = findViewById(R.id.share);
        imvShare.setOnClickListener(this);
        imvStar.setOnClickListener(this);
        CommonUtils.setTitleColor(tvBack);
        CommonUtils.setImageColor(iv_back);
        CommonUtils.setImageColor(imvShare);
        CommonUtils.setImageColor(imvStar);
        // The site logo is shown only when a config exists and asks for it; otherwise it takes no
        // space.
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if(config!=null && config.detailShowLogo) {
            Glide.with(this).load(config.siteHomeLogo).into(imageTitleLogo);
            imageTitleLogo.setVisibility(View.VISIBLE);
        } else {
            imageTitleLogo.setVisibility(View.GONE);
        }
        // Tint for the starred icon; Color.parseColor throws IllegalArgumentException on a string
        // it cannot parse.
        themeColor = Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this));

        String loadUrl;
        // JSON arguments take priority over the bundle extras; in that path title, description,
        // thumbnail and mInfoId stay unset and isRecommend stays false.
        String jsonParams = getIntent().getStringExtra("paramStr");
        if (TextUtils.isEmpty(jsonParams))
            jsonParams = getIntent().getStringExtra("multi_window_arguments");

        boolean isRecommend = false;
        if (!TextUtils.isEmpty(jsonParams)) {
            Star star = JsonUtils.fromJson(jsonParams, Star.class);
            // Without a usable URL it shows an error toast and finishes before any fragment is
            // added.
            if (star == null || TextUtils.isEmpty(star.h5url)) {
                ToastUtils.showToast(this, "参数错误");
                finish();
                return;
            } else {
                loadUrl = star.h5url;
                isExternal = star.extUrl == 1;
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            // No extras at all ends the screen the same way.
            if (bundle == null) {
                ToastUtils.showToast(this, "参数错误");
                finish();
                return;
            }

            title = bundle.getString(TITLE);
            loadUrl = bundle.getString(LOAD_URL);
            description = bundle.getString(DESCRIPTION);
            thumbnail = bundle.getString(THUMBNAIL);
            isExternal = bundle.getBoolean(EXTERNAL, false);
            isRecommend = bundle.getBoolean(IS_RECOMMEND, false);
            // Only the external and recommend launches show share at once and read the info id.
            if (isExternal || isRecommend) {
                imvShare.setVisibility(View.VISIBLE);
                mInfoId = bundle.getInt(INFO_ID, 0);
            }
        }

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        Bundle tmBundle = new Bundle();
        tmBundle.putString("load_url", loadUrl);
        tmBundle.putBoolean("EXTERNAL", isExternal);
        tmBundle.putBoolean("is_recommend", isRecommend);
        h5Fragment = H5Fragment.newInstance(tmBundle);

        // The transaction commits asynchronously, so the fragment is not attached yet when
        // onCreate returns.
        mFragmentTransaction.add(R.id.common_content_ll, h5Fragment, H5Fragment.class.getName());
        mFragmentTransaction.commit();

        if (mInfoId != 0) {
            mUUID = TrackUtils.createUUID();
            Track.showDetail(mInfoId, mUUID);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking and the base class see every click before it is dispatched here.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.back || id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.share) {
            share();
        } else if (id == R.id.star) {
            if (h5Fragment != null)
                h5Fragment.handleStar();
        }
    }

    @Override
    public void updateJsInfo(@Nullable JSInfo info) {
        // No info, or an info id of 0, hides the star and shows share; title and description keep
        // their earlier values.
        if (info == null || info.informationId == 0) {
            imvStar.setVisibility(View.GONE);

            // 外链 可以分享 跳转h5页可以分享
            imvShare.setVisibility(View.VISIBLE);
        } else {
            // A value of 0 hides the button; any other value shows it.
            if (info.isShowShare == 0)
                imvShare.setVisibility(View.GONE);
            else
                imvShare.setVisibility(View.VISIBLE);

            if (info.isShowStar == 0)
                imvStar.setVisibility(View.GONE);
            else
                imvStar.setVisibility(View.VISIBLE);

            // A nonzero starId means starred: yellow icon tinted with themeColor, otherwise the
            // white icon with the common tint. The filter is cleared first so the previous state's
            // tint does not remain.
            if (info.starId != 0) {
                imvStar.clearColorFilter();
                imvStar.setImageResource(R.mipmap.tm_qing_news_star_yellow);
                imvStar.setColorFilter(themeColor);
            } else {
                imvStar.clearColorFilter();
                imvStar.setImageResource(R.mipmap.tm_qing_news_star_white);
                CommonUtils.setImageColor(imvStar);
            }

            // Overwritten even with null, so later shares use the page's values.
            title = info.title;
            description = info.description;
            shareUrl = info.share_pic;
        }
    }

    @Override
    public void onBackPressed() {
        // FragmentBackHelper gets the first chance, for example to step back in web history; only
        // if it declines does the screen close.
        if (!FragmentBackHelper.handleBackPress(this))
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mInfoId != 0)
            Track.disDetail(mInfoId, mUUID);

        super.onDestroy();
    }

    private void share() {
        // External pages can always be shared; others only when the fragment reports canReprint.
        if (!isExternal && (h5Fragment == null || !h5Fragment.canReprint())) {
            ToastUtils.showToast(this, "不允许分享");
            return;
        }

        String desStr;
        if (TextUtils.isEmpty(description)) desStr = title;
        else desStr = description;

        String titleStr = title;

        TMLinkShare share = new TMLinkShare();
        share.setDescription(desStr);
        share.setTitle(titleStr);
        // The link comes from the fragment, not the launch URL.
        String url = h5Fragment.getShareLoadUrl();
        share.setUrl(url);

        // Thumbnail priority: config shareLogo, then share_pic, then the first entry of the comma
        // list. "a.jpg,b.jpg" gives "a.jpg", while "," splits to an empty array, which is why the
        // length is checked.
        String thum = null;
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        if(config!=null && !TextUtils.isEmpty(config.shareLogo)) {
            thum = config.shareLogo;
        } else {
            if (!TextUtils.isEmpty(shareUrl)) {
                thum = shareUrl;
            } else if (!TextUtils.isEmpty(thumbnail)) {
                String[] thumbnails = thumbnail.split(",");
                if (thumbnails.length >= 1)
                    thum = thumbnails[0];
            }
        }

        share.setThumb(thum);
        TMShareUtil.getInstance(this).shareLink(share, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "===分享成功==");
                
                // Only a completed share is reported back to the fragment; error and cancel do
                // nothing.
                if (h5Fragment != null)
                    h5Fragment.handleShareCallback();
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
