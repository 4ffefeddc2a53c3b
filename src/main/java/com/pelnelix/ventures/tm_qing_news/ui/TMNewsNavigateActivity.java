/*
 * Hosts one screen in content_ll and picks it from the launch extras. onCreate checks in order: a
 * fragment class name, then a service id whose details are fetched from the API, then a plate id
 * for a news or political page. The static navigate2* helpers build the matching intents. The
 * fetched ServiceInfo is kept in `info` so that share() can use it. When INFORMATION_ID is
 * non-zero, Track.showDetail in onCreate and Track.disDetail in onDestroy are paired through the
 * same UUID.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsNavigateCallback;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceInfo;
import com.pelnelix.ventures.tm_qing_news.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_qing_news.web.H5Fragment;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TMNewsNavigateActivity extends TMActivity implements TitleChange, TMNewsNavigateCallback {

    private View titleView;
    private TextView tvTitle;
    private ImageView share;
    /**
     * Holds the service lookup subscription and is cleared in onDestroy, so its callback cannot
     * touch views after the activity is destroyed.
     */
    private Disposables disposables = new Disposables();


    private static final String TITLE_NAME = "title_name";
    private static final String PLATE_ID = "plate_id";
    private static final String IS_POLITICAL = "is_political";
    private static final String SERVICE_ID = "service_id";
    private static final String INFORMATION_ID = "information_id";
    private static final String INFORMATION_THUMBNAIL = "information_thumbnail";
    /**
     * Set only by a successful service lookup. share() reads its name and url.
     */
    private ServiceInfo info;
    /**
     * Fallback share image, used when the app config has no shareLogo.
     */
    private String thumbnail;
    private static final String FRAGMENT_PATH = "fragment_path";
    private static final String FRAGMENT_ARGUMENTS = "fragment_arguments";
    /**
     * 0 when the extra is absent, which turns tracking off in both onCreate and onDestroy.
     */
    private int mInfoId;
    /**
     * Created only when mInfoId is non-zero, so the show and dismiss events carry the same id.
     */
    private String mUUID;


    /**
     * The fragment is named by a string and loaded by reflection in toFragment. If the class
     * cannot be instantiated, the user sees a toast and the activity finishes.
     */
    public static void navigate2Discover(Context context) {
        navigate2Fragment(context, "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment", "发现", null);
    }

    public static void navigate2Matrixa(Context context) {
        navigate2Fragment(context, "com.pelnelix.ventures.tm_qing_matrixa.views.TMMatrixaListFragment", "矩阵号", null);
    }

    public static void navigate2Live(Context context, String title) {
        navigate2Fragment(context, "com.pelbelio.news.mobile.live_xm.LiveListFragment", title, null);
    }

    /**
     * Unlike navigate2Fragment, this always attaches an arguments bundle, whose load_url the
     * fragment reads.
     */
    public static void navigate2RadioTV(Context context, String title, String loadUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("load_url", loadUrl);
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(TMNewsNavigateActivity.TITLE_NAME, title);
        intent.putExtra(TMNewsNavigateActivity.FRAGMENT_PATH, "com.pelbelio.news.mobile.live_xm.AgentWebFragment");
        intent.putExtra(TMNewsNavigateActivity.FRAGMENT_ARGUMENTS, arguments);
        context.startActivity(intent);
    }

    /**
     * arguments is optional. When null, no FRAGMENT_ARGUMENTS extra is written and toFragment
     * leaves the fragment without arguments.
     */
    public static void navigate2Fragment(Context context, String fragmentName, String title, Bundle arguments) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(TMNewsNavigateActivity.FRAGMENT_PATH, fragmentName);
        intent.putExtra(TMNewsNavigateActivity.TITLE_NAME, title);
        if (arguments != null) {
            intent.putExtra(TMNewsNavigateActivity.FRAGMENT_ARGUMENTS, arguments);
        }
        context.startActivity(intent);
    }

    /**
     * Sends no title and no FRAGMENT_PATH, so onCreate takes the service branch and toService
     * later sets the title from the service name. Only a serviceId above 0 is looked up.
     */
    public static void navigate2Service(Context context, int serviceId, int informationId, String thumbnail) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(SERVICE_ID, serviceId);
        intent.putExtra(INFORMATION_ID, informationId);
        intent.putExtra(INFORMATION_THUMBNAIL, thumbnail);
        context.startActivity(intent);
    }

    /**
     * A plateId of 0 or less matches no branch in onCreate, and the activity then shows only its
     * title bar.
     */
    public static void navigate2News(Context context, int plateId, String title) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(PLATE_ID, plateId);
        intent.putExtra(TITLE_NAME, title);
        context.startActivity(intent);
    }

    /**
     * IS_POLITICAL makes onCreate use TMPoliticalInfoNoLazyFragment instead of
     * TMNewsNoLazyPageFragment.
     */
    public static void navigate2Political(Context context, int plateId, String title) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(PLATE_ID, plateId);
        intent.putExtra(TITLE_NAME, title);
        intent.putExtra(IS_POLITICAL, true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_navigate);

        titleView = findViewById(R.id.title_container);
        CommonUtils.initTitleBar(this,titleView);

        tvTitle = findViewById(R.id.title);

        ImageView back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        CommonUtils.setImageColor(back);
        CommonUtils.setImageColor(share);
        CommonUtils.setTitleColor(tvTitle);

        back.setOnClickListener(this);
        share.setOnClickListener(this);

        String titleName = getIntent().getStringExtra(TITLE_NAME);
        tvTitle.setText(titleName);

        mInfoId = getIntent().getIntExtra(INFORMATION_ID, 0);
        thumbnail = getIntent().getStringExtra(INFORMATION_THUMBNAIL);
        if (mInfoId != 0) { //若是0，则不需要特殊统计
            mUUID = TrackUtils.createUUID();
            Track.showDetail(mInfoId, mUUID);
        }

        String fgPath = getIntent().getStringExtra(FRAGMENT_PATH);
        if (!TextUtils.isEmpty(fgPath)) {
            // After recreation the fragment manager restores the earlier fragment, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                Bundle arguments = getIntent().getBundleExtra(FRAGMENT_ARGUMENTS);
                toFragment(fgPath, arguments);
            }
        } else {
            // Defaults to -1, so an intent without a service id falls through to the plate id
            // check.
            int serviceId = getIntent().getIntExtra(TMNewsNavigateActivity.SERVICE_ID, -1);
            if (serviceId > 0) {
                Disposable disposable = Api.getInstance().service.serviceInfo(serviceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            info = result.data;
                            // If the response has no data, nothing is added and the activity stays
                            // open with an empty content area.
                            if (info != null) {
                                toService(info);
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            // A failed lookup shows a toast and closes the activity.
                            Toast.makeText(TMNewsNavigateActivity.this, "跳转失败", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                disposables.add(disposable);
            } else {
                int plateId = getIntent().getIntExtra(TMNewsNavigateActivity.PLATE_ID, -1);
                if (plateId > 0 && savedInstanceState == null) {
                    boolean isPolitical = getIntent().getBooleanExtra(IS_POLITICAL, false);
                    if (isPolitical) {
                        toPoliticalFragment(plateId);
                    } else {
                        skipFragment(plateId);
                    }
                }
            }
        }
    }

    /**
     * The page fragment marks itself visible in onActivityCreated, so it loads at once here
     * instead of waiting for a visibility callback. commitAllowingStateLoss lets the commit go
     * through even after state has been saved, which can happen when toService calls this from an
     * async result.
     */
    private void skipFragment(int plateId) {
        Fragment fragment = new TMNewsNoLazyPageFragment();
        Bundle args = new Bundle();
        args.putInt("plate_id", plateId);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_ll, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void toPoliticalFragment(int plateId) {
        Fragment fragment = new TMPoliticalInfoNoLazyFragment();
        Bundle args = new Bundle();
        args.putInt("plate_id", plateId);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_ll, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the showDetail call in onCreate, and is skipped under the same mInfoId == 0
        // condition.
        if (mInfoId != 0) {
            Track.disDetail(mInfoId, mUUID);
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back) {
            onBackPressed();
        } else if (viewId == R.id.share) {
            share();
        }
    }

    /**
     * Needs `info` to be set. toService makes the share button visible only in its web branch,
     * after the lookup has filled `info`.
     */
    private void share() {
        String desStr = info.serviceName;
        String titleStr = info.serviceName;
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(desStr);
        linkShare.setTitle(titleStr);
        String url = info.url;
        linkShare.setUrl(url);
        String thum = null;
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // Image priority: the config's shareLogo first, then the thumbnail passed in the intent,
        // otherwise null.
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            thum = config.shareLogo;
        } else if (!TextUtils.isEmpty(thumbnail)) {
            thum = thumbnail;
        }
        linkShare.setThumb(thum);
        TMShareUtil.getInstance(this).shareLink(linkShare, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("info", "===分享成功==");

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    /**
     * Fragment.instantiate throws when the class cannot be found or created. That failure, like
     * any other in the transaction, is caught and ends the activity with a toast.
     */
    private void toFragment(String fragmentPath, final Bundle arguments) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment targetFragment = Fragment.instantiate(this, fragmentPath);
            if (arguments != null) {
                targetFragment.setArguments(arguments);
            }
            transaction.add(R.id.content_ll, targetFragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "跳转失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * serviceType 1 is handled natively. Other types load a web page, and type 2 is flagged
     * EXTERNAL and gets no user id. For any other web type with a member code, user_id is appended
     * with the right separator: "a" becomes "a?user_id=7", and "a?b=1" becomes "a?b=1&user_id=7".
     */
    private void toService(@NonNull ServiceInfo info) {
        boolean isNative = info.serviceType == 1;
        tvTitle.setText(info.serviceName);
        if (!isNative) {
            titleView.setVisibility(View.VISIBLE);
            String url = info.url;
            TMUser user = TMSharedPUtil.getTMUser(this);
            Bundle tmBundle = new Bundle();
            if (info.serviceType == 2) {
                tmBundle.putBoolean("EXTERNAL", true);
            } else if (user.getMember_code() != null) {
                if (url.contains("?")) {
                    url = url + "&user_id=" + user.getMember_id();
                } else {
                    url = url + "?user_id=" + user.getMember_id();
                }
            }
            tmBundle.putString("load_url", url);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment h5Fragment = H5Fragment.newInstance(tmBundle);
            transaction.add(R.id.content_ll, h5Fragment);
            transaction.commitAllowingStateLoss();
            share.setVisibility(View.VISIBLE);
        } else {
            try {
                // A service that points back to this activity carries its plate id in androidConf.
                // Integer.valueOf throws on text that is not a number, and the catch below handles
                // that.
                if ("com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity".equals(info.androidSrc)) {
                    skipFragment(Integer.valueOf(info.androidConf));
                } else if (info.androidSrc != null && info.androidSrc.contains("Activity")) {
                    Intent intent = new Intent(this, Class.forName(info.androidSrc));
                    intent.putExtra("json_parameter", info.androidConf);
                    startActivity(intent);
                    finish();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Fragment discoverFragment = Fragment.instantiate(this, info.androidSrc);
                    // The OCR fragment is set up through a reflective setAKSK(ak, null) call
                    // instead of a json_parameter argument. If it has no such method, the catch
                    // below ends the activity.
                    if (info.androidSrc.contains("TMOCRFragment")) {
                        Method method = discoverFragment.getClass().getMethod("setAKSK", String.class, String.class);
                        method.invoke(discoverFragment, info.ak, null);
                    } else {
                        Bundle args = new Bundle();
                        args.putString("json_parameter", info.androidConf);
                        discoverFragment.setArguments(args);
                    }
                    transaction.add(R.id.content_ll, discoverFragment);
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "跳转失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Title show and hide requests from hosted fragments are accepted but change nothing.
     */
    @Override
    public void showTitle() {
    }

    @Override
    public void hideTitle() {
    }

    @Override
    public void finishNavigate() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // FragmentBackHelper gets the first chance to use the back press. The activity closes only
        // when the helper returns false.
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }
}
