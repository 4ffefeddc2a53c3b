/*
 * Drives account cancellation through the app's screens against a backend started for each test.
 * setUp stores the theme colours the screens parse and points the base config's common_server_url
 * at the same backend, so the calls for the operations server's sign-in and conditions land there
 * too. The single test seeds a new member and logs in as it through the model manager. It then
 * goes from personal data to the consent screen, checks the refusal without consent and the
 * deletion with it, and confirms that the deleted member's login returns 500. Last, it logs in as
 * the test member, whose cancellation is refused and whose record is kept.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.usercenter.cancellation.AccountCancellationActivity;
import com.pelnelix.ventures.usercenter.cancellation.AccountCancellationResultActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.MemberApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Account cancellation from personal data: the consent box, the operations server's sign-in and
 * its conditions (balance, open orders), then the member's cancellation on the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCancellationTest {

    /**
     * A fresh runner for each test, built in setUp after the backend is up.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // The backend starts before the runner and the stored settings; tearDown stops it after
        // every test.
        AppRunner.startBackend();
        runner = new AppRunner();
        Context app = runner.app();
        TMSharedPUtil.saveTMThemeColor(app, "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(app, "#FFFFFF");
        // the operations server is this backend too, as the base config names it
        JsonObject config = new JsonParser().parse(TMSharedPUtil.getTMBaseConfigString(app)).getAsJsonObject();
        // Only common_server_url is replaced; every other key of the stored base config is saved
        // back as it was read.
        config.addProperty("common_server_url", TMServerConfig.BASE_URL);
        TMSharedPUtil.saveTMBaseConfig(app, config.toString());
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    /**
     * Logs the mobile in with the fixed password 123456 and returns the first code the callback
     * hands over, 200 on success. The test fails if no code arrives within 10000 ms.
     */
    private int login(String mobile) {
        // A list rather than a local int, so the callback can record into it from its anonymous
        // class.
        List<Integer> codes = new ArrayList<>();
        TMModelManager.getInstance(runner.app()).login("{\"mobile\":\"" + mobile + "\",\"password\":\"123456\"}",
                new TMUserCallback<TMUser>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMUser user) {
                        codes.add(code);
                    }
                });
        assertTrue(runner.runUntil(() -> !codes.isEmpty(), 10000));
        return codes.get(0);
    }

    /**
     * One test: the server managers keep the first application they are handed for the whole run.
     */
    @Test
    public void aMemberCancelsOnlyWithTheConsentAndCannotLogInAgain() {
        // A member of its own, id 3 and code ending in 3, so deleting it leaves the test member
        // (code ending in 1) in place for the last step.
        JsonObject member = new JsonObject();
        member.addProperty("member_code", "m0000000000000000000000000000003");
        member.addProperty("member_id", 3);
        member.addProperty("mobile", "13800000005");
        member.addProperty("password", "123456");
        member.addProperty("member_nickname", "新用户");
        member.addProperty("status", 1);
        // Added to the store's live members list, loaded from member/users.json, so the login
        // below finds it.
        Backend.store.list("members", "member/users.json").add(member);
        assertEquals(200, login("13800000005"));

        Activity personal = runner.open(new Intent(runner.app(), PersonalDataActivity.class));
        personal.findViewById(R.id.cancellation_rl).performClick();
        // The screen current after 1200 ms: the tap on the cancellation row must have opened the
        // consent screen.
        Activity consent = runner.run(1200);
        assertTrue(consent instanceof AccountCancellationActivity);
        consent.findViewById(R.id.account_cancellation_btn).performClick();
        // The agreement box is still unticked, so the button only shows this toast.
        assertEquals("请先同意账号注销须知", ShadowToast.getTextOfLatestToast());
        // No navigation happened: the consent screen is still current 200 ms later.
        assertTrue(runner.run(200) == consent);

        ((CheckBox) consent.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        consent.findViewById(R.id.account_cancellation_btn).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(runner.current()).contains("注销成功！"), 10000));
        // The cancellation reached the backend, removed the member from the store, and cleared the
        // member code of the locally saved user.
        assertNull(MemberApi.byCode("m0000000000000000000000000000003"));
        assertNull(TMSharedPUtil.getTMUser(runner.app()).getMember_code());
        // The same mobile and password now fail with 500.
        assertEquals(500, login("13800000005"));

        // the test member has a balance and an open order in the shop: refused, and kept
        assertEquals(200, login("13800000001"));
        // The result screen is opened directly, without the consent step; for this member it must
        // end on 注销失败！ while the member stays in the store.
        Activity result = runner.open(new Intent(runner.app(), AccountCancellationResultActivity.class));
        assertTrue(runner.runUntil(() -> AppRunner.texts(result).contains("注销失败！"), 10000));
        assertNotNull(MemberApi.byCode("m0000000000000000000000000000001"));
    }
}
