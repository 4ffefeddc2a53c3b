/*
 * Covers two paths. login(type) calls LoginUtil.Login from a plain activity with a listener that
 * records "complete", "error" or "cancel" entries, then runs the LoginActivity it started and
 * drains the main looper. signIn(button) starts the backend, opens the app's usercenter.login
 * screen through AppRunner, taps a platform button, waits for the screen to finish and returns the
 * stored TMUser. Each platform's answer is fixed beforehand through static setters, and tearDown
 * clears the Tencent and Weibo users and stops the backend so nothing carries into the next test.
 */
package com.pelnelix.ventures.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.pelnelix.ventures.share.login.LoginConstant;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pelnelix.ventures.yskzhqsyiekh.WeChatApp;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import backend.MemberApi;

/**
 * LoginUtil opens LoginActivity for the chosen platform; the account the platform hands back (or
 * its cancel) reaches the caller's listener. From the login screen, a WeChat or Weibo account ends
 * logged in as the member its profile names.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginJobTest {

    private Activity screen;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        // Both QQ and WeChat are recorded as installed for every test.
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Tencent.setLoginUser(null, null, null);
        SsoHandler.setAuthorizedUser(null, null);
        AppRunner.stopBackend();
    }

    /** Signs in on the login screen with the platform's button; the user the app then keeps. */
    private TMUser signIn(int button) throws Exception {
        // The backend is started inside signIn, so only the sign-in tests need it. stopBackend in
        // tearDown also runs for the other tests.
        AppRunner.startBackend();
        AppRunner runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        // The login screen is resolved by an action built from the package name, not by class.
        Activity login = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        login.findViewById(button).performClick();
        // Polls for up to 10 s. A false result means the screen never finished and fails the
        // assertion.
        assertTrue(runner.runUntil(login::isFinishing, 10000));
        return TMSharedPUtil.getTMUser(runner.app());
    }

    private void login(int type) {
        LoginUtil.Login(type, screen, new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int t, HashMap<String, Object> user) {
                // A TreeMap sorts the keys, so the recorded string is stable, as in head_pic,
                // member_name, sex, type, uid.
                seen.add("complete " + t + " " + new TreeMap<>(user));
            }

            @Override
            public void onError(int t, String throwable) {
                seen.add("error " + t);
            }

            @Override
            public void onCancel(int t) {
                seen.add("cancel " + t);
            }
        });
        // LoginUtil must start LoginActivity from the caller's screen. Building it with that
        // intent and idling delivers the platform answer before the test checks seen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qqLoginHandsBackTheUser() throws Exception {
        Tencent.setLoginUser("qq-open-1", "qq-token", new JSONObject()
                .put("nickname", "小李").put("figureurl_qq", "http://127.0.0.1/head.png").put("gender", "男"));

        login(LoginConstant.QQ_LOGIN);

        // The QQ profile is mapped here: the open id becomes uid, figureurl_qq becomes head_pic,
        // nickname becomes member_name, gender "男" becomes sex=1, and type is QQ_LOGIN, which is
        // 1.
        assertEquals("[complete 1 {head_pic=http://127.0.0.1/head.png, member_name=小李, sex=1, type=1, uid=qq-open-1}]",
                seen.toString());
    }

    @Test
    public void wechatSignInLogsInAsTheAccountItsCodeNames() throws Exception {
        WeChatApp.install("wx-code-1");

        TMUser user = signIn(R.id.weichatThirhLogin);

        assertEquals("wx-open-1", user.getWx());
        // The member code the app kept is looked up on the backend, and its nickname shows which
        // account the code was signed in as.
        assertEquals("微信用户", MemberApi.byCode(user.getMember_code()).get("member_nickname").getAsString());
    }

    @Test
    public void weiboSignInLogsInAsTheAccountOfItsUid() throws Exception {
        SsoHandler.setAuthorizedUser("1750000001", "wb-token");

        TMUser user = signIn(R.id.weiboThirhLogin);

        assertEquals("1750000001", user.getWb());
        assertEquals("微博用户", MemberApi.byCode(user.getMember_code()).get("member_nickname").getAsString());
    }

    @Test
    public void qqLoginWithoutAccountIsACancel() {
        // No Tencent user is set here, and tearDown cleared any earlier one, so QQ answers with a
        // cancel, reported with type 1.
        login(LoginConstant.QQ_LOGIN);

        assertEquals("[cancel 1]", seen.toString());
    }

    @Test
    public void weiboLoginWithoutAccountIsACancel() {
        login(LoginConstant.WB_LOGIN);

        // No Weibo user is set, so the answer is a cancel with WB_LOGIN's type, 3.
        assertEquals("[cancel 3]", seen.toString());
    }

    @Test
    public void wechatLoginCancelledInWeChatIsACancel() {
        // WXEntryActivity hands WeChat's answer over before LoginActivity resumes.
        LoginActivity.setWxLoginMessage("", -2);

        // The message set above, with code -2, is reported as a cancel with WX_LOGIN's type, 2.
        login(LoginConstant.WX_LOGIN);

        assertEquals("[cancel 2]", seen.toString());
    }
}
