/*
 * Shows a web page in a full-screen activity with a themed title bar and a back button. start
 * packs the URL and title into the intent. onCreate reads them, sets the title and, on first
 * creation, adds a TMWebFragment to the fragment_web container. initTheme colors the status area,
 * header and title bar items from stored theme settings. URLs that are not absolute http or https
 * are resolved against the server base URL before loading.
 */
package com.pelnelix.ventures.activity.popup.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.activity.popup.R;
import com.pelnelix.ventures.activity.popup.utils.StatusBarUtil;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

public class ActivityPopupWebActivity extends TMActivity implements View.OnClickListener{

    private static final String BUNDLE_KEY_WEB_URL = "web_url";
    private static final String BUNDLE_KEY_WEB_TITLE = "web_title";

    protected int themeColor;
    protected int nightThemeColor;

    /**
     * Passes the URL and title as extras; a missing or empty URL later leaves the page with only
     * its header.
     */
    public static void start(Context context, String url, String title) {
        Intent starter = new Intent(context, ActivityPopupWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_WEB_URL, url);
        bundle.putString(BUNDLE_KEY_WEB_TITLE, title);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so this runs
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TMStatusBarUtil.translucentStatusBar(this, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_popup_web);

        // nightThemeColor stays 0 when no night color is stored; the header here is painted with
        // the day theme color.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        String nightThemeColorValue = TMSharedPUtil.getTMNightThemeColor(this);
        if (!TextUtils.isEmpty(nightThemeColorValue)) {
            nightThemeColor = Color.parseColor(nightThemeColorValue);
        }
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));

        findViewById(R.id.back_rl).setOnClickListener(view -> finish());

        TextView tvTitle = findViewById(R.id.title_tv);
        // Long titles are kept to a single line about ten ems wide and cut with an ellipsis at the
        // end.
        tvTitle.setMaxEms(10);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        Bundle bundle = getIntent().getExtras();

        if(bundle!=null) {
            String url = bundle.getString(BUNDLE_KEY_WEB_URL, "");
            String title = bundle.getString(BUNDLE_KEY_WEB_TITLE, "");

            tvTitle.setText(title);

            // The fragment is added only when there is no saved state, because on recreation the
            // fragment manager restores the existing web fragment and adding again would stack a
            // second one.
            if(!TextUtils.isEmpty(url) && savedInstanceState == null){
                init(url);
            }
        }

    }

    @Override
    protected void initTheme() {
        StatusBarUtil.translucentStatusBar(this, true);
        super.initTheme();
        // Sizes the status placeholder to the status bar height; any failure, such as the view
        // being absent from the layout, is printed and skipped.
        try {
            View statusView = findViewById(R.id.base_status_ll);
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight(this);
            statusView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ViewGroup baseHeaderRL = findViewById(R.id.base_header_rl);
        if (baseHeaderRL != null) {
            // A stored title-bar bitmap takes precedence over the plain theme color as the header
            // background.
            if (TMSharedPUtil.getTMTitleBarColor(this) != null) {
                Drawable drawable = new BitmapDrawable(getResources(), TMSharedPUtil.getTMTitleBarColor(this));
                baseHeaderRL.setBackground(drawable);
            } else {
                baseHeaderRL.setBackgroundColor(themeColor);
            }
        }

        TextView tvTitle = findViewById(R.id.title_tv);
        if (tvTitle != null) {
            // The same stored title text color is applied to the title, the back text and the back
            // icon tint.
            tvTitle.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

        TextView backTv = findViewById(R.id.back_tv);
        if (backTv != null) {
            backTv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }

        ImageView backIv = findViewById(R.id.common_back_iv);
        if (backIv != null) {
            backIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
        }
    }

    private void init(String urlStr) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Absolute http or https URLs load unchanged; anything else is appended to the server base
        // URL, so "page/a" becomes BASE_URL followed by "page/a".
        if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
            bundle.putString("load_url", urlStr);
        } else {
            bundle.putString("load_url", TMServerConfig.BASE_URL + urlStr);
        }

        fragment = TMWebFragment.newInstance(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_web, fragment).commit();
    }

}
