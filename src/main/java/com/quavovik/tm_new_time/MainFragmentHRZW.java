/*
 * Hosts one WebView that loads Util.URL_HRZW, passes page messages to native handlers, and reacts
 * to login, logout and QR-scan events. onCreate works out the title from the arguments and sets
 * this fragment as the JavaScript interface's listener. onCreateView then registers with EventBus,
 * and initView configures the WebView and its clients before queuing the first load. Page messages
 * reach onPostMessage and are acted on only while currentPageUrl passes the host check against the
 * start URL. File inputs open a system picker with request code 100, and onActivityResult hands
 * the chosen Uri to whichever pending upload callback is set.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class MainFragmentHRZW extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {
    private static String TAG = MainFragmentHRZW.class.getSimpleName();

    private RelativeLayout llRootView;

    /**
     * Created lazily by getWebInterface, so onCreate (which sets the listener) and initView (which
     * attaches it to the page) share one instance.
     */
    private AnalyticsWebInterface sWebInterface;
    protected String mTitle = "";
    /**
     * Pending callback from the single-Uri openFileChooser path; chooseBelow delivers exactly one
     * value to it and then clears it.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Result used when a picker returns OK with no Intent, and the Uri sent in the media-scan
     * broadcast; updatePhotos and chooseAbove skip it when null.
     */
    private Uri imageUri;
    /**
     * Pending callback from onShowFileChooser; onActivityResult checks mUploadCallbackBelow first,
     * so this one is served only when that one is null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    private WebView mWebView;
    /**
     * Written by the initial load and by doUpdateVisitedHistory, and read by onPostMessage and
     * onLogin for the host check; volatile makes a write on one thread visible to readers on
     * another.
     */
    private volatile String currentPageUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hrzw, container, false);
        // EventBus throws if the same subscriber registers twice, so registration is guarded in
        // case the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        // Runs after initView; it copies the "title" argument into the static Function.mTitle,
        // which is separate from the instance field mTitle set in onCreate.
        setTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // WebView timers are process-wide, so resuming and pausing here affects JavaScript timers
        // in every WebView of the app, not only this one.
        mWebView.resumeTimers();
        // Added on every resume but removed only in onDestroy.
        TMLoginManager.registerLoginChangeListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }


    @Override
    public boolean onBackPress() {
        // True means the WebView went back one page and consumed the key; false lets the host
        // handle back.
        return onBackPressed();
    }


    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    private void initView(final View view) {
        Log.i(TAG, "initView getActivity() = " + getActivity());

        //调整界面大小
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        mWebView = view.findViewById(R.id.view_web_hrzw);
        Log.e(TAG, "initView  mWebView = " + mWebView);
        // Must follow findViewById because initSetting reads mWebView's settings.
        initSetting();
        TMLog.i("wweb1", System.currentTimeMillis() + "");
        // Exposes the interface to page scripts as window.android; its listener calls arrive in
        // onPostMessage, onWebPageLevelChanged and the loading methods below.
        mWebView.addJavascriptInterface(getWebInterface(), "android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }


            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptTyhpe, String capture) {
                // Legacy single-file path: always opens the image picker, whatever accept type the
                // page asked for.
                mUploadCallbackBelow = uploadMsg;
                takePhoto();

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                //fileChooserParams.getAcceptTypes()多种文件选择 可以根据该参数选择
                if(fileChooserParams.getAcceptTypes().length==1){
                    if(fileChooserParams.getAcceptTypes()[0].contains("video")){
                        takeVideo();
                    }else if(fileChooserParams.getAcceptTypes()[0].contains("image")){
                        takePhoto();
                    }else{
                        takeShowFile();
                    }
                }else{
                    takeShowFile();
                }
                return  true;

            }



            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Only logs; a page whose title contains "404" is still shown.
                if (title.contains("404")) {
                    //错误页面
                    Log.e(TAG, "title  is  404 !");
                }
            }


        });


        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false for a null URL leaves it to the WebView's default handling.
                if (url == null) return false;


                //new 防止重定向
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                try {
                    // These schemes go to other apps through ACTION_VIEW, and true stops the
                    // WebView from loading them. If no app handles the scheme, startActivity
                    // throws; the catch still returns true, so the link is dropped.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:")//电话
                            || url.startsWith("wvjbscheme://")

                        //其他自定义的scheme
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    e.printStackTrace();
                    return true;
                }

                Log.e(TAG, "shouldOverrideUrlLoading = " + url);
                // Other URLs are loaded explicitly in the same WebView, and returning true stops
                // the WebView from also loading them itself.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only logs; the default error page behaviour is left in place.
                Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError description = " + description);
                Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);


            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e(TAG, "onReceivedError error = " + webResourceError.getDescription());
            }


            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Takes a history snapshot as the new page starts; an empty list counts as the
                // first level and shows the tab layout, and anything else hides it. Nothing
                // happens unless the activity implements TablayoutChange.
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG, " history = " + history);
                if (history != null) {
                    Log.i(TAG, " history.getSize() = " + history.getSize());
                    if (getActivity() instanceof TablayoutChange) {
                        if (history.getSize() == 0) { //第一级
                            ((TablayoutChange) getActivity()).showTablayout();
                        } else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }

                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                // Keeps currentPageUrl following redirects, back and forward moves and reloads, so
                // the host checks see the page actually shown.
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with setBlockNetworkImage(true) in shouldOverrideUrlLoading, so images
                // load once the document has finished.
                view.getSettings().setBlockNetworkImage(false);

                // Only for an activity whose class simple name contains that text: if the page can
                // go back, a hide event is posted at once; otherwise a show event is posted after
                // 300 ms.
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                    final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    if (view.canGoBack()) {//不是第一级了
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);

                    } else {
                        // The Handler binds to the current thread's looper; onPageFinished runs on
                        // the UI thread, so the delayed show is also posted there.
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


                // Builds a script that appends a script element loading a remote file and, once it
                // has loaded, calls the page's xxx() function.
                String disableCopyUrl = "var newscript = document.createElement(\"script\");";
                disableCopyUrl += "newscript.src=\"https://review.example/public/demotj.js\";";
                //OnLoad属性定义可加载元素可以开始加载的JavaScript代码
                disableCopyUrl += "newscript.onload=function(){xxx();};";
                disableCopyUrl += "document.body.appendChild(newscript);";

                // Only pages under this prefix get the script, injected through a javascript: URL
                // 500 ms after the page finishes.
                if (url.startsWith("http://portal.example")) {
                    final Handler handler = new Handler();
                    final String finalJsa = disableCopyUrl;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:" + finalJsa);
                            Log.i(TAG, "onPageFinished: " + finalJsa);
                        }
                    }, 500);

                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the base client's SSL error behaviour.
                super.onReceivedSslError(view, handler, error);
            }

        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0之后
            // Compatibility mode lets an https page load some http subresources, such as images.
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // Posting queues the first load behind the current UI work. currentPageUrl is set before
        // loadUrl so the host checks pass even before doUpdateVisitedHistory first fires.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mUrl = Util.URL_HRZW;
                TMLog.i("wweb2", System.currentTimeMillis() + "");
                currentPageUrl = mUrl;
                mWebView.loadUrl(mUrl);
            }
        });

    }

    private void initSetting() {
        WebSettings webSettings = mWebView.getSettings();

        // 允许 加载图片。
        webSettings.setLoadsImagesAutomatically(true);
        // 允许javascript打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 使用localStorage则必须打开
        webSettings.setDatabaseEnabled(true);
        // 开启插件使用 WebSettings.PluginState.ON
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置文字缩放
        webSettings.setTextZoom(100);
        //设置开启高优先级，解决fixed无法固定的问题
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置是否允许WebView使用ContentProvider  使得可以在网页中使用content://content-url
        webSettings.setAllowContentAccess(true);
        //启用或禁用DOM存储API。
        webSettings.setDomStorageEnabled(true);
        // Database and app cache live under the app's files directory; the app cache is capped at
        // 32 * 1024 * 1024 = 33,554,432 bytes.
        webSettings.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        webSettings.setAppCacheMaxSize(32 * 1024 * 1024);
        webSettings.setAppCachePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        //启用应用缓存
        webSettings.setAppCacheEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置开启缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport honours the page's viewport meta width, and overview mode zooms out so
        // that width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件。
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // SINGLE_COLUMN reflows content to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Alpha 1 of 255 gives an almost fully transparent black behind the page.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        //文件URL跨域访问设置
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= 21) {//5.0之后
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0之后
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // Gives the WebView focus so page inputs can receive the keyboard.
        mWebView.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code shared by takePhoto, takeVideo and takeShowFile.
        if (requestCode == 100) {
            // If neither callback is pending, for example because the result already came back
            // once, a toast is shown instead.
            if (null != mUploadCallbackBelow) {
                chooseBelow(resultCode, data);
            } else if (null != mUploadCallbackAboveL) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(getContext(),"发生错误",Toast.LENGTH_SHORT).show();
            }
        }

    }

    //5.0以下
    private void chooseBelow(int resultCode, Intent data) {
        // On OK: an Intent with a Uri delivers that Uri, an Intent without one delivers null, and
        // no Intent delivers imageUri. Any other result code delivers null. The callback is
        // cleared afterwards so a later result cannot reuse it.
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

    private void updatePhotos() {
        // 该广播即使多发(即选取照片成功时也发送)也没有关系，只是唤醒系统刷新媒体文件
        if (imageUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }
    //5.0以上
    private void chooseAbove(int resultCode, Intent data) {
        // Same cases as chooseBelow, but values are wrapped in a one-element array, and a null
        // imageUri yields null instead of an empty array.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                mUploadCallbackAboveL.onReceiveValue(imageUri != null ? new Uri[]{imageUri} : null);
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    private void takePhoto() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to items that can be opened as
        // a stream.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "图片选择"), 100);
    }

    private void takeVideo() {
        Intent i =new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("video/*");
        startActivityForResult(Intent.createChooser(i,"视频选择"),100);
    }
    private void takeShowFile() {
        Intent i =new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        startActivityForResult(Intent.createChooser(i,"文件选择"),100);
    }




    @Override
    public void onPostMessage(String answerData) {
        // Page messages are dropped when TMWebFragment.isLoadUrlHost reports false for
        // currentPageUrl against the start URL, so messages from other sites are not acted on.
        if (!TMWebFragment.isLoadUrlHost(Util.URL_HRZW, currentPageUrl)) return;
        if (!TextUtils.isEmpty(answerData)) {
            boolean isBottomNavi = false;
            // A new Function is built for each message, with a flag that is true when the host
            // activity's simple name contains "BottomNavi".
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                isBottomNavi = true;
            }
            new Function(getContext(), this, isBottomNavi, mTitle).excute(answerData, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        // The null check covers a back press before onCreateView has set mWebView.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    public void setTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tilte = bundle.getString("title", "");
            Log.i(TAG, "setTitle tilte = " + tilte);
            // Writes a static field, so the last fragment to call setTitle sets it for every
            // instance; "" is used when the argument is absent.
            Function.mTitle = tilte;
        }
    }

    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));


        if (getActivity() instanceof TablayoutChange) {
            // Level 1 shows the tab layout and any other level hides it, for activities
            // implementing TablayoutChange.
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
        // The listener is set here, before initView attaches the interface, so the page's first
        // calls already reach this fragment.
        getWebInterface().setListeners(this);

        // A non-empty "title" argument sets mTitle, then a "title" key in the "param" JSON
        // overrides it: with title "A" and param {"title":"B"}, mTitle ends up "B". Malformed
        // param JSON makes Gson's fromJson throw.
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString()))
            mTitle = getArguments().get("title").toString();

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);
            if (jsonObject != null && jsonObject.has("title"))
                mTitle = jsonObject.get("title").getAsString();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown drops the WebView from the pool, detaches the interface listener, and
        // unregisters from login changes and EventBus.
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
        // The stored user is sent to the page only when the current host matches, along with the
        // isGotoLogin flag, which is then reset to false either way.
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        if (TMWebFragment.isLoadUrlHost(Util.URL_HRZW, currentPageUrl)) {
            Function.nativeLoginCallback(mWebView, user, isGotoLogin());
        }
        if (isGotoLogin()) { //设置为false
            setGotoLogin(false);
        }

    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        // Logout is forwarded with no host check, whatever page is shown.
        Function.nativeLogoutCallback(mWebView);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        Log.e(TAG, "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));

        // Only an event whose timestamp equals getQrcodeTime is passed to the page. Resetting it
        // to 0 drops a repeat: with a stored time of 1700, the first 1700 event is delivered and a
        // second is ignored.
        if (qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView, qrEvent.getResult());
            setQrcodeTime(0);
        }

    }
}
