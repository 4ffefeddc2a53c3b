/*
 * Hosts a pooled WebView that loads Util.URL_NEWTIME and connects it to native features. initView
 * wires the WebView's clients, attaches it under a centered loading spinner and loads the URL with
 * layout query parameters; page callbacks then toggle the spinner, cache settings and the
 * activity's tab layout. Messages from the page arrive through the AnalyticsWebInterface exposed
 * as "android" and reach onPostMessage, which hands them to Function only while currentPageUrl is
 * on the expected host. File choosers, login changes and QR results are answered back to the page
 * through stored callbacks, TMLoginManager and EventBus.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pengpai.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.ui.TwoBallRotationProgressBar;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {


    private static String TAG = "MainFragment";


    /**
     * Title passed to each Function call; onCreate fills it from the "title" argument, then lets a
     * "title" key in the "param" JSON override it.
     */
    protected String mTitle = "";
    private WebView mWebView;
    /**
     * Last URL the WebView navigated to, set before the first load and on each
     * doUpdateVisitedHistory; onPostMessage and onLogin compare its host with Util.URL_NEWTIME
     * before talking to the page.
     */
    private volatile String currentPageUrl;

    private TwoBallRotationProgressBar mIOSLoadingView;
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Handler handler = new Handler();
    /**
     * True while mIOSLoadingView is a child of llRootView; it keeps the same view from being added
     * twice, which would throw IllegalStateException.
     */
    private boolean mIOSLoadingViewAdded;
    private RelativeLayout llRootView;

    /**
     * Created once by getWebInterface and shared between the JavaScript bridge and the listener
     * registration in onCreate.
     */
    private AnalyticsWebInterface sWebInterface;
    private Uri imageUri;
    private boolean openAnimated = true;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_web_invoke_huodong, container, false);
        // EventBus.register throws if this subscriber is already registered, so it is checked
        // first; the matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(mRootView);
        setTitle();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the timers paused in onPause; the login listener is registered on each resume
        // and unregistered only in onDestroy.
        mWebView.resumeTimers();
        TMLoginManager.registerLoginChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // True means the WebView consumed the press by going back one page.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

    }

    /**
     * Order matters: spinner and WebView are created, the bridge and both clients are set, both
     * views are attached, and only then is the URL loaded, so every callback is in place before
     * the first page event.
     */
    private void initView(View view) {

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mIOSLoadingView = new TwoBallRotationProgressBar(getActivity());
        Log.i(TAG,"initView getActivity() = " + getActivity());
        // ADJUST_RESIZE shrinks the window for the soft keyboard so focused page inputs stay
        // visible; STATE_HIDDEN keeps the keyboard closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Log.e(TAG, "initView  mWebView = " + mWebView);
        // The pool is given the application context rather than the activity; onDestroy hands the
        // WebView back through removeWebView.
        mWebView = WebViewPool.getInstance().getWebView(getActivity().getApplicationContext());
        // Page scripts reach the interface object under the name "android".
        mWebView.addJavascriptInterface(getWebInterface(), "android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Older chooser path: keeps the single-URI callback and always opens the image
                // picker, whatever acceptType says.
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                // With one accept type the picker is chosen by substring: "video/mp4" opens the
                // video picker, "image/png" the image picker, anything else or several types the
                // any-file picker. Returning true promises that onActivityResult will answer the
                // callback.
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
                // A null URL is left to the WebView by returning false.
                if (url == null) return false;
                // Network images are blocked and the cache bypassed while a navigation is under
                // way; onPageFinished turns both back.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                try {
                    // These schemes are handed to other apps through an ACTION_VIEW intent instead
                    // of being loaded in the WebView.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:")//电话
                            || url.startsWith("wvjbscheme://"))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    e.printStackTrace();
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转
                }
                // All other URLs load in this same WebView, and returning true stops a second
                // default load.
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

                // A history of size zero shows the activity's tab layout and any recorded page
                // hides it; this only happens when the activity implements TablayoutChange.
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
                // Keeps currentPageUrl current for in-page navigations and reloads, which the host
                // checks rely on.
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is removed one second after the page finishes; the flag stays true
                // until then, so startLoadingAnimated in that second adds no second copy.
                if (mIOSLoadingViewAdded) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llRootView.removeView(mIOSLoadingView);
                            mIOSLoadingViewAdded = false;
                        }
                    }, 1000);

                }
                // Restores what shouldOverrideUrlLoading changed: cached content is preferred and
                // images load again.
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.getSettings().setBlockNetworkImage(false);
                // Only for activities whose class name contains "BottomNavigationActivity": a page
                // with back history posts a hide event at once, while the first page posts a show
                // event after 300 ms.
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                    final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    if (view.canGoBack()) {
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    } else {
                        final Handler handler = new Handler();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tablayoutEvent.setHide(false);
                                        EventBus.getDefault().post(tablayoutEvent);
                                    }
                                }, 300);
                            }
                        });
                    }

                }

            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any SSL error cancels that load instead of proceeding.
                handler.cancel();
            }
        });

        // On API 21 and up, mixed HTTP/HTTPS content uses compatibility mode; the platform
        // WebSettings constant is passed to this WebView's settings.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        llRootView = (RelativeLayout) view.findViewById(R.id.llRootView);
        // The WebView is added first so the spinner, added second, draws above it, since later
        // children of a RelativeLayout draw on top.
        llRootView.addView(mWebView);
        llRootView.addView(mIOSLoadingView, layoutParams);
        mIOSLoadingViewAdded = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mWebView.getSettings().setJavaScriptEnabled(true);
                String url = Util.URL_NEWTIME;
                Log.i(TAG,"url = " + url);
                // The query carries 48 and the status bar height, plus isBack=2 inside a bottom
                // navigation activity or 1 elsewhere; a status bar of 24 gives
                // "?height=48,24&isBack=2".
                if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                    url = url+"?height=48," +getStatusBarHeight() +"&isBack=2";
                } else {
                    url = url+"?height=48," +getStatusBarHeight() +"&isBack=1";
                }
                // Set before loading so host checks pass even before the first
                // doUpdateVisitedHistory.
                currentPageUrl = url;
                mWebView.loadUrl(url);
            }
        });
    }


    /*---------------------------------------------------------------------|
    |                                  拍照                                  |
    |---------------------------------------------------------------------*/

    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Each callback is stored by a chooser callback above, answered once in onActivityResult and
     * then set back to null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers use request code 100; the single-URI callback is checked first, and a
        // result with no stored callback only shows an error toast.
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
     * OK with a data URI passes that URI, OK without data passes imageUri, OK with an empty URI or
     * any other result passes null. The callback is cleared last so the next chooser can store its
     * own.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) { // 因为系统选择拍照后，data为空
                Uri result = data.getData();
                if (result != null) {
                    mUploadCallbackBelow.onReceiveValue(result);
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
     * Asks the media scanner to index imageUri through ACTION_MEDIA_SCANNER_SCAN_FILE before the
     * page gets the result.
     */
    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    /**
     * Same cases as chooseBelow, but a chosen URI u is wrapped as the one-element array {u}.
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) { // 因为系统选择拍照后，data为空
                Uri result = data.getData();
                if (result != null) {
                    Uri[] datas = new Uri[]{result};
                    mUploadCallbackAboveL.onReceiveValue(datas);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);// 这里必须返回null
        }
        mUploadCallbackAboveL = null;
    }


    private void takePhoto() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "图片选择"), 100);

    }

    private void takeVideo() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("video/*");
        startActivityForResult(Intent.createChooser(i, "视频选择"), 100);
    }

    private void takeShowFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "文件选择"), 100);
    }

    @Override
    public void onPostMessage(String answerData) {
        // Page messages are dropped unless currentPageUrl is on the host of Util.URL_NEWTIME per
        // TMWebFragment.isLoadUrlHost; non-empty data goes to a new Function with this fragment,
        // the bottom-navigation flag and mTitle.
        if (!TMWebFragment.isLoadUrlHost(Util.URL_NEWTIME, currentPageUrl)) return;
        if (!TextUtils.isEmpty(answerData)) {
            boolean isBottomNavi = false;
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                isBottomNavi = true;
            }
            new Function(getContext(), this, isBottomNavi,mTitle).excute(answerData, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }


    /**
     * Back walks the WebView history first; false lets the caller handle the press when there is
     * no page to return to or no WebView yet.
     */
    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }


    /**
     * Lazily creates the one bridge object; onCreate sets this fragment as its listener before
     * onCreateView exposes it to the page, and onDestroy removes the listener.
     */
    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    /**
     * Copies the "title" argument, or "" if absent, into the static Function.mTitle, which all
     * instances share; without arguments nothing changes.
     */
    public void setTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tilte = bundle.getString("title", "");
            Log.i(TAG,"setTitle tilte = " + tilte);
            Function.mTitle =tilte;
        }
    }


    /**
     * Level 1 shows the tab layout and every other level hides it; activities without
     * TablayoutChange are left alone.
     */
    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));
        if (getActivity() instanceof TablayoutChange) {
            if (level == 1) {
                ((TablayoutChange) getActivity()).showTablayout();
            } else {
                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }

    }

    @Override
    public void startLoadingAnimated() {
        // Re-adds the centered spinner only if it is not already attached.
        if (!mIOSLoadingViewAdded) {
            llRootView.addView(mIOSLoadingView, layoutParams);
            mIOSLoadingViewAdded = true;
        }

    }

    @Override
    public void stopLoadingAnimated() {
        // removeView does nothing when the spinner is not a child, so repeated calls only reset
        // the flag.
        llRootView.removeView(mIOSLoadingView);
        mIOSLoadingViewAdded = false;
    }

    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * The "param" JSON overrides the plain "title" argument: title "B" with param {"title":"A"}
     * gives mTitle "A". Malformed param JSON makes Gson throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWebInterface().setListeners(this);
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String paramData = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(paramData, JsonObject.class);
            if (jsonObject != null && jsonObject.has("title")) {
                mTitle = jsonObject.get("title").getAsString();
            }
        }

        // Second parse of the same param string, read only for the "openAnimated" key; without the
        // key openAnimated stays true.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String paramData = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(paramData, JsonObject.class);
            if (jsonObject != null && jsonObject.has("openAnimated")) {
                openAnimated = jsonObject.get("openAnimated").getAsBoolean();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pooled WebView, the bridge listener, the login listener and the EventBus
        // subscription.
        WebViewPool.getInstance().removeWebView(mWebView);
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart getActivity() = " +getActivity());

    }

    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        // The page hears about the login only while it is on the expected host; the isGotoLogin
        // flag is passed along and then cleared either way.
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        if (TMWebFragment.isLoadUrlHost(Util.URL_NEWTIME, currentPageUrl)) {
            Function.nativeLoginCallback(mWebView, tmUser, isGotoLogin());
        }
        if (isGotoLogin()) {
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        // Logout reaches the page without any host check.
        Function.nativeLogoutCallback(mWebView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        // Runs on the main thread and accepts a QR result only when its timestamp equals the one
        // from getQrcodeTime, then resets the stored time to 0 so a repeated event with the same
        // timestamp is ignored.
        Log.e(TAG, "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));
        if (qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView, qrEvent.getResult());
            setQrcodeTime(0L);
        }
    }
}
