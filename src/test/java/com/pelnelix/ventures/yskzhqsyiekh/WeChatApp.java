package com.pelnelix.ventures.yskzhqsyiekh;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side only: plays the WeChat app on the device, for AppRunner. The app's OpenSDK hands its
 * requests to WeChat's entry activity; WeChat answers through the same SDK channel to the app's
 * wxapi.WXEntryActivity: a sign-in with the code of the account signed in here (cancelled when
 * none is), a share as sent.
 */
public class WeChatApp {

    private static String signInCode;

    /** Installs WeChat, signed in with the account that the code stands for (null: none). */
    public static void install(String code) {
        PackageInfo info = new PackageInfo();
        info.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        signInCode = code;
    }

    static boolean handles(Intent intent) {
        return intent.getComponent() != null
                && ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME.equals(intent.getComponent().getPackageName());
    }

    /** WeChat's answer to a request: the intent that opens the app's entry activity, or null. */
    static Intent answer(Context app, Intent request) {
        Bundle extras = request.getExtras();
        BaseResp resp;
        SendAuth.Req auth = new SendAuth.Req(extras);
        if (auth.checkArgs()) {
            SendAuth.Resp signIn = new SendAuth.Resp();
            signIn.code = signInCode;
            signIn.state = auth.state;
            signIn.errCode = signInCode == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
            resp = signIn;
        } else if (new SendMessageToWX.Req(extras).checkArgs()) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else {
            return null;
        }
        resp.transaction = new SendAuth.Req(extras).transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String appPackage = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.targetClassName = appPackage + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        args.content = "weixin://sendresp?appid=" + Uri.parse(request.getStringExtra(ConstantsAPI.CONTENT)).getQueryParameter("appid");
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.launchMode = 1;
        args.bundle = bundle;
        Intent[] sent = new Intent[1];
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        return sent[0].putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }
}
