/*
 * Runs QQ sign-in under Robolectric against the backend whose data directory startBackend returns.
 * Each test makes the QQ package appear installed and passes Tencent.setLoginUser an open id,
 * token and profile. It then clicks the qqThirhLogin button and polls until the result shows. The
 * first test checks the stored user and the member the backend now holds. The second edits the
 * backend's app and member files first, then launches the app so it opens on the user-centre tab.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.json.JSONObject;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.MemberApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with QQ on the login screen: an account the server doesn't know becomes a new member,
 * which the app keeps as the logged-in user. UserCenterFragment as a bottom tab: its QQ button signs
 * in the member that holds the account, which the app keeps and the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Data directory of the backend; the second test rewrites files in it before it creates the
     * AppRunner and launches the app.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = AppRunner.startBackend();
    }

    @After
    public void tearDown() {
        // Tencent's login user is static, so it is cleared to keep one test's account out of the
        // next.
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
        // Registers a package named com.tencent.mobileqq with Robolectric's package manager, so
        // the device appears to have QQ installed.
        shadowOf(runner.app().getPackageManager()).installPackage(qq);
        // The assertions below expect this open id in the stored user and this nickname on the new
        // member.
        Tencent.setLoginUser("qq-open-9", "qq-token", new JSONObject()
                .put("nickname", "小王").put("figureurl_qq", "").put("gender", "女"));

        Activity login = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.login"));
        login.findViewById(R.id.qqThirhLogin).performClick();
        assertTrue(runner.runUntil(login::isFinishing, 10000));

        TMUser user = TMSharedPUtil.getTMUser(runner.app());
        assertNotNull(user);
        assertEquals("qq-open-9", user.getQq());
        // Reads the member back from the backend by the code the app stored; both the member
        // nickname and the QQ section of other_info must hold the QQ profile's nickname.
        JsonObject member = MemberApi.byCode(user.getMember_code());
        assertEquals("小王", member.get("member_nickname").getAsString());
        assertEquals("小王", member.getAsJsonObject("other_info").getAsJsonObject("qq").get("nick_name").getAsString());
    }

    @Test
    public void theUserCentresQqButtonSignsInTheAccountsMember() throws Exception {
        // a bottom tab naming UserCenterFragment in the app config the backend serves; member 1 holds QQ account qq-open-1
        Path app = new File(data, "app/appconf/app.json").toPath();
        // Replacing the opening text turns "tabs": [ into "tabs": [{"title": "会员", "native": true,
        // "src": "<UserCenterFragment class name>"}, so the new tab comes before the existing
        // entries. If the text is not found, the file is left unchanged and the instanceof check
        // below fails.
        Files.write(app, new String(Files.readAllBytes(app), StandardCharsets.UTF_8).replace("\"tabs\": [",
                "\"tabs\": [{\"title\": \"会员\", \"native\": true, \"src\": \"" + UserCenterFragment.class.getName() + "\"},")
                .getBytes(StandardCharsets.UTF_8));
        Path users = new File(data, "member/users.json").toPath();
        // Adds the qq field to the member named test.
        Files.write(users, new String(Files.readAllBytes(users), StandardCharsets.UTF_8)
                .replace("\"member_name\": \"test\"", "\"qq\": \"qq-open-1\", \"member_name\": \"test\"").getBytes(StandardCharsets.UTF_8));
        AppRunner runner = new AppRunner();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(runner.app().getPackageManager()).installPackage(qq);
        Tencent.setLoginUser("qq-open-1", "qq-token", new JSONObject()
                .put("nickname", "测试用户").put("figureurl_qq", "").put("gender", "男"));
        BottomNavigationActivity main = (BottomNavigationActivity) runner.launchAgain();
        assertTrue(main.getTabs().get(main.getCurrentIndex()).fragment instanceof UserCenterFragment);
        TextView name = main.findViewById(R.id.nick_name_tv);
        // Before the click, the page shows the not-logged-in text.
        assertEquals("未登录", name.getText().toString());

        main.findViewById(R.id.qqThirhLogin).performClick();
        // The name shown is the member's member_name, "test", not the QQ nickname 测试用户.
        assertTrue(runner.runUntil(() -> "test".contentEquals(name.getText()), 10000));
        assertEquals("m0000000000000000000000000000001", TMSharedPUtil.getTMUser(runner.app()).getMember_code());
    }
}
