package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.MemberApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with QQ on the login screen: an account the server doesn't know becomes a new member,
 * which the app keeps as the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
    }

    @After
    public void tearDown() {
        Tencent.setLoginUser(null, null, null);
        AppRunner.stopBackend();
    }

    @Test
    public void aNewQqAccountBecomesAMember() throws Exception {
        AppRunner runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(runner.app().getPackageManager()).installPackage(qq);
        Tencent.setLoginUser("qq-open-9", "qq-token", new JSONObject()
                .put("nickname", "小王").put("figureurl_qq", "").put("gender", "女"));

        Activity login = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        login.findViewById(R.id.qqThirhLogin).performClick();
        assertTrue(runner.runUntil(login::isFinishing, 10000));

        TMUser user = TMSharedPUtil.getTMUser(runner.app());
        assertNotNull(user);
        assertEquals("qq-open-9", user.getQq());
        JsonObject member = MemberApi.byCode(user.getMember_code());
        assertEquals("小王", member.get("member_nickname").getAsString());
        assertEquals("小王", member.getAsJsonObject("other_info").getAsJsonObject("qq").get("nick_name").getAsString());
    }
}
