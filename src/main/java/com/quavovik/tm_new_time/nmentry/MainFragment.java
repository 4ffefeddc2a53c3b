/*
 * Hosts a pooled WebView that opens the Util.URL_NMG page and bridges it to native code through an
 * AnalyticsWebInterface registered as the "android" JavaScript object. Messages from the page come
 * back through onPostMessage and are run by a new Function only while currentPageUrl passes the
 * host check. Web history drives the hosting activity's tab layout and the back button: going back
 * stays inside the WebView until its history is empty, then a ShellEvent is posted. Page file
 * inputs open a system picker under request code 100, and onActivityResult answers whichever
 * upload callback is pending. Login, logout and QR-scan events are forwarded to the page through
 * Function's static callbacks.
 */
package com.quavovik.tm_new_time.nmentry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.event.ShellEvent;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.example.pengpai.BaseFragment;
import com.quavovik.tm_new_time.Function;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.Util;
import com.quavovik.tm_new_time.ui.TwoBallRotationProgressBar;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener{

    private static String TAG = "NMMainFragment";
    private WebView mWebView;
    /**
     * Set before the first load and on every history update, then read by onPostMessage and
     * onLogin to gate bridge traffic; volatile so a write made on one thread is seen by the
     * others.
     */
    private volatile String currentPageUrl;
    /**
     * Created lazily by getWebInterface; onCreate makes this fragment its listener and onDestroy
     * removes it again.
     */
    private AnalyticsWebInterface sWebInterface;
    /**
     * Starts as the "title" argument and is replaced by a "title" key in the JSON "param" argument
     * when that key is present; passed to every Function that onPostMessage creates.
     */
    protected String mTitle = "";
    private LinearLayout baseHeaderRL;
    /**
     * Defaults to true and is replaced only by an "openAnimated" key in the JSON "param" argument.
     */
    private boolean openAnimated = true;
    private boolean mIsWebViewAvailable;


    private TwoBallRotationProgressBar mIOSLoadingView;
    /**
     * True while the loading view is a child of llRootView, so startLoadingAnimated adds it at
     * most once and onPageFinished schedules a removal only when it is shown.
     */
    private boolean mIOSLoadingViewAdded;
    /**
     * Gets its CENTER_IN_PARENT rule in initView, so the loading view sits in the middle of
     * llRootView.
     */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Delays removal of the loading view by one second after a page finishes.
     */
    Handler handler = new Handler();

    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvBack;
    private ImageView closeIv;
    private ImageView refreshTv;
    private RelativeLayout llRootView;
    private boolean mLastPageFinished = false;
    /**
     * Given to the upload callbacks when a successful picker result has no Intent, and broadcast
     * to the media scanner by updatePhotos; when null the scan is skipped.
     */
    private Uri imageUri;
    /**
     * Pending single-Uri callback from openFileChooser; onActivityResult checks it before
     * mUploadCallbackAboveL, and chooseBelow clears it after answering.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Pending Uri-array callback from onShowFileChooser; cleared by chooseAbove after it answers.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;


    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {


        }

        @Override
        public void onLogout() {

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nm_entry, container, false);
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        setTitle();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with pauseTimers in onPause so the page's JavaScript timers run only while the
        // fragment is resumed.
        mWebView.resumeTimers();
        // Registered on every resume and unregistered only in onDestroy.
        TMLoginManager.registerLoginChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    private void initView(View view) {

        // Order matters: the title bar views come first, then the WebView is fetched and
        // configured, and llRootView is found only after that, so startLoadingAnimated and
        // stopLoadingAnimated need initView to have run.
        initTitleBar(view);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mIOSLoadingView = new TwoBallRotationProgressBar(getActivity());

        Log.i(TAG, "initView getActivity() = " + getActivity());
        // Resizes the window for the soft keyboard and keeps the keyboard hidden when the screen
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Log.e(TAG, "initView  mWebView = " + mWebView);


        initSetting();

        // Taken from WebViewPool with the application context and handed back through
        // removeWebView in onDestroy.
        mWebView = WebViewPool.getInstance().getWebView(getActivity().getApplicationContext());
        // Page scripts reach the shared AnalyticsWebInterface under the name "android"; it reports
        // back through the listener methods this fragment implements.
        mWebView.addJavascriptInterface(getWebInterface(), "android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            // Older file-input path: whatever acceptType is given, the image picker opens.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadCallbackBelow = uploadMsg;
                takePhoto();

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                mUploadCallbackAboveL = filePathCallback;

                if (fileChooserParams.getAcceptTypes().length == 1) {
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")) {

                        takeVideo();
                    } else if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                        takePhoto();
                    } else {
                        takeShowFile();
                    }

                } else {
                    takeShowFile();
                }

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false, so the WebView handles it itself.
                if (null == url)
                    return false;
                // Each intercepted navigation loads with network images blocked and no cache;
                // onPageFinished restores both settings.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                try {
                    // 使用自定义URL scheme的URL过滤处理
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:")
                            || url.startsWith("tel:") || url.startsWith("wvjbscheme://")) {
                        // These schemes are handed to another app; when no app can handle one,
                        // startActivity throws, the catch logs it and still returns true so the
                        // WebView never tries to load it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个URL
                    // scheme的App)
                    e.printStackTrace();
                    return true;
                }
                // 如果不是自定义URL scheme，则交给WebView去处理,常规的http、https等，都由WebView自己处理
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError description = " + description);
                Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                Log.e(TAG, "onReceivedError error = " + error.getDescription());
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Reads history from mWebView, the same view passed in; an empty list shows the
                // activity's tab layout and any entry hides it, but only when the activity
                // implements TablayoutChange.
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG, " history = " + history);

                if (history != null) {
                    Log.i(TAG, " history.getSize() = " + history.getSize());

                    if (getActivity() instanceof TablayoutChange) {
                        if (history.getSize() == 0) {
                            ((TablayoutChange) getActivity()).showTablayout();
                        } else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Tracks in-page and back/forward navigations too, so the host checks in
                // onPostMessage and onLogin use the URL actually shown.
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mIOSLoadingViewAdded) {
                    // The flag is cleared only when the delayed runnable runs, so a
                    // startLoadingAnimated call within that second finds it still true and adds
                    // nothing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llRootView.removeView(mIOSLoadingView);
                            mIOSLoadingViewAdded = false;
                        }
                    }, 1000L);
                }
                // Undoes the no-cache and blocked-image settings applied in
                // shouldOverrideUrlLoading.
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.getSettings().setBlockNetworkImage(false);

                // Only inside an activity whose class name contains "BottomNavigationActivity",
                // and only when there is history to go back to, is a hide event posted; this
                // callback never posts a show event.
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                    TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    if (view.canGoBack()) {
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    }
                }

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                super.onReceivedSslError(webView, handler, sslError);
                // 证书无效时不再继续加载
                handler.cancel();

            }

        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, compatibility mode lets an HTTPS page load some HTTP
            // sub-resources such as images.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        llRootView = view.findViewById(R.id.llRootView);
        llRootView.addView(mWebView);

        // JavaScript is enabled and currentPageUrl is set before loadUrl, so bridge messages pass
        // the host check even before doUpdateVisitedHistory fires for the first page.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mUrl = Util.URL_NMG;
                mWebView.getSettings().setJavaScriptEnabled(true);

                currentPageUrl = mUrl;
                mWebView.loadUrl(mUrl);
            }
        });

    }

    private void initSetting() {

    }


    private void initTitleBar(View view) {
        TMStatusBarUtil.translucentStatusBar(getActivity(), true);
        // Color.parseColor throws IllegalArgumentException if the stored theme colour string
        // cannot be parsed; the same holds for each title text colour below.
        int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));

        baseHeaderRL = view.findViewById(R.id.header_ic_nm);

        //     自定义标题色
        if (null != baseHeaderRL) {
            // A stored title bar bitmap takes precedence over the plain theme colour.
            if (null != TMSharedPUtil.getTMTitleBarColor(getActivity())) {
                Drawable drawable = new BitmapDrawable(getResources(), TMSharedPUtil.getTMTitleBarColor(getActivity()));
                baseHeaderRL.setBackground(drawable);
            } else {
                baseHeaderRL.setBackgroundColor(themeColor);
            }
        }
        tvTitle = view.findViewById(R.id.title_tv);
        ivBack = view.findViewById(R.id.common_back_iv);
        tvBack = view.findViewById(R.id.back_tv);
        closeIv = view.findViewById(R.id.right_iv);
        refreshTv = view.findViewById(R.id.right_tv);

        //显示
        if (getActivity() != null && !getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
            closeIv.setVisibility(View.VISIBLE);
        }
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);

        //自定义标题色

        if (null != tvTitle) {
            tvTitle.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
            // An absent or empty "title" argument leaves the title blank; the page can still set
            // it through the bridge.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
                tvTitle.setText(getArguments().getString("title"));
            } else {
                tvTitle.setText("");
            }
        }
        if (null != ivBack) {
            ivBack.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
        if (null != tvBack) {
            tvBack.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
        if (null != closeIv) {
            closeIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
        if (null != refreshTv) {
            refreshTv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }

        refreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                // Stops any load in progress before reloading the current page.
                mWebView.stopLoading();
                mWebView.reload();

                mLastPageFinished = false;
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                // Both back controls use onBackPressed and ignore its result, so at the root of
                // the web history they only post the ShellEvent.
                onBackPressed();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                onBackPressed();
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers use request code 100; the single-Uri callback is answered first, and a
        // result with neither callback pending only shows an error toast.
        if (requestCode == 100) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Success with a content Uri passes that Uri, success with an Intent but no Uri passes null,
     * success with no Intent passes imageUri, and any other result passes null; the callback is
     * cleared in every case.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    mUploadCallbackBelow.onReceiveValue(uri);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * 通知相册更新
     */
    private void updatePhotos() {
        // With no imageUri there is nothing to scan, so no broadcast is sent.
        if (imageUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }


    /**
     * Example: a successful result whose data holds one content Uri gives the one-element array
     * [uri]; cancelling gives null, and the callback is cleared after either.
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri uriData = data.getData();
                if (uriData != null) {
                    Uri[] results = new Uri[]{uriData};
                    mUploadCallbackAboveL.onReceiveValue(results);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                // A null imageUri gives a null array, not an array holding null.
                Uri[] results = imageUri != null ? new Uri[]{imageUri} : null;
                mUploadCallbackAboveL.onReceiveValue(results);
            }

        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    private void takePhoto() {
        // Opens a system chooser for openable images; the result comes back to onActivityResult
        // with request code 100.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "图片选择"), 100);
    }

    private void takeVideo() {
        // Like takePhoto but limited to video files.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("video/*");
        startActivityForResult(Intent.createChooser(i, "视频选择"), 100);
    }

    private void takeShowFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        startActivityForResult(Intent.createChooser(i, "文件选择"), 100);
    }

    /**
     * Has the same value as Activity.RESULT_OK, which the chooseBelow and chooseAbove comparisons
     * rely on.
     */
    private static final int RESULT_OK = -1;//返回成功

    @Override
    public void onPostMessage(String answerData) {
        // Messages are dropped unless TMWebFragment.isLoadUrlHost accepts currentPageUrl against
        // Util.URL_NMG.
        if (!TMWebFragment.isLoadUrlHost(Util.URL_NMG, currentPageUrl)) return;

        if (!TextUtils.isEmpty(answerData)) {

            boolean BottomNavi = false;
            // Function receives true when the hosting activity's class name contains "BottomNavi".
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                BottomNavi = true;
            }
            new Function(getContext(), MainFragment.this, BottomNavi, mTitle)
                    .excute(answerData, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }


    /**
     * Returns true when the WebView stepped back in its history; otherwise, including when
     * mWebView is null, posts a ShellEvent of type 1 and returns false so the caller can handle
     * back itself.
     */
    public boolean onBackPressed() {

        boolean isBack = true;
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            ShellEvent shellEvent = new ShellEvent();
            shellEvent.setType(1);
            EventBus.getDefault().post(shellEvent);
            isBack = false;
        }
        return isBack;
    }

    private AnalyticsWebInterface getWebInterface() {
        if (null == sWebInterface) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }


    /**
     * 把参数中的标题交给Function
     */
    public void setTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tilte = bundle.getString("title", "");
            Log.i(TAG, "setTitle tilte = " + tilte);
            // Function.mTitle is static, so the title from the fragment that most recently created
            // its view applies to every Function; a missing "title" argument writes "".
            Function.mTitle = tilte;
        }
    }

    @Override
    public void onWebPageLevelChanged(int level) {
        //隐藏，显示tablayout

        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));

        if (getActivity() instanceof TablayoutChange) {
            // Level 1 shows the tab layout and any other level hides it; for example level 2 hides
            // it. Nothing happens unless the activity implements TablayoutChange.
            if (level == 1) {
                ((TablayoutChange) getActivity()).showTablayout();
            } else {
                ((TablayoutChange) getActivity()).hideTablayout();

            }
        }
    }

    @Override
    public void startLoadingAnimated() {
        // The flag keeps the view from being added twice, which would throw because it would
        // already have a parent.
        if (!mIOSLoadingViewAdded) {
            llRootView.addView(mIOSLoadingView, layoutParams);
            mIOSLoadingViewAdded = true;
        }
    }

    @Override
    public void stopLoadingAnimated() {
        llRootView.removeView(mIOSLoadingView);
        mIOSLoadingViewAdded = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is set here, before onCreateView puts the interface on the WebView, so the
        // page's first calls already reach this fragment.
        getWebInterface().setListeners(this);

        // Example: a "title" argument of "Home" and a "param" of
        // {"title":"News","openAnimated":false} leave mTitle as "News" and openAnimated as false;
        // malformed param JSON makes Gson throw JsonSyntaxException.
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();

        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");

            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);
            if (jsonObject != null && jsonObject.has("title")) {
                mTitle = jsonObject.get("title").getAsString();

            }
        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");

            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);
            if (jsonObject != null && jsonObject.has("openAnimated")) {
                openAnimated = jsonObject.get("openAnimated").getAsBoolean();

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns the WebView to the pool and detaches every listener registered in onCreate,
        // onCreateView and onResume.
        WebViewPool.getInstance().removeWebView(mWebView);
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart getActivity() = " + getActivity());


    }

    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        // The stored user is passed to the page only when the host check on currentPageUrl
        // succeeds, together with whether this fragment started the login.
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        if (TMWebFragment.isLoadUrlHost(Util.URL_NMG, currentPageUrl)) {
            Function.nativeLoginCallback(mWebView, user, isGotoLogin());
        }

        // The goto-login flag is cleared even when the host check failed, so a later login is no
        // longer treated as started here.
        if (isGotoLogin()) {
            setGotoLogin(false);
        }
    }


    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        // Unlike onLogin, the logout callback is sent whatever page is showing.
        Function.nativeLogoutCallback(mWebView);
    }


    /**
     * Runs on the main thread; an event counts only when its timestamp equals this fragment's
     * stored QR request time, which is then set to 0 so the same result is not delivered twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        Log.e(TAG, "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));
        if (qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView, qrEvent.getResult());
            setQrcodeTime(0);
        }
    }
}
