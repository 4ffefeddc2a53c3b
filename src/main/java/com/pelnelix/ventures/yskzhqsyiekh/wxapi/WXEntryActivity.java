/*
 * Passes responses from the IWXAPI on. Type 1 responses carry a login code to LoginActivity, while
 * type 2 and type 19 responses go to the PlatformActionListener that TMShareUtil holds, if one is
 * set. handleIntent dispatches the launching intent and any later one to onReq and onResp, and
 * onResp finishes the activity after each response.
 */
package com.pelnelix.ventures.yskzhqsyiekh.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.pelnelix.ventures.share.login.LoginConstant;
import com.pelnelix.ventures.share.util.TMShareUtil;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses LoginActivity's IWXAPI when it is set, and otherwise creates one for
        // LoginConstant.WX_APP_ID, so handleIntent always has an api.
        api = LoginActivity.getApi();
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, LoginConstant.WX_APP_ID, false);
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents to a running instance arrive here, with api already set by onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a type 1 response is cast to SendAuth.Resp to read its code, which goes to
        // LoginActivity together with errCode.
        if (baseResp.getType() == 1) {
            LoginActivity.setWxLoginMessage(((SendAuth.Resp) baseResp).code, baseResp.errCode);
        }

        // 不输出授权码等敏感字段
        Log.i("sharemm2", "type=" + baseResp.getType() + ", errCode=" + baseResp.errCode);
        // The platform comes from TMShareUtil's intent type through getPlatform, e.g. 12 gives
        // WechatMoments; completion is reported whatever errCode holds, with 0 and null as the
        // other arguments.
        if (baseResp.getType() == 2) {
            Log.i("sharemm3", "微信分享回调了22222");
            if (null != TMShareUtil.getInstance(this).getPlatformActionListener()) {
                Log.i("sharemm3", "微信分享类型" + TMShareUtil.getInstance(this).getmIntentType());
                TMShareUtil.getInstance(this).getPlatformActionListener()
                        .onComplete(getPlatform(TMShareUtil.getInstance(this).getmIntentType()), 0, null);
            }
        }
        // A non-empty errStr is reported as an error and anything else as completion, both on the
        // platform for 11, a Wechat.
        if (baseResp.getType() == 19) {
            Log.i("sharemm4", "拉起小程序回调了22222");
            if (null != TMShareUtil.getInstance(this).getPlatformActionListener()) {
                if (!TextUtils.isEmpty(baseResp.errStr)) {
                    TMShareUtil.getInstance(this).getPlatformActionListener().onError(getPlatform(11), 0, new Throwable(baseResp.errStr));
                } else {
                    TMShareUtil.getInstance(this).getPlatformActionListener().onComplete(getPlatform(11), 0, null);
                }
            }
        }
        // Runs for every response type, including those no branch handles.
        finish();
    }

    /**
     * Maps a share type to a new Platform: 11 Wechat, 12 WechatMoments, 13 QQ, 14 QZone; any other
     * value, e.g. 0, falls back to QQ.
     */
    private Platform getPlatform(int need) {
        Platform platform;
        switch (need) {
            case 11:
                platform = new Wechat();
                break;
            case 12:
                platform = new WechatMoments();
                break;
            case 13:
                platform = new QQ();
                break;
            case 14:
                platform = new QZone();
                break;
            default:
                platform = new QQ();
                break;
        }
        return platform;
    }
}
