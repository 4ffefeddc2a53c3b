/*
 * Runs one QQ, WeChat or Weibo login or share request, picked by the integer "type" extra, and
 * finishes when that request ends. onCreate reads the type, sets up the static WeChat API and
 * Tencent instance once per process through initMessage, and then dispatches: 1 to 3 are logins,
 * 11 to 15 are shares, and 23 opens a WeChat mini program. Results go to the static listener given
 * to setLoginListener, with a platform or type code as the first argument. A WeChat login result
 * comes in through the static setWxLoginMessage and is handled in onResume, which turns the code
 * into a token and then a profile over HTTP. QQ and Weibo results come back through
 * onActivityResult to the SDK handlers. Shares that need an image load it through one shared Glide
 * target, whose callback each share method replaces before starting the load.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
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
import com.pelnelix.ventures.share.R;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMTextShare;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShareActivity extends AppCompatActivity implements WbShareCallback {

    /**
     * Shared HTTP client, used only for the WeChat code-for-token exchange; each profile request
     * builds a client of its own.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * Static, so it outlives this activity; initMessage creates it, and the QQ login, share and
     * profile paths all read it.
     */
    private static Tencent tencent;

    /**
     * Set only by goWbShare, so onActivityResult hands results to it only after a Weibo share has
     * started.
     */
    private WbShareHandler shareHandler;

    /**
     * Static WeChat API created in initMessage and also returned by getApi; every WeChat share,
     * login and mini program call goes through it.
     */
    public static IWXAPI api;

    /**
     * Set only by goWeiboLogin; onActivityResult needs it to pass the SSO result back to the Weibo
     * SDK.
     */
    private SsoHandler mSsoHandler;

    /**
     * Dispatch code from the "type" extra; the share callbacks send it back as the first listener
     * argument, for example 13 for a QQ share.
     */
    private int intentType;

    /**
     * Built by initDialog; dismissing it finishes the activity.
     */
    private Dialog dialog;

    /**
     * One Glide target shared by every image share. Each share sets its callback and then starts
     * the load, so the most recently set callback receives the bitmap.
     */
    private ImageLoadTarget target = new ImageLoadTarget(100,100);

    private QQLoginListener qqLoginListener = new QQLoginListener();

    private QQShareListener qqShareListener = new QQShareListener();

    /**
     * Static guard so initMessage runs only once per process; setIsInit(false) makes the next
     * onCreate run it again.
     */
    private static boolean isInit = false;

    /**
     * Set by setWxLoginMessage and cleared in onResume; it marks that wxAccessCode and
     * wxLoginErrorCode hold a result not yet handled.
     */
    private static boolean isWxLoginFinish = false;

    private static String wxAccessCode = "";

    private static int wxLoginErrorCode = 0;

    /**
     * Static, so one listener set before starting the activity receives every callback; each call
     * site checks it for null first.
     */
    private static LoginUtil.LoginListener listener;

    private Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which falls to the default branch and finishes at once.
        intentType = getIntent().getIntExtra("type",0);
        initDialog();
        // Uses the application context, so the WeChat receiver registered in initMessage is not
        // tied to this activity's lifetime.
        if(!isInit){
            initMessage(getApplicationContext());
        }

        switch (intentType){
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
                //调用微信分享
                goWxShare();
                break;
            case 12:
                //调用微信朋友圈分享
                goWxLineShare();
                break;
            case 13:
                //调用QQ分享
                goQQShare();
                break;
            case 14:
                //调用QQ空间分享
                goQzoneShare();
                break;
            case 15:
                //调用微博分享
                goWbShare();
                break;
            case 23:
                //跳转小程序
                goWxApp();
                break;
            default:
                finish();
        }
    }

    /**
     * 跳转小程序
     */
    private void goWxApp() {
        // Default 0 when the extra is missing; the value picks which build of the mini program
        // opens.
        int miniprogramType = getIntent().getIntExtra("app_type", 0);
        String userName = getIntent().getStringExtra("username");
        String path = getIntent().getStringExtra("path");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        // When the path is left unset, the SDK opens the mini program's home page, so an empty
        // path is never sent.
        if (!TextUtils.isEmpty(path)){
            req.path = path;           ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
        // Finishes right after sending, without waiting for WeChat and without calling the
        // listener.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat login result arrives while this activity is in the background, so it is
        // handled when the user comes back. The flag is cleared first so a later resume does not
        // handle the same result twice.
        if(isWxLoginFinish){
            isWxLoginFinish = false;
            // A user cancel and a common error both report cancel with code 2. A success goes on
            // to the token exchange, which finishes later in its HTTP callbacks. Any other error
            // code reports an error with an empty message.
            switch (wxLoginErrorCode){
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_COMM:
                    if(listener != null){
                        listener.onCancel(2);
                    }
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    getWxAccessToken(wxAccessCode);
                    break;
                default:
                    if(listener != null){
                        listener.onError(2,"");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Weibo SSO login results must reach the SDK through this call, or SelfWbAuthListener
        // never fires.
        if (mSsoHandler != null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if(tencent != null){
            // QQ login: the SDK parses the result into qqLoginListener. A cancelled result with no
            // data also reports cancel with code 1 here and finishes.
            if(requestCode == Constants.REQUEST_LOGIN){
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                if(resultCode == RESULT_CANCELED && data == null){
                    if(listener != null){
                        listener.onCancel(1);
                    }
                    finish();
                }
            }else if(requestCode == Constants.REQUEST_QQ_SHARE || requestCode == Constants.REQUEST_QZONE_SHARE){
                if(resultCode == RESULT_CANCELED && data == null){
                    if(listener != null){
                        listener.onCancel(intentType);
                    }
                    finish();
                }
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            }
        }

        // Weibo share results are handed to the handler, which then calls onWbShareSuccess,
        // onWbShareCancel or onWbShareFail on this activity.
        if(shareHandler != null){
            shareHandler.doResultIntent(data,this);
        }
    }

    /**
     * 初始化微信和QQ
     * @param context
     */
    public static synchronized void initMessage(Context context){
        // Static and synchronized, so concurrent callers cannot interleave the setup of the shared
        // api and tencent fields.
        api = WXAPIFactory.createWXAPI(context,LoginConstant.WX_APP_ID,false);
        api.registerApp(LoginConstant.WX_APP_ID);
        // Registers the app id with WeChat again whenever the refresh broadcast arrives, so the
        // registration stays current.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(LoginConstant.WX_APP_ID);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
        tencent = Tencent.createInstance(LoginConstant.QQ_APP_ID, context);
        // Set only after both SDK objects exist, so onCreate skips initialization only once they
        // are ready.
        isInit = true;
    }

    private void initDialog(){
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.view_login_loading);
        // Any dismissal, including by the user, ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * 调用微信进行登录
     */
    private void goWxLogin(){
        boolean b = api.isWXAppInstalled();
        // If WeChat is missing, the user sees a toast and the activity finishes without any
        // listener callback.
        if(!b){
            Toast.makeText(this,"您的设备未安装微信客户端",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            SendAuth.Req req = new SendAuth.Req();
            // The userinfo scope is what lets getUserMessage read the profile later; the result
            // does not come back here but through setWxLoginMessage and onResume.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }

    /**
     * 微信：成功登录后返回code获取access_token
     * @param code
     */
    private void getWxAccessToken(String code){
        // Authorization-code exchange: the app id, app secret and the code received from WeChat
        // are placed in the query string.
        String loginUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" + LoginConstant.WX_APP_ID +
                "&secret=" + LoginConstant.WX_APP_SECRET +
                "&code=" + code +
                "&grant_type=authorization_code";

        Request request = new Request.Builder()
                .url(loginUrl)
                .build();
        // Runs asynchronously; OkHttp runs these callbacks on a background thread, so the listener
        // calls and finish happen off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if(listener != null){
                    listener.onError(2,e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is parsed straight into a JSON object.
                String body = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(body);
                final String token = jsonObject.getString("access_token");
                String openId = jsonObject.getString("openid");
                // An empty access_token means WeChat returned an error object, so its errmsg is
                // passed to the listener as code 2.
                if(TextUtils.isEmpty(token)){
                    if(listener != null){
                        listener.onError(2,jsonObject.getString("errmsg"));
                    }
                    finish();
                    return;
                }
                // On success the token and openid are chained into the profile request, which
                // finishes the activity when it completes.
                getUserMessage(token,openId);
            }
        });
    }

    /**
     * 微信：获取用户的个人信息
     * @param key
     * @param id
     */
    private void getUserMessage(String key,String id){
        String messageUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + key +
                "&openid=" + id;

        // A new client is made here instead of the shared field; the request is still
        // asynchronous.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(messageUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(listener != null){
                    listener.onError(2,e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(body);

                // Same keys as the QQ and Weibo profile maps (type, uid, member_name, head_pic,
                // sex), plus openid for WeChat only. For WeChat the uid is the unionid.
                HashMap<String,Object> map = new HashMap<>();
                map.put("type",2);
                map.put("uid",jsonObject.getString("unionid"));
                map.put("member_name",jsonObject.getString("nickname"));
                map.put("head_pic",jsonObject.getString("headimgurl"));
                // The sex value is passed through as the integer WeChat returns; it is not mapped
                // as in the QQ and Weibo paths.
                map.put("sex",jsonObject.getInteger("sex"));
                map.put("openid",jsonObject.getString("openid"));

                if(listener != null){
                    listener.onComplete(2,map);
                }

                finish();
            }
        });
    }

    /**
     * Builds the thumbnail bytes used by the WeChat and Weibo shares; a null bitmap returns null,
     * so callers can pass a failed image load straight in.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        byte[] result = null;
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        //分享到微信好友，按照宽150高150缩放并压缩，直到压缩到32K以下
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, false);
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, output);

        result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While the result is 32000 bytes or more, it decodes the bytes and runs the whole scale
        // and encode again through a recursive call. For example, a 40000-byte result is encoded
        // again until one pass gives fewer than 32000 bytes.
        while (result.length >= 32000){
            Bitmap bit = ShareActivity.bytes2Bitmap(result);
            result = bmpToByteArray(bit,needRecycle);
        }
        Log.i("size", "thump size: "+result.length);
        return result;
    }

    public static Bitmap bytes2Bitmap(byte[] b) {
        // An empty array gives null; otherwise BitmapFactory returns null itself for data it
        // cannot decode.
        return b.length != 0 ? BitmapFactory.decodeByteArray(b, 0, b.length) : null;
    }

    /**
     * Picks the size call by API level: the allocation size from 19 on, the byte count from 12 on,
     * otherwise row bytes times height. For example, 100x100 ARGB_8888 gives 400 row bytes times
     * 100, which is 40000.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //API 19
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void goQqLogin(){
        // The toast is shown only when all three checks fail: the SDK check, the mqqapi intent
        // probe and the installed package scan.
        if(!tencent.isQQInstalled(this) && !checkQQ(this) && !isQQClientAvailable(this)){
            Toast.makeText(this,"您的设备未安装QQ客户端",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // Requests all scopes; the result comes back through onActivityResult to
            // qqLoginListener.
            tencent.login(this, "all", qqLoginListener);
        }
    }

    /**
     * 检测安卓设备是否安装了QQ客户端
     * @param context
     * @return
     */
    public static boolean checkQQ(Context context) {
        // A null context or package manager counts as not installed.
        if(context == null || context.getPackageManager() == null)
            return false;
        // Checks whether any installed activity handles the mqqapi scheme, which finds the client
        // without knowing its package name.
        Intent intent = new Intent(
                android.content.Intent.ACTION_VIEW, Uri.parse("mqqapi://share"));
        if (context.getPackageManager().queryIntentActivities(
                intent, 0).isEmpty()) {
            return false;
        } else {
            return true;
        }

    }

    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for the QQ package name and returns true on the first
        // match; a null list gives false.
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
     * 点击微信分享
     */
    private void goWxShare(){
        boolean b = api.isWXAppInstalled();
        if(!b){
            Toast.makeText(this,"您的设备未安装微信客户端",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            Intent intent = getIntent();
            // A missing share_type defaults to 1 (link). The share_param extra must hold the bean
            // type that matches share_type: 1 link, 2 text, 3 picture.
            int shareType = intent.getIntExtra("share_type",1);
            switch (shareType){
                case 1:
                    //分享连接
                    TMLinkShare linkShare = intent.getParcelableExtra("share_param");
                    goWxSessionLinkShare(linkShare);
                    break;
                case 2:
                    //分享文字
                    TMTextShare textShare = intent.getParcelableExtra("share_param");
                    goWxSessionTextShare(textShare);
                    break;
                case 3:
                    //分享图片
                    TMPictureShare pictureShare = intent.getParcelableExtra("share_param");
                    goWxSessionPicShare(pictureShare);
                    break;
            }
        }
    }

    /**
     * 微信网址分享
     */
    private void goWxSessionLinkShare(final TMLinkShare linkShare){
        Log.i("sharemm", "goWxSessionLinkShare: 走微信分享");
        // Titles longer than 30 characters keep their first 28 plus "...", so a 35-character title
        // becomes 31. Descriptions longer than 40 keep 38 plus "...", which gives 41. The bean is
        // changed in place.
        if(!TextUtils.isEmpty(linkShare.getTitle()) && linkShare.getTitle().length() > 30){
            linkShare.setTitle(linkShare.getTitle().substring(0,28) + "...");
        }
        if(!TextUtils.isEmpty(linkShare.getDescription()) && linkShare.getDescription().length() > 40){
            linkShare.setDescription(linkShare.getDescription().substring(0,38) + "...");
        }
        // The callback must be set before Glide starts, because the shared target sends whatever
        // bitmap comes back to the callback it currently holds.
        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = linkShare.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = linkShare.getTitle();
                msg.description = linkShare.getDescription();

                // After a failed load the bitmap is null and bmpToByteArray returns null, so the
                // message is sent with no thumbnail.
                byte[] thumb = bmpToByteArray(bitmap, true);
                msg.thumbData = thumb;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // Session scene means a single chat, as opposed to the timeline scene used by the
                // goWxLine methods.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                if(listener != null){

                }
                // Finishes as soon as the request is handed to WeChat; this path never reports the
                // share's outcome to the listener.
                finish();
            }
        });
        Glide.with(this)
                .load(linkShare.getThumb())
                .into(target);
    }

    private String buildTransaction(final String type) {
        // Tags the request with the type followed by the current millisecond count, for example
        // "webpage" followed by that count.
        return type + System.currentTimeMillis();
    }

    /**
     * 微信文字分享
     */
    private void goWxSessionTextShare(final TMTextShare textShare){
        WXTextObject textObj = new WXTextObject();
        // The same content is used both as the text object and as the message description.
        textObj.text = textShare.getContent();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textShare.getContent();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if(listener != null){

        }
        finish();
    }

    /**
     * 微信图片分享
     */
    private void goWxSessionPicShare(final TMPictureShare pictureShare){
        WXImageObject imageObject = new WXImageObject();
        // The picture bean's content is used as a local image path that WeChat reads; nothing is
        // loaded here.
        imageObject.imagePath = pictureShare.getContent();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        if(listener != null){

        }
        finish();
    }

    /**
     * 点击微信朋友圈分享
     */
    private void goWxLineShare(){
        boolean b = api.isWXAppInstalled();
        if(!b){
            Toast.makeText(this,"您的设备未安装微信客户端",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            Intent intent = getIntent();
            // Same dispatch as goWxShare, but each branch posts to the WeChat timeline.
            int shareType = intent.getIntExtra("share_type",1);
            switch (shareType){
                case 1:
                    //分享连接
                    TMLinkShare linkShare = intent.getParcelableExtra("share_param");
                    goWxLineLinkShare(linkShare);
                    break;
                case 2:
                    //分享文字
                    TMTextShare textShare = intent.getParcelableExtra("share_param");
                    goWxLineTextShare(textShare);
                    break;
                case 3:
                    //分享图片
                    TMPictureShare pictureShare = intent.getParcelableExtra("share_param");
                    goWxLinePicShare(pictureShare);
                    break;
            }
        }
    }

    /**
     * 微信朋友圈网址分享
     */
    private void goWxLineLinkShare(final TMLinkShare linkShare){
        if(!TextUtils.isEmpty(linkShare.getTitle()) && linkShare.getTitle().length() > 30){
            linkShare.setTitle(linkShare.getTitle().substring(0,28) + "...");
        }
        if(!TextUtils.isEmpty(linkShare.getDescription()) && linkShare.getDescription().length() > 40){
            linkShare.setDescription(linkShare.getDescription().substring(0,38) + "...");
        }
        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = linkShare.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = linkShare.getTitle();
                msg.description = linkShare.getDescription();
                // Unlike the session link share, this path checks for a null bitmap itself before
                // building the thumbnail.
                if(bitmap != null){
                    msg.thumbData = bmpToByteArray(bitmap, true);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Timeline scene posts to the user's moments feed instead of a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                if(listener != null){

                }
                finish();
            }
        });
        Glide.with(this)
                .load(linkShare.getThumb())
                .into(target);
    }

    /**
     * 微信朋友圈文字分享
     */
    private void goWxLineTextShare(final TMTextShare textShare){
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
        if(listener != null){

        }
        finish();
    }

    /**
     * 微信朋友圈图片分享
     */
    private void goWxLinePicShare(final TMPictureShare pictureShare){
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = pictureShare.getContent();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        if(listener != null){

        }
        finish();
    }

    /**
     * 当微博分享成功的时候调用
     */
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this,"分享成功",Toast.LENGTH_SHORT).show();
        if(listener != null){
            // intentType is 15 here, because only goWbShare registers the Weibo share handler; no
            // data map is sent for shares.
            listener.onComplete(intentType,null);
        }
        finish();
    }

    /**
     * 当微博分享取消的时候调用
     */
    @Override
    public void onWbShareCancel() {
        Toast.makeText(this,"分享取消",Toast.LENGTH_SHORT).show();
        if(listener != null){
            listener.onCancel(intentType);
        }
        finish();
    }

    /**
     * 当微博分享失败的时候调用
     */
    @Override
    public void onWbShareFail() {
        Toast.makeText(this,"分享失败",Toast.LENGTH_SHORT).show();
        if(listener != null){
            // The error message is null; a Weibo picture share that fails to load its image also
            // ends here.
            listener.onError(intentType,null);
        }
        finish();
    }

    /**
     * 点击QQ分享
     */
    private void goQQShare(){
        // Unlike goQqLogin, only the SDK check is used here before sharing.
        if(!tencent.isQQInstalled(this)){
            Toast.makeText(this,"您的设备未安装QQ客户端",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            Intent intent = getIntent();
            int shareType = intent.getIntExtra("share_type",1);
            switch (shareType){
                case 1:
                    //分享连接
                    TMLinkShare linkShare = intent.getParcelableExtra("share_param");
                    goQQLinkShare(linkShare);
                    break;
                case 2:
                    //分享文字
                    TMTextShare textShare = intent.getParcelableExtra("share_param");
                    goQQTextShare(textShare);
                    break;
                case 3:
                    //分享图片
                    TMPictureShare pictureShare = intent.getParcelableExtra("share_param");
                    goQQPictureShare(pictureShare);
                    break;
            }
        }
    }

    /**
     * QQ网址分享
     */
    private void goQQLinkShare(TMLinkShare linkShare){
        if(!TextUtils.isEmpty(linkShare.getTitle()) && linkShare.getTitle().length() > 30){
            linkShare.setTitle(linkShare.getTitle().substring(0,28) + "...");
        }
        if(!TextUtils.isEmpty(linkShare.getDescription()) && linkShare.getDescription().length() > 40){
            linkShare.setDescription(linkShare.getDescription().substring(0,38) + "...");
        }
        final Bundle params = new Bundle();
        // The default type is a link card; the thumbnail is passed as a remote image URL for QQ to
        // fetch.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE,linkShare.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY,linkShare.getDescription());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,linkShare.getUrl());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,linkShare.getThumb());

        tencent.shareToQQ(this,params, qqShareListener);
    }

    /**
     * SDK并不支持纯文字的分享到QQ
     * @param textShare
     */
    public void goQQTextShare(final TMTextShare textShare){
        // Sends a plain-text ACTION_SEND aimed at QQ's activity instead of using the Tencent SDK.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textShare.getContent());
        sendIntent.setType("text/plain");
        try {
            sendIntent.setClassName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            // Wraps the explicit intent in a system chooser titled for picking a share method.
            Intent chooserIntent = Intent.createChooser(sendIntent, "选择分享途径");
            if (chooserIntent == null) {
                return;
            }
            startActivity(chooserIntent);
        } catch (Exception e) {
            // If setting the class or starting the chooser throws, the explicit intent is started
            // directly.
            startActivity(sendIntent);
        }
        // Reports completion at once; the real outcome of the system share is not known here.
        if(listener != null){
            listener.onComplete(intentType,null);
        }
        finish();
    }

    /**
     * QQ图片分享
     */
    private void goQQPictureShare(final TMPictureShare pictureShare){
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        // The content is a local file path given to QQ as an image share.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, pictureShare.getContent());
        tencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * 点击QQ空间分享
     */
    private void goQzoneShare(){
        if(!tencent.isQQInstalled(this)){
            Toast.makeText(this,"您的设备未安装QQ客户端",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            Intent intent = getIntent();
            int shareType = intent.getIntExtra("share_type",1);
            switch (shareType){
                case 1:
                    //分享连接
                    TMLinkShare linkShare = intent.getParcelableExtra("share_param");
                    goQzoneLinkShare(linkShare);
                    break;
                case 2:
                    //分享文字
                    TMTextShare textShare = intent.getParcelableExtra("share_param");
                    goQzoneTextShare(textShare);
                    break;
                case 3:
                    //分享图片
                    TMPictureShare pictureShare = intent.getParcelableExtra("share_param");
                    goQzonePicShare(pictureShare);
                    break;
            }
        }
    }

    /**
     * QQ空间网址分享
     * @param linkShare
     */
    private void goQzoneLinkShare(TMLinkShare linkShare){
        if(!TextUtils.isEmpty(linkShare.getTitle()) && linkShare.getTitle().length() > 30){
            linkShare.setTitle(linkShare.getTitle().substring(0,28) + "...");
        }
        if(!TextUtils.isEmpty(linkShare.getDescription()) && linkShare.getDescription().length() > 40){
            linkShare.setDescription(linkShare.getDescription().substring(0,38) + "...");
        }
        final Bundle params = new Bundle();
        // Qzone link shares take a list of image URLs, not the single string QQ uses.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_NO_TYPE);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE,linkShare.getTitle());
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,linkShare.getDescription());
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,linkShare.getUrl());
        ArrayList<String> arrayList = new ArrayList<>();
        // Without a thumbnail, it uses the path stored under "local_logo" in preferences, or a
        // built-in image URL when none is stored.
        if(!TextUtils.isEmpty(linkShare.getThumb())){
            arrayList.add(linkShare.getThumb());
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,arrayList);
        }else{
            SharedPreferences sharedPreferences = getSharedPreferences("local_logo", Context.MODE_PRIVATE);
            String filePath = sharedPreferences.getString("local_logo","https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_redBlue_32fe2c69.png");
            arrayList.add(filePath);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,arrayList);
        }

        tencent.shareToQzone(this, params, qqShareListener);
    }

    /**
     * QQ空间文字分享
     * @param linkShare
     */
    private void goQzoneTextShare(final TMTextShare linkShare){
        Bundle params = new Bundle();
        // 3: 发表说说
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 3);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, linkShare.getContent());
        // Text goes through publishToQzone with type 3, not shareToQzone, so only a summary is
        // sent.
        tencent.publishToQzone(this, params, qqShareListener);
    }

    /**
     * QQ空间图片分享
     * @param tmPictureShare
     */
    private void goQzonePicShare(final TMPictureShare tmPictureShare){
        Bundle params = new Bundle();
        // 3: 发表说说
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 3);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(tmPictureShare.getContent());
        // The picture content goes in as the only entry of the image list for the post.
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,arrayList);
        tencent.publishToQzone(this, params, qqShareListener);
    }

    private void goWbShare(){
        //实例化其中的一个AuthInfo对象
        AuthInfo authInfo = new AuthInfo(this, LoginConstant.WB_APP_ID, LoginConstant.WB_APP_URL,
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write," +
                        "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
        //第二步通过WbShareHandler类进行重要API的调用，首先需要调用以下代码完成微博客户端相关接口的初始化
        //第三步定义WbShareHandler类的对象
        WbSdk.install(this,authInfo);
        // The handler must be created and registered before any shareMessage call in the branches
        // below.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        Intent intent = getIntent();
        // A missing share_type defaults to 1 (link), as in the other share dispatchers.
        int shareType = intent.getIntExtra("share_type",1);
        switch (shareType){
            case 1:
                //分享连接
                TMLinkShare linkShare = intent.getParcelableExtra("share_param");
                goWbLinkShare(linkShare);
                break;
            case 2:
                //分享文字
                TMTextShare textShare = intent.getParcelableExtra("share_param");
                goWbTextShare(textShare);
                break;
            case 3:
                //分享图片
                TMPictureShare pictureShare = intent.getParcelableExtra("share_param");
                goWbPicShare(pictureShare);
                break;
        }
    }

    /**
     * 微博网址分享
     * @param linkShare
     */
    private void goWbLinkShare(final TMLinkShare linkShare){
        if(!TextUtils.isEmpty(linkShare.getTitle()) && linkShare.getTitle().length() > 30){
            linkShare.setTitle(linkShare.getTitle().substring(0,28) + "...");
        }
        if(!TextUtils.isEmpty(linkShare.getDescription()) && linkShare.getDescription().length() > 40){
            linkShare.setDescription(linkShare.getDescription().substring(0,38) + "...");
        }

        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        final WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each web page object sent to Weibo.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = linkShare.getTitle();
        mediaObject.description = linkShare.getDescription();
        mediaObject.actionUrl = linkShare.getUrl();
        mediaObject.defaultText = "分享链接";

        TextObject textObject = new TextObject();
        // The post text is the title, which may already be cut short, wrapped in # marks.
        textObject.text = "#" + linkShare.getTitle() + "#";
        weiboMessage.textObject = textObject;

        // With a thumbnail URL the share waits for Glide; without one it uses the stored logo
        // right away.
        if(!TextUtils.isEmpty(linkShare.getThumb())){
            target.setImageLoadFinish(new ImageLoadFinish() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {
                    if(bitmap == null){
                        // The return value is not needed here; getMediaObject sets the thumbnail
                        // on the same object it is given.
                        getMediaObject(mediaObject);
                    }else{
                        // Compresses and then decodes back to a Bitmap, because setThumbImage
                        // takes a Bitmap and not bytes.
                        mediaObject.setThumbImage(bytes2Bitmap(bmpToByteArray(bitmap, true)));
                    }

                    weiboMessage.mediaObject = mediaObject;
                    shareHandler.shareMessage(weiboMessage,false);
                }
            });

            Glide.with(this).load(linkShare.getThumb()).into(target);
        }else{
            weiboMessage.mediaObject = getMediaObject(mediaObject);
            shareHandler.shareMessage(weiboMessage,false);
        }

    }

    private WebpageObject getMediaObject(WebpageObject mediaObject){
        // The preference value is opened as a local file path. If the path cannot be opened as a
        // file, as with the built-in URL string, the FileNotFoundException is caught and the
        // object comes back without a thumbnail.
        SharedPreferences sharedPreferences = getSharedPreferences("local_logo", Context.MODE_PRIVATE);
        String filePath = sharedPreferences.getString("local_logo","https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/logo_redBlue_32fe2c69.png");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            Bitmap decodeStream = BitmapFactory.decodeStream(fis);
            // Goes through bmpToByteArray so the logo gets the same 150 by 150 thumbnail size as
            // loaded images.
            byte[] bytes = bmpToByteArray(decodeStream, true);
            Bitmap bitmap = bytes2Bitmap(bytes);
            mediaObject.setThumbImage(bitmap);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(fis != null){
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
     * 微博文字分享
     * @param linkShare
     */
    private void goWbTextShare(final TMTextShare linkShare){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();

        textObject.text = linkShare.getContent();
        weiboMessage.textObject = textObject;

        // Sends only a text object; the outcome comes back through onActivityResult to the
        // WbShareCallback methods.
        shareHandler.shareMessage(weiboMessage,false);
    }

    /**
     * 微博图片分享
     * @param tmPictureShare
     */
    private void goWbPicShare(final TMPictureShare tmPictureShare){
        target.setImageLoadFinish(new ImageLoadFinish() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                // A failed or non-bitmap load reports the share as failed through onWbShareFail,
                // which also finishes.
                if(bitmap == null){
                    onWbShareFail();
                }else{
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bytes2Bitmap(bmpToByteArray(bitmap, true)));
                    weiboMessage.imageObject = imageObject;
                    shareHandler.shareMessage(weiboMessage,false);
                }
            }
        });

        // The picture content is loaded through Glide, so it may be a local path or a URL.
        Glide.with(this)
                .load(tmPictureShare.getContent())
                .into(target);

    }



    public static IWXAPI getApi() {
        return api;
    }

    public static boolean isIsInit() {
        return isInit;
    }

    public static void setIsInit(boolean isInit) {
        // Passing false makes the next onCreate run initMessage again.
        ShareActivity.isInit = isInit;
    }

    /**
     * 保存微信登录结果，在onResume中处理
     * @param accessCode 登录成功返回的ACCESS_CODE
     * @param errCode 返回的错误码
     */
    public static void setWxLoginMessage(String accessCode,int errCode){
        // The flag is set last, marking the code and error pair as ready for onResume.
        wxAccessCode = accessCode;
        wxLoginErrorCode = errCode;
        isWxLoginFinish = true;
    }

    public static void setLoginListener(LoginUtil.LoginListener loginListener){
        // Replaces any earlier listener; the static field keeps it across activity instances until
        // it is replaced.
        listener = loginListener;
    }

    private void getQQInfo(){
        // Relies on the token and openid that QQLoginListener stored on the shared Tencent
        // instance just before calling this.
        QQToken qqToken = tencent.getQQToken();
        UserInfo info = new UserInfo(this, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                HashMap<String,Object> map = new HashMap<>();
                map.put("type",1);
                // For QQ the uid is the openid held by the Tencent instance, not a field of the
                // profile response.
                map.put("uid",tencent.getOpenId());
                map.put("member_name",jsonObject.getString("nickname"));
                map.put("head_pic",jsonObject.getString("figureurl_qq"));
                String gender = jsonObject.getString("gender");
                // "男" maps to 1; any other value, including a missing gender, maps to 2.
                map.put("sex","男".equals(gender) ? 1 : 2);
                if(listener != null){
                    listener.onComplete(1,map);
                }
                finish();
            }

            @Override
            public void onError(UiError uiError) {
                if(listener != null){
                    listener.onError(1,uiError.errorMessage);
                }
                finish();
            }

            @Override
            public void onCancel() {
                if(listener != null){
                    listener.onCancel(1);
                }
                finish();
            }
        });
    }

    /**
     * 调用微博登录
     */
    private void goWeiboLogin(){
        //实例化其中的一个AuthInfo对象
        AuthInfo authInfo = new AuthInfo(this, LoginConstant.WB_APP_ID, LoginConstant.WB_APP_URL,
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write," +
                        "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
        //初始化微博SDK，再通过SsoHandler进行授权
        WbSdk.install(this,authInfo);
        // The SSO result has to be sent back to this handler from onActivityResult before
        // SelfWbAuthListener is called.
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    /**
     * 微博登录回调
     */
    public class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Moves onto the main thread before storing the token and starting the profile
            // request.
            ShareActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(ShareActivity.this, mAccessToken);
                        getWeiboMessage(mAccessToken.getToken(),mAccessToken.getUid());
                    }
                }
            });
        }
        @Override
        public void cancel() {
            if(listener != null){
                // Code 3 is the Weibo login code, matching the dispatch in onCreate.
                listener.onCancel(3);
            }
            finish();
        }
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            if(listener != null){
                listener.onError(3,errorMessage.getErrorMessage());
            }
            finish();
        }
    }

    /**
     * 获取微博用户的个人信息
     * @param accessToken
     * @param uid
     */
    private void getWeiboMessage(String accessToken,String uid){
        OkHttpClient client  = new OkHttpClient();
        // The token and uid from the SSO result go into the query string of the user lookup.
        String url = "https://api.weibo.com/2/users/show.json?access_token=" + accessToken +
                "&uid=" + uid;
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(listener != null){
                    listener.onError(2,e.getMessage());
                }
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(string);

                HashMap<String,Object> map = new HashMap<>();
                map.put("type",3);
                // idstr gives the uid as a string.
                map.put("uid",jsonObject.getString("idstr"));
                map.put("member_name",jsonObject.getString("screen_name"));
                map.put("head_pic",jsonObject.getString("avatar_hd"));
                String gender = jsonObject.getString("gender");
                // "m" maps to 1; any other value maps to 2, as in the QQ profile mapping.
                map.put("sex","m".equals(gender) ? 1 : 2);

                if(listener != null){
                    listener.onComplete(3,map);
                }

                finish();
            }
        });
    }

    private class QQLoginListener extends QQBaseUIListener {
        @Override
        protected void doComplete(Object values) {
            super.doComplete(values);
            try {
                // Any exception while parsing or storing the login values reports an error with
                // code 1 and finishes.
                JSONObject jsonObject = JSONObject.parseObject(values.toString());
                String token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
                String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
                String openId = jsonObject.getString(Constants.PARAM_OPEN_ID);

                // The token, expiry and openid must be stored on the shared Tencent instance
                // before getQQInfo, which reads them back.
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
                getQQInfo();

            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null){
                    listener.onError(1,e.getMessage());
                }
                finish();
            }
        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            if(listener != null){
                listener.onError(1,e.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            if(listener != null){
                listener.onCancel(1);
            }
            finish();
        }
    }

    private class QQShareListener extends QQBaseUIListener{
        @Override
        public void onCancel() {
            Toast.makeText(ShareActivity.this,"分享取消",Toast.LENGTH_SHORT).show();
            if(listener != null){
                // Uses intentType, so QQ and Qzone share results report 13 or 14.
                listener.onCancel(intentType);
            }
            finish();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(ShareActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
            if(listener != null){
                listener.onError(intentType,e.errorMessage);
            }
            finish();
        }

        @Override
        protected void doComplete(Object values) {
            Toast.makeText(ShareActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
            if(listener != null){
                listener.onComplete(intentType,null);
            }
            finish();
        }
    }

    public class ImageLoadTarget extends SimpleTarget{
        private ImageLoadFinish imageLoadFinish;

        public void setImageLoadFinish(ImageLoadFinish imageLoadFinish) {
            this.imageLoadFinish = imageLoadFinish;
        }

        public ImageLoadTarget(int width, int height) {
            // The fixed 100 by 100 size tells Glide what size of resource to deliver.
            super(width, height);
        }

        @Override
        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
            // Only a BitmapDrawable yields a bitmap; any other drawable type is passed on as null.
            if(resource instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                if(imageLoadFinish != null){
                    imageLoadFinish.onLoadFinish(bitmap);
                }
            }else{
                if(imageLoadFinish != null){
                    imageLoadFinish.onLoadFinish(null);
                }
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // A failed load is reported as a null bitmap, so every share callback handles the
            // no-image case through the same method.
            if(imageLoadFinish != null){
                imageLoadFinish.onLoadFinish(null);
            }
        }
    }

    public interface ImageLoadFinish{
        void onLoadFinish(Bitmap bitmap);
    }

}
