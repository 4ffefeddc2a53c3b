/*
 * Hosts a web view taken from a pool, loads the activity page into it and passes messages from
 * that page to native handlers. It also mirrors how deep the page's navigation is onto the host
 * activity's tab bar. onCreate sets the shared AnalyticsWebInterface listener and works out
 * mTitle; onCreateView then registers with EventBus, builds the web view and copies the "title"
 * argument into Function. Page messages, login changes and QR results are passed to Function only
 * while the current URL passes the activity-host check; logout is passed on every time.
 * File-chooser requests open a system picker, and its result goes to whichever pending callback
 * was stored.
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
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets page messages and navigation-level changes through
 * AnalyticsWebInterface.AnalyticsWebListener, and login state changes through
 * TMLoginManager.OnLoginListener.
 */
public class MainFragmentHuoDong extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener,TMLoginManager.OnLoginListener{


    /**
     * Taken from WebViewPool in initView and handed back in onDestroy; onResume and onPause expect
     * initView to have already set it.
     */
    private WebView mWebView;
    /**
     * Set by the initial load and by each history update, and read by the bridge checks in
     * onPostMessage and onLogin; volatile makes each write visible to callbacks that run on other
     * threads.
     */
    private volatile String currentPageUrl;
    /**
     * The layout container the pooled web view is added into, so the view can be attached without
     * being declared in XML.
     */
    private RelativeLayout llRootView;
    private static String TAG = "MainFragmentHuoDong";



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_invoke_huodong, container, false);
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // on the same fragment instance, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView(view);

        // Writes to the static Function.mTitle, which is separate from this fragment's own mTitle.
        setTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Web view timers are global to the process, so this resume and the pause in onPause
        // affect every web view, not just this one.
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
        // Returns true only when the web view stepped back in its own history; false leaves back
        // handling to the caller.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * Starts empty, is set from the arguments in onCreate, and is passed to each Function built in
     * onPostMessage.
     */
    protected String mTitle = "";
    private void initView(View rootView) {
        Log.i(TAG, "initView getActivity() = " + getActivity());
        // Keeps the keyboard hidden at first and resizes the window when it opens, so inputs in
        // the page stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The application context is passed so the pooled view does not keep a reference to this
        // activity.
        mWebView = WebViewPool.getInstance().getWebView(getActivity().getApplicationContext());
        // Page scripts reach the interface under the name "android".
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        Log.e(TAG, "initView  mWebView = " +mWebView );
        initSetting();
        TMLog.i("wweb1", "" + System.currentTimeMillis());
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The older single-URI chooser path always opens the image picker, whatever type
                // the page asked for.
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                if (fileChooserParams.getAcceptTypes().length == 1) {
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")) {//视频
                        takeVideo();
                    } else if (fileChooserParams.getAcceptTypes()[0]
                            .contains("image")) {//图片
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
                // A title containing "404" is only logged; the page stays loaded.
                if (title.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means this code handled the URL; a null URL returns false so the
                // web view falls back to its default handling.
                boolean result = true;
                if (url == null) result = false;
                else {
                    // Images are blocked and the cache is bypassed while a navigation loads;
                    // onPageFinished undoes both.
                    view.getSettings().setBlockNetworkImage(true);
                    view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    try {
                        // These schemes are handed to outside apps through ACTION_VIEW. If no app
                        // can handle one, startActivity throws, the error is caught, and true is
                        // still returned so the web view does not try to load the scheme itself.
                        if (url.startsWith("weixin://") || url.startsWith("alipays://")
                                || url.startsWith("mailto:") || url.startsWith("tel:")
                                || url.startsWith("wvjbscheme://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return result;
                    }
                    // Every other URL loads in this same web view rather than opening in a
                    // browser.
                    view.loadUrl(url);
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                android.util.Log.e(TAG, "onReceivedError error = " + error.getDescription());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                android.util.Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                android.util.Log.e(TAG, "onReceivedError description = " + description);
                android.util.Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Reads a snapshot of the history. When the list is empty nothing has loaded yet,
                // so the tab bar is shown; with any entry it is hidden.
                WebBackForwardList  history = mWebView.copyBackForwardList() ;
                Log.i(TAG, " history = " + history);
                if(history != null){
                    Log.i(TAG, " history.getSize() = " + history.getSize());
                    if (getActivity() instanceof TablayoutChange) {
                        if (history.getSize() == 0) {
                            ((TablayoutChange) getActivity()).showTablayout();
                        } else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }

                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                // Keeps currentPageUrl on the page actually shown, so the host checks use the
                // newest URL and not just the first one loaded.
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Restores cache-else-network loading and lets images load again once the page has
                // finished.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.getSettings().setBlockNetworkImage(false);
                // Tab bar events go out only when the host activity's class simple name contains
                // "BottomNavigationActivity".
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                    final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    // A page with back history hides the tab bar at once; the root page shows it
                    // again, but only after a 300 ms delay.
                    if (webView.canGoBack()) {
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
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling the handler stops the page with the failed certificate from loading.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Do not load pages whose certificate failed validation
                sslErrorHandler.cancel();
            }

        });
        // From API 21, compatibility mode lets an https page load some plain-http content, such as
        // images, while other kinds are still blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        llRootView = (RelativeLayout) rootView.findViewById(R.id.llRootView);
        llRootView.addView(mWebView);
        // Called from the UI thread, runOnUiThread runs this at once. currentPageUrl is set before
        // loadUrl, so the host checks pass before the first history update arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.getSettings().setJavaScriptEnabled(true);
                String url = Util.URL_ACTIVITY;
                TMLog.i("wweb2", "" + System.currentTimeMillis());
                currentPageUrl = url;
                mWebView.loadUrl(url);
            }
        });
    }

    private void initSetting() {
    }

    //选择照片回调    >=5.0版本
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    //选择照片回调      <5.0
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * When a picker returns OK with no result intent, this is the fallback result; when it is not
     * null it is also passed to the media scanner.
     */
    private Uri imageUri;
    //文件选择请求码
    private final int CAMERA_RESULT_CODE = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pre-5.0 callback is checked first. If neither callback is pending, only a toast is
        // shown.
        if (requestCode == CAMERA_RESULT_CODE) {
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
     * <5.0版本回调
     */
    private void chooseBelow(int resultCode, Intent data) {
        // OK with a data URI gives that URI; OK with an intent but no URI gives null; OK with no
        // intent gives imageUri; any other result gives null. The callback is always answered and
        // then cleared, so the next chooser request starts clean.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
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

    //向系统发送广播，跟新内存数据
    private void updatePhotos() {
        // Without a URI there is nothing to scan, so no broadcast is sent.
        if (imageUri == null) {
            return;
        }
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so gallery apps
        // can see it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    /***
     * >5.0版本回调
     */
    private void chooseAbove(int resultCode, Intent data) {
        // Works like chooseBelow, but wraps a single URI in an array, so a picked URI u becomes
        // {u}. With no intent and a null imageUri, the value passed is null, the same as a cancel.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Uri[] datas = new Uri[]{result};
                    mUploadCallbackAboveL.onReceiveValue(
                            datas
                    );
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                Uri[] datas = imageUri != null ? new Uri[]{imageUri} : null;
                mUploadCallbackAboveL.onReceiveValue(
                        datas
                );
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * 选取图片
     */
    private void takePhoto() {
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream; every picker
        // reports back under CAMERA_RESULT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "图片选择");
        startActivityForResult(chooser, CAMERA_RESULT_CODE);
    }

    /**
     * 选取视频
     */
    private void takeVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        Intent chooser = Intent.createChooser(intent, "视频选择");
        startActivityForResult(chooser, CAMERA_RESULT_CODE);
    }


    /**
     * 选取文件
     */
    private void takeShowFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        Intent chooser = Intent.createChooser(intent, "文件选择");
        startActivityForResult(chooser, CAMERA_RESULT_CODE);

    }

    @Override
    public void onPostMessage(String message) {
        // Messages are dropped unless TMWebFragment.isLoadUrlHost accepts the current URL against
        // URL_ACTIVITY; this keeps other pages opened in the view from reaching the bridge.
        if (!TMWebFragment.isLoadUrlHost(Util.URL_ACTIVITY, currentPageUrl)) return;
        String answerData = message;
        if(!TextUtils.isEmpty(answerData)){
            boolean isBottom = false;
            // isBottom is true when the host activity's simple name contains "BottomNavi". A new
            // Function is built for each message, using the current mTitle.
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                isBottom = true;
            } else {
                isBottom = false;
            }
            Function function = new Function(getContext(), this, isBottom,mTitle);
            function.excute(answerData, mWebView);
        }else {
            Log.e(TAG, "answerData is null ");
        }


    }




    /**
     * Created lazily by getWebInterface, one for each fragment instance, and shared by onCreate
     * and initView.
     */
    private AnalyticsWebInterface sWebInterface;


    /**
     * Returns true only after the web view steps back; false when the view is null or has no
     * history.
     */
    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " +mWebView);
        boolean ret = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        }
        return ret;
    }




    /**
     * onCreate runs before onCreateView, so the listener is already set on this instance by the
     * time initView attaches it to the web view.
     */
    private AnalyticsWebInterface getWebInterface() {
        if (null == sWebInterface) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }



    /**
     * With no arguments the static title is left as it was; a bundle without "title" sets it to
     * "".
     */
    public void setTitle(){
        Bundle bundle = getArguments();
        if(bundle != null){
            String tilte = bundle.getString("title","");
            Log.i(TAG, "setTitle tilte = " + tilte);
            Function.mTitle = tilte;
        }
    }


    /**
     * Level 1 shows the tab bar and any other level hides it; nothing changes if the activity does
     * not implement TablayoutChange.
     */
    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = "
                +(getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = "
                +(getActivity() instanceof TitleChange));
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

    }

    @Override
    public void stopLoadingAnimated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWebInterface().setListeners(this);
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String paramet = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject  concef = gson.fromJson(paramet,JsonObject.class);
            if(concef != null && concef.has("title")){
                mTitle= concef.get("title").getAsString();
            }
        }
    }



    @Override
    public void onDestroy() {
        // Hands the view back to the pool and drops the web interface, login and EventBus
        // registrations made earlier.
        super.onDestroy();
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

    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };


    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        TMUser tMUser = TMSharedPUtil.getTMUser(getActivity());
        if (TMWebFragment.isLoadUrlHost(Util.URL_ACTIVITY, currentPageUrl)) {
            Function.nativeLoginCallback(mWebView,tMUser,isGotoLogin());
        }
        if(isGotoLogin()) {
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        // Logout is passed to the page without checking which page is showing.
        Function.nativeLogoutCallback(mWebView);
    }

    /**
     * Delivered on the main thread. Only an event whose timestamp equals getQrcodeTime is passed
     * on; the time is then reset to 0, so repeated events with the same timestamp are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        Log.e(TAG, "QREvent  " +( qrEvent.getTimeStamp() == getQrcodeTime()));
        if (qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView,qrEvent.getResult());
            setQrcodeTime(0l);
        }

    }



}
