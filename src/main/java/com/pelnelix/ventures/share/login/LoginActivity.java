/*
 * Runs one sign-in, share or mini-program launch for QQ, Qzone, WeChat or Weibo, chosen by the
 * integer "type" extra in onCreate, and then closes itself. Results go to one static
 * LoginUtil.LoginListener as a code plus, for sign-ins, a map of user fields. The WeChat and
 * Tencent SDK objects are static, built once by initMessage and shared by every instance. A WeChat
 * sign-in result is not delivered to this activity directly: setWxLoginMessage stores it in static
 * fields, and the next onResume picks it up and exchanges the code over HTTP. QQ and Weibo results
 * arrive through onActivityResult, which forwards them to the SDK handlers and then to the
 * listeners below.
 */
package com.pelnelix.ventures.share.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMTextShare;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements WbShareCallback so that WbShareHandler.doResultIntent, called from onActivityResult,
 * can deliver Weibo share results to the three onWbShare methods.
 */
public class LoginActivity extends AppCompatActivity implements WbShareCallback {

    /**
     * Static, so it stays true for as long as the class is loaded. onCreate checks it so that the
     * SDK objects and the broadcast receiver are set up only once.
     */
    private static boolean isInit = false;
    /**
     * Null until initMessage runs. Every WeChat path (sign-in, share, mini program) uses this one
     * shared instance.
     */
    public static IWXAPI api;
    /**
     * Set by setWxLoginMessage and cleared in onResume, so each stored WeChat result is handled
     * only once.
     */
    private static boolean isWxLoginFinish = false;
    /**
     * The authorization code from WeChat. It is only meaningful when wxLoginErrorCode is 0.
     */
    private static String wxAccessCode = "";

    /**
     * One listener shared by all instances and replaced on every setLoginListener call. Every
     * callback checks it for null, so a missing listener only skips the report.
     */
    private static LoginUtil.LoginListener listener;

    /**
     * The error code from the last WeChat sign-in. onResume treats 0 as success, -1 and -2 as
     * cancel, and any other value as an error.
     */
    private static int wxLoginErrorCode = 0;

    /**
     * The "type" extra. Share callbacks pass it back as the result code, so a QQ share reports 13
     * and a Weibo share reports 15. Sign-ins report the fixed codes 1, 2 and 3 instead.
     */
    private int intentType;

    /**
     * Created in initMessage. The QQ sign-in, QQ share and Qzone share paths all use it.
     */
    private static Tencent tencent;
    /**
     * Holds the Weibo token from SelfWbAuthListener.onSuccess. It is only used after
     * isSessionValid passes.
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * Used only by getWxAccessToken. getUserMessage and getWeiboMessage each build their own
     * client.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Non-null only after goWbShare, so onActivityResult forwards to it only during a Weibo share.
     */
    private WbShareHandler shareHandler;

    /**
     * Dismissing this dialog finishes the activity.
     */
    private Dialog dialog;

    /**
     * One Glide target shared by every share that loads an image. Each share sets its callback
     * just before its load, so only the most recent callback receives the bitmap, which is
     * requested at 100 by 100.
     */
    private ImageLoadTarget target = new ImageLoadTarget(100, 100);
    /**
     * Receives QQ sign-in results passed on by Tencent.onActivityResultData.
     */
    private QQLoginListener qqLoginListener = new QQLoginListener();
    /**
     * Receives both QQ and Qzone share results.
     */
    private QQShareListener qqShareListener = new QQShareListener();

    /**
     * The codes are: 1 QQ sign-in, 2 WeChat sign-in, 3 Weibo sign-in, 11 WeChat chat share, 12
     * WeChat timeline share, 13 QQ share, 14 Qzone share, 15 Weibo share and 23 mini-program
     * launch. A missing extra gives 0 and falls to the default, which finishes at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentType = getIntent().getIntExtra("type", 0);
        initDialog();
        // The application context is used because the receiver registered in initMessage and the
        // static SDK objects outlive this activity.
        if (!isInit) {
            initMessage(getApplicationContext());
        }

        switch (intentType) {
            case 1:
                goQqLogin();
                break;
            case 2:
                goWxLogin();
                break;
            case 3:
                goWeiboLogin();
                break;
            case 11:
                goWxShare();
                break;
            case 12:
                goWxLineShare();
                break;
            case 13:
                goQQShare();
                break;
            case 14:
                goQzoneShare();
                break;
            case 15:
                goWbShare();
                break;
            case 23:
                goWxApp();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Reads "app_type" (default 0), "username" and "path" from the intent and builds a launch
     * request. The activity finishes right after sendReq and does not call the listener.
     */
    private void goWxApp() {
        int miniprogramType = getIntent().getIntExtra("app_type", 0);
        String userName = getIntent().getStringExtra("username");
        String path = getIntent().getStringExtra("path");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        // A null or empty path leaves req.path unset.
        if (!TextUtils.isEmpty(path)) {
            req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        // On Android 10 or newer, WeChat is opened before the request is sent. This happens when
        // the device maker is Huawei or Honor, or when the op check in getAppOps does not return
        // 0.
        if ((isEMUI() || !getAppOps(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            api.openWXApp();
            api.openWXApp();
        }
        api.sendReq(req);
        finish();
    }

    /**
     * Compares Build.MANUFACTURER to the two brand strings, ignoring case. For example, "honor"
     * matches.
     */
    private boolean isEMUI() {
        String manufacturer = Build.MANUFACTURER;
        return "HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer);
    }

    /**
     * Calls AppOpsManager.checkOp(op, uid, packageName) by reflection, with op 24, the calling uid
     * and this package. It returns true only when the result is 0. A missing service, a lookup
     * failure or any thrown exception gives false.
     */
    private boolean getAppOps(Context context) {
        boolean isBackgroundEnabled = false;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return isBackgroundEnabled;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return isBackgroundEnabled;
            }
            Object[] arrayOfObject1 = new Object[3];
            arrayOfObject1[0] = Integer.valueOf(24);
            // Outside a binder transaction, Binder.getCallingUid returns this process's own uid.
            arrayOfObject1[1] = Binder.getCallingUid();
            arrayOfObject1[2] = context.getPackageName();
            int m = (Integer) method.invoke(object, arrayOfObject1);
            // 0 表示该操作被允许
            isBackgroundEnabled = m == 0;
        } catch (Exception e) {
            isBackgroundEnabled = false;
        }
        return isBackgroundEnabled;
    }

    /**
     * A WeChat sign-in leaves this activity paused behind WeChat, so the stored result is checked
     * when it comes back to the front. The flag is cleared first so that a later resume does not
     * handle the same result again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isWxLoginFinish) {
            isWxLoginFinish = false;
            switch (wxLoginErrorCode) {
                case -2:
                case -1:
                    if (listener != null) {
                        listener.onCancel(2);
                    }
                    finish();
                    break;
                case 0:
                    // On success the activity stays open. The HTTP callbacks of getWxAccessToken
                    // and getUserMessage finish it.
                    getWxAccessToken(wxAccessCode);
                    break;
                default:
                    if (listener != null) {
                        listener.onError(2, "");
                    }
                    finish();
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Hands the result to each SDK handler that exists: Weibo sign-in, Tencent and Weibo share. A
     * result with RESULT_CANCELED and no data also reports a cancel, with code 1 for sign-in or
     * intentType for shares.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (tencent != null) {
            if (requestCode == Constants.REQUEST_LOGIN) {
                // Tencent parses the result and calls qqLoginListener, which goes on to getQQInfo.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                if (resultCode == RESULT_CANCELED && data == null) {
                    if (listener != null) {
                        listener.onCancel(1);
                    }
                    finish();
                }
            } else if (requestCode == Constants.REQUEST_QQ_SHARE || requestCode == Constants.REQUEST_QZONE_SHARE) {
                if (resultCode == RESULT_CANCELED && data == null) {
                    if (listener != null) {
                        listener.onCancel(intentType);
                    }
                    finish();
                }
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            }
        }

        if (shareHandler != null) {
            // This leads to onWbShareSuccess, onWbShareCancel or onWbShareFail, because this
            // activity is the WbShareCallback.
            shareHandler.doResultIntent(data, this);
        }
    }


    /**
     * Synchronized and static, so concurrent callers run one at a time. It creates and registers
     * the WeChat API with the app id, listens for WeChat's refresh broadcast, creates the Tencent
     * instance, sets isInit and then initializes ShareActivity with the same context.
     */
    public static synchronized void initMessage(Context context) {
        api = WXAPIFactory.createWXAPI(context, LoginConstant.WX_APP_ID, false);
        api.registerApp(LoginConstant.WX_APP_ID);
        // Each time WeChat sends the refresh action, the app id is registered again on the shared
        // api.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(LoginConstant.WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Must run before any QQ or Qzone path, because those paths call tencent without a null
        // check.
        tencent = Tencent.createInstance(LoginConstant.QQ_APP_ID, context);

        isInit = true;
        ShareActivity.initMessage(context);
    }

    /**
     * Uses the loading layout. The dismiss listener closes the activity when the dialog goes away.
     */
    private void initDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(com.pelnelix.ventures.share.R.layout.view_login_loading);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * 微信登录
     */
    private void goWxLogin() {
        // If WeChat is missing, the activity shows a toast and finishes without calling the
        // listener.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            // Only the request is sent here. The code comes back through setWxLoginMessage, and
            // onResume carries it on.
            api.sendReq(req);
        }
    }

    /**
     * The address of a sign-in service's web API: the base config's key when it is set (this
     * machine's backend), otherwise the service's own host.
     */
    private String apiHost(String key, String host) {
        JSONObject config = JSONObject.parseObject(TMSharedPUtil.getTMBaseConfigString(this));
        String url = config == null ? null : config.getString(key);
        return TextUtils.isEmpty(url) ? host : url;
    }

    /**
     * Exchanges the sign-in code for an access token and openid with an asynchronous GET. OkHttp
     * runs both callbacks on a worker thread, so the listener is called off the main thread.
     * Success continues to getUserMessage, and the activity stays open until that finishes.
     */
    private void getWxAccessToken(String code) {
        String loginUrl = apiHost("wechat_api_url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid="
                + LoginConstant.WX_APP_ID + "&secret=" + LoginConstant.WX_APP_SECRET + "&code="
                + code + "&grant_type=authorization_code";
        Request request = new Request.Builder().url(loginUrl).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError(2, e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the whole body, so the body can be read only once.
                String body = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(body);
                String token = jsonObject.getString("access_token");
                String openId = jsonObject.getString("openid");
                // An error answer has no token; it is reported as an error.
                if (TextUtils.isEmpty(token)) {
                    if (listener != null) {
                        listener.onError(2, jsonObject.getString("errmsg"));
                    }
                    finish();
                    return;
                }
                // The openid from this answer is needed as the second parameter of the user-info
                // request.
                getUserMessage(token, openId);
            }
        });
    }


    /**
     * Fetches the WeChat profile and reports it with onComplete(2, map). The keys are type, uid
     * (taken from unionid), member_name, head_pic, sex (an Integer) and openid. fastjson returns
     * null for absent fields, so the map can hold nulls.
     */
    private void getUserMessage(String key, String id) {
        String messageUrl = apiHost("wechat_api_url", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=" + key + "&openid=" + id;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(messageUrl).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError(2, e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(body);
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 2);
                map.put("uid", jsonObject.getString("unionid"));
                map.put("member_name", jsonObject.getString("nickname"));
                map.put("head_pic", jsonObject.getString("headimgurl"));
                map.put("sex", jsonObject.getInteger("sex"));
                map.put("openid", jsonObject.getString("openid"));
                if (listener != null) {
                    listener.onComplete(2, map);
                }
                finish();
            }
        });
    }

    /**
     * 生成方形缩略图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        byte[] result;
        if (bmp == null) {
            result = null;
        } else {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, false);
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
            result = output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int quality = 85;
            // The loop stops at quality 5, because 5 > 10 is false.
            while (result.length >= 32000 && quality > 10) {
                quality -= 10;
                ByteArrayOutputStream smaller = new ByteArrayOutputStream();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, smaller);
                result = smaller.toByteArray();
            }
            Log.i("size", "thump size: " + result.length);
        }
        return result;
    }

    /**
     * b must not be null. An empty array gives null. Otherwise the result comes from
     * BitmapFactory, which returns null for bytes it cannot decode.
     */
    public static Bitmap bytes2Bitmap(byte[] b) {
        return (b.length != 0) ? BitmapFactory.decodeByteArray(b, 0, b.length) : null;
    }

    /**
     * Picks the size method by API level. Before API 12, a 100 by 100 ARGB_8888 bitmap gives 400
     * row bytes × 100 = 40000. From API 19 the allocation count can be larger than the pixel bytes
     * when a bitmap is reused.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        //API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        //API 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            return bitmap.getByteCount();
        }
        // Pre API 12
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Qq登录
     */
    private void goQqLogin() {
        // The "not installed" toast appears only when all three checks say QQ is absent, so any
        // one of them finding QQ lets sign-in go ahead.
        if (!tencent.isQQInstalled(this) && !checkQQ(this) && !isQQClientAvailable(this)) {
            Toast.makeText(this, "您的设备未安装QQ客户端", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The result comes back through onActivityResult, which passes it to qqLoginListener.
            tencent.login(this, "all", qqLoginListener);
        }
    }


    public static boolean checkQQ(Context context) {
        if (context == null ||
                context.getPackageManager() == null) return false;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share"));
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!infos.isEmpty())
            return true;
        else
            return false;
    }


    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for the exact QQ package name. A null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * share_type defaults to 1 and picks link (1), text (2) or picture (3), each read from the
     * "share_param" parcelable. Other values match no case, so nothing is sent.
     */
    private void goWxShare() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = getIntent();
            int shareType = intent.getIntExtra("share_type", 1);
            switch (shareType) {
                case 1:
                    goWxSessionLinkShare((TMLinkShare) intent.getParcelableExtra("share_param"));
                    break;
                case 2:
                    goWxSessionTextShare((TMTextShare) intent.getParcelableExtra("share_param"));
                    break;
                case 3:
                    goWxSessionPicShare((TMPictureShare) intent.getParcelableExtra("share_param"));
                    break;
            }
        }
    }

    /**
     * Sends a webpage message to a WeChat chat once the thumbnail load ends. If the load fails,
     * the bitmap is null, bmpToByteArray returns null, and the message goes without a thumbnail.
     */
    private void goWxSessionLinkShare(TMLinkShare linkShare) {

        Log.i("sharemm", "goWxSessionLinkShare: 走微信分享");


        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = linkShare.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = linkShare.getTitle();
                msg.description = linkShare.getDescription();
                msg.thumbData = bmpToByteArray(bitmap, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                if (listener != null) {
                }
                finish();
            }
        });
        // The callback is set above before this load, so the target has it in place when Glide
        // delivers the image.
        Glide.with(this).load(linkShare.getThumb()).into(target);

    }

    /**
     * Appends the current time in milliseconds to the type. For example, type "webpage" at
     * millisecond 123 gives "webpage123".
     */
    private String buildTransaction(final String type) {
        return type + System.currentTimeMillis();
    }

    /**
     * The same text goes into both the text object and the description. The activity finishes
     * right after sendReq, without waiting for WeChat's reply.
     */
    private void goWxSessionTextShare(TMTextShare textShare) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = textShare.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textShare.getContent();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if (listener != null) {
        }
        finish();
    }

    /**
     * The share content is used as a local image path. WeChat reads the file itself, so nothing is
     * loaded here.
     */
    private void goWxSessionPicShare(TMPictureShare pictureShare) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = pictureShare.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if (listener != null) {
        }
        finish();
    }


    /**
     * 微信分享（朋友圈）
     */
    private void goWxLineShare() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = getIntent();
            int shareType = intent.getIntExtra("share_type", 1);
            switch (shareType) {
                case 1:
                    goWxLineLinkShare((TMLinkShare) intent.getParcelableExtra("share_param"));
                    break;
                case 2:
                    goWxLineTextShare((TMTextShare) intent.getParcelableExtra("share_param"));
                    break;
                case 3:
                    goWxLinePicShare((TMPictureShare) intent.getParcelableExtra("share_param"));
                    break;
            }
        }
    }

    /**
     * Unlike the chat version, a null bitmap leaves thumbData unset instead of passing null
     * through bmpToByteArray.
     */
    private void goWxLineLinkShare(TMLinkShare linkShare) {

        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = linkShare.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = linkShare.getTitle();
                msg.description = linkShare.getDescription();
                if (bitmap != null) {
                    msg.thumbData = bmpToByteArray(bitmap, true);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                if (listener != null) {
                }
                finish();
            }
        });
        Glide.with(this).load(linkShare.getThumb()).into(target);

    }

    /**
     * A timeline text post, built the same way as the chat text share.
     */
    private void goWxLineTextShare(TMTextShare textShare) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = textShare.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textShare.getContent();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        if (listener != null) {
        }
        finish();
    }

    /**
     * A timeline image post, using the share content as the local image path.
     */
    private void goWxLinePicShare(TMPictureShare pictureShare) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = pictureShare.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        if (listener != null) {
        }
        finish();
    }

    /**
     * Weibo share results report intentType, which is 15 here, with null data, after a toast.
     */
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onComplete(intentType, null);
        }
        finish();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onCancel(intentType);
        }
        finish();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onError(intentType, null);
        }
        finish();
    }

    /**
     * QQ分享
     */
    private void goQQShare() {
        if (!tencent.isQQInstalled(this)) {
            Toast.makeText(this, "您的设备未安装QQ客户端", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = getIntent();
            int shareType = intent.getIntExtra("share_type", 1);
            switch (shareType) {
                case 1:
                    goQQLinkShare((TMLinkShare) intent.getParcelableExtra("share_param"));
                    break;
                case 2:
                    goQQTextShare((TMTextShare) intent.getParcelableExtra("share_param"));
                    break;
                case 3:
                    goQQPictureShare((TMPictureShare) intent.getParcelableExtra("share_param"));
                    break;
            }
        }
    }


    /**
     * A req_type 1 share with title, summary, target URL and thumbnail URL. The result reaches
     * qqShareListener through onActivityResult.
     */
    private void goQQLinkShare(TMLinkShare linkShare) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", linkShare.getTitle());
        params.putString("summary", linkShare.getDescription());
        params.putString("targetUrl", linkShare.getUrl());
        params.putString("imageUrl", linkShare.getThumb());
        tencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * Sends plain text by ACTION_SEND, aimed at a QQ activity through a chooser. If building or
     * starting the chooser throws, the bare intent is started instead. Completion is reported with
     * intentType right away, without waiting for the other app.
     */
    public void goQQTextShare(TMTextShare textShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textShare.getContent());
        sendIntent.setType("text/plain");
        try {
            sendIntent.setClassName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            Intent chooserIntent = Intent.createChooser(sendIntent, "选择分享途径");
            // Returning here skips both the listener call and finish.
            if (chooserIntent == null)
                return;
            startActivity(chooserIntent);
        } catch (Exception e) {
            startActivity(sendIntent);
        }
        if (listener != null) {
            listener.onComplete(intentType, null);
        }
        finish();
    }

    /**
     * A req_type 5 share of the local image path given as the share content.
     */
    private void goQQPictureShare(TMPictureShare pictureShare) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", pictureShare.getContent()); //要分享的本地图片URL
        tencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * Same checks and dispatch as goQQShare, sending to Qzone instead.
     */
    private void goQzoneShare() {
        if (!tencent.isQQInstalled(this)) {
            Toast.makeText(this, "您的设备未安装QQ客户端", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = getIntent();
            int shareType = intent.getIntExtra("share_type", 1);
            switch (shareType) {
                case 1:
                    goQzoneLinkShare((TMLinkShare) intent.getParcelableExtra("share_param"));
                    break;
                case 2:
                    goQzoneTextShare((TMTextShare) intent.getParcelableExtra("share_param"));
                    break;
                case 3:
                    goQzonePicShare((TMPictureShare) intent.getParcelableExtra("share_param"));
                    break;
            }
        }
    }

    /**
     * A req_type 0 Qzone share. Qzone takes its image as a list, which holds either the thumbnail
     * or, when the thumbnail is empty, the saved "local_logo" preference, falling back to the
     * default string in the code.
     */
    private void goQzoneLinkShare(TMLinkShare linkShare) {
        Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", linkShare.getTitle());
        params.putString("summary", linkShare.getDescription());
        params.putString("targetUrl", linkShare.getUrl());
        ArrayList<String> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(linkShare.getThumb())) {
            arrayList.add(linkShare.getThumb());
            params.putStringArrayList("imageUrl", arrayList);

        } else {
            // 没有缩略图时使用本地保存的 logo
            SharedPreferences preferences = getSharedPreferences("local_logo", MODE_PRIVATE);
            String filePath = preferences.getString("local_logo", "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_redBlue_32fe2c69.png");
            arrayList.add(filePath);
            params.putStringArrayList("imageUrl", arrayList);
        }
        tencent.shareToQzone(this, params, qqShareListener);
    }

    /**
     * A req_type 3 publish that carries only the summary text.
     */
    private void goQzoneTextShare(TMTextShare linkShare) {
        Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 3);
        params.putString("summary", linkShare.getContent());//摘要
        tencent.publishToQzone(this, params, qqShareListener);
    }

    /**
     * A req_type 3 publish with the picture path as the only list entry.
     */
    private void goQzonePicShare(TMPictureShare tmPictureShare) {
        Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 3);
        //分享的内容

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(tmPictureShare.getContent());
        params.putStringArrayList("imageUrl", arrayList);
        tencent.publishToQzone(this, params, qqShareListener);
    }


    /**
     * 调用sdk微博分享
     */
    private void goWbShare() {
        // 创建微博分享接口实例
        AuthInfo authInfo = new AuthInfo(this, LoginConstant.WB_APP_ID, LoginConstant.WB_APP_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(this, authInfo);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        Intent intent = getIntent();
        int shareType = intent.getIntExtra("share_type", 1);
        switch (shareType) {
            case 1:
                goWbLinkShare((TMLinkShare) intent.getParcelableExtra("share_param"));
                break;
            case 2:
                goWbTextShare((TMTextShare) intent.getParcelableExtra("share_param"));
                break;
            case 3:
                goWbPicShare((TMPictureShare) intent.getParcelableExtra("share_param"));
                break;
        }
    }

    /**
     * Builds a webpage object with a fresh GUID, and text of the title wrapped in '#'. For
     * example, "News" gives "#News#". With a thumbnail URL it waits for Glide and falls back to
     * the saved logo if the load fails. Without a URL it uses the logo at once.
     */
    private void goWbLinkShare(TMLinkShare linkShare) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        final WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = linkShare.getTitle();
        mediaObject.description = linkShare.getDescription();
        mediaObject.actionUrl = linkShare.getUrl();
        mediaObject.defaultText = "分享链接";
        TextObject textObject = new TextObject();
        textObject.text = "#" + linkShare.getTitle() + "#";
        weiboMessage.textObject = textObject;

        if (!TextUtils.isEmpty(linkShare.getThumb())) {
            target.setImageLoadFinish(new ImageLoadFinish() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {
                    if (bitmap == null) {
                        // The return value is not needed, because getMediaObject sets the
                        // thumbnail on this same object.
                        getMediaObject(mediaObject);
                    } else {
                        // The bitmap goes through JPEG bytes and back, giving the 150 by 150
                        // compressed thumbnail.
                        mediaObject.setThumbImage(bytes2Bitmap(bmpToByteArray(bitmap, true)));
                    }
                    weiboMessage.mediaObject = mediaObject;
                    shareHandler.shareMessage(weiboMessage, false);
                }
            });
            Glide.with(this).load(linkShare.getThumb()).into(target);
        } else {
            weiboMessage.mediaObject = getMediaObject(mediaObject);
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * 用本地保存的 logo 作为微博分享的缩略图
     */
    private WebpageObject getMediaObject(WebpageObject mediaObject) {
        SharedPreferences preferences = getSharedPreferences("local_logo", MODE_PRIVATE);
        String filePath = preferences.getString("local_logo", "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_redBlue_32fe2c69.png");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            Bitmap bitmap = bytes2Bitmap(bmpToByteArray(BitmapFactory.decodeStream(fis), true));
            mediaObject.setThumbImage(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mediaObject;
    }


    /**
     * A text-only Weibo post. The result arrives through onActivityResult and doResultIntent.
     */
    private void goWbTextShare(TMTextShare linkShare) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = linkShare.getContent();
        weiboMessage.textObject = textObject;

        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Loads the image named by the share content. A failed or non-bitmap load reports failure
     * through onWbShareFail. Otherwise it posts the image after shrinking it with bmpToByteArray.
     */
    private void goWbPicShare(TMPictureShare tmPictureShare) {
        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                if (bitmap == null) {
                    onWbShareFail();
                } else {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bytes2Bitmap(bmpToByteArray(bitmap, true)));
                    weiboMessage.imageObject = imageObject;
                    shareHandler.shareMessage(weiboMessage, false);
                }
            }
        });
        Glide.with(this).load(tmPictureShare.getContent()).into(target);
    }

    /**
     * 获取QQ登录信息
     */
    private void getQQInfo() {
        QQToken qqToken = tencent.getQQToken();
        UserInfo info = new UserInfo(this, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 1);
                map.put("uid", tencent.getOpenId());
                map.put("member_name", jsonObject.getString("nickname"));
                map.put("head_pic", jsonObject.getString("figureurl_qq"));
                map.put("sex", "男".equals(jsonObject.getString("gender")) ? 1 : 2);
                if (listener != null) {
                    listener.onComplete(1, map);
                }
                finish();
            }

            @Override
            public void onError(UiError uiError) {
                if (listener != null) {
                    listener.onError(1, uiError.errorMessage);
                }
                finish();
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel(1);
                }
                finish();
            }
        });
    }

    /**
     * Created only by goWeiboLogin. onActivityResult forwards to it only while it is non-null.
     */
    private SsoHandler mSsoHandler;

    /**
     * 微博登录
     */
    private void goWeiboLogin() {
        AuthInfo authInfo = new AuthInfo(this, LoginConstant.WB_APP_ID, LoginConstant.WB_APP_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(this, authInfo);
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    /**
     * 获取微博用户信息
     */
    private void getWeiboMessage(String accessToken, String uid) {
        OkHttpClient client = new OkHttpClient();
        String url = apiHost("weibo_api_url", "https://api.weibo.com") + "/2/users/show.json?access_token=" + accessToken + "&uid=" + uid;
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError(2, e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(body);
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 3);
                map.put("uid", jsonObject.getString("idstr"));
                map.put("member_name", jsonObject.getString("screen_name"));
                map.put("head_pic", jsonObject.getString("avatar_hd"));
                map.put("sex", "m".equals(jsonObject.getString("gender")) ? 1 : 2);
                if (listener != null) {
                    listener.onComplete(3, map);
                }
                finish();
            }
        });

    }

    /**
     * 微博认证授权回调类
     */
    public class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                        // The activity stays open until getWeiboMessage's callbacks finish it.
                        getWeiboMessage(mAccessToken.getToken(), mAccessToken.getUid());
                    }
                }
            });
        }

        @Override
        public void cancel() {
            if (listener != null) {
                listener.onCancel(3);
            }
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            if (listener != null) {
                listener.onError(3, errorMessage.getErrorMessage());
            }
            finish();
        }
    }

    /**
     * Null until initMessage has run.
     */
    public static IWXAPI getApi() {
        return api;
    }

    public static boolean isIsInit() {
        return isInit;
    }

    /**
     * 微信登录时获取微信信息
     */
    public static void setWxLoginMessage(String accessCode, int errorCode) {
        wxAccessCode = accessCode;
        wxLoginErrorCode = errorCode;
        isWxLoginFinish = true;
    }

    /**
     * 设置登录回调
     */
    public static void setLoginListener(LoginUtil.LoginListener loginListener) {
        listener = loginListener;
    }

    /**
     * Turns a QQ sign-in response into stored credentials, then fetches the profile. Errors report
     * code 1 and cancels report code 1, and each finishes the activity.
     */
    private class QQLoginListener extends QQBaseUIListener {

        @Override
        protected void doComplete(Object values) {
            super.doComplete(values);
            try {
                // Parses the login response with the keys access_token, expires_in and openid. A
                // parse failure is reported as an error and the activity closes.
                JSONObject jsonObject = JSONObject.parseObject(values.toString());
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");
                // These must be set before getQQInfo, which builds its UserInfo from
                // tencent.getQQToken().
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                getQQInfo();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(1, e.getMessage());
                }
                finish();
            }
        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            if (listener != null) {
                listener.onError(1, e.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            if (listener != null) {
                listener.onCancel(1);
            }
            finish();
        }
    }

    /**
     * Shared by QQ and Qzone shares. Each outcome shows a toast, reports intentType (13 or 14) and
     * finishes.
     */
    private class QQShareListener extends QQBaseUIListener {

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onCancel(intentType);
            }
            finish();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onError(intentType, e.errorMessage);
            }
            finish();
        }

        @Override
        protected void doComplete(Object values) {
            Toast.makeText(LoginActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onComplete(intentType, null);
            }
            finish();
        }
    }

    /**
     * Called with the loaded bitmap, or with null when the load fails or gives a non-bitmap
     * drawable.
     */
    public interface ImageLoadFinish {
        void onLoadFinish(Bitmap bitmap);
    }

    /**
     * A Glide target of fixed size that turns Glide's results into one ImageLoadFinish call.
     */
    public class ImageLoadTarget extends SimpleTarget {

        private ImageLoadFinish imageLoadFinish;

        /**
         * Replaces any earlier callback, so only the last share to set it is notified.
         */
        public void setImageLoadFinish(ImageLoadFinish imageLoadFinish) {
            this.imageLoadFinish = imageLoadFinish;
        }

        public ImageLoadTarget(int width, int height) {
            super(width, height);
        }

        @Override
        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
            // Only a BitmapDrawable yields a bitmap. Any other drawable type is passed on as null.
            if (resource instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                if (imageLoadFinish != null) {
                    imageLoadFinish.onLoadFinish(bitmap);
                }
            } else {
                if (imageLoadFinish != null) {
                    imageLoadFinish.onLoadFinish(null);
                }
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // Failure is reported as a null bitmap, so each callback handles success and failure
            // in one method.
            super.onLoadFailed(errorDrawable);
            if (imageLoadFinish != null) {
                imageLoadFinish.onLoadFinish(null);
            }
        }
    }
}
