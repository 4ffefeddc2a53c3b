package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.usercenter.view.PcFeedInfoActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.MemberApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user centre's own screens on the backend's member paths, for the logged-in test member:
 * the daily sign-in, collections, a delivery address, feedback and binding a mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    private static final String MEMBER = "m0000000000000000000000000000001";
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        List<Integer> codes = new ArrayList<>();
        TMModelManager.getInstance(runner.app()).login("{\"mobile\":\"13800000001\",\"password\":\"123456\"}",
                new TMUserCallback<TMUser>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMUser user) {
                        codes.add(code);
                    }
                });
        assertTrue(runner.runUntil(() -> !codes.isEmpty(), 10000));
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    private static int memberPoint() {
        return MemberApi.byCode(MEMBER).get("point").getAsInt();
    }

    @Test
    public void signInAddsTheDaysPointsOncePerDay() {
        Activity sign = runner.open(new Intent(runner.app(), MemberSignInActivity.class));
        assertTrue(runner.runUntil(() -> sign.findViewById(R.id.sign_in_enable).getVisibility() == View.VISIBLE, 10000));
        assertEquals("已连续签到0天", ((TextView) sign.findViewById(R.id.day_of_sign_up)).getText().toString());

        sign.findViewById(R.id.center_rl).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(sign).contains("签到成功"), 10000));
        assertEquals(105, memberPoint());

        // a second screen finds today signed: its button stays off
        Activity again = runner.open(new Intent(runner.app(), MemberSignInActivity.class));
        assertTrue(runner.runUntil(() -> again.findViewById(R.id.sign_in_disable).getVisibility() == View.VISIBLE, 10000));
        assertEquals("已连续签到1天", ((TextView) again.findViewById(R.id.day_of_sign_up)).getText().toString());
    }

    @Test
    public void collectionsListAndDeleteTheChosenOne() {
        Activity collections = runner.open(new Intent(runner.app(), UserCollectionActivity.class));
        RecyclerView list = collections.findViewById(R.id.collection_list);
        // the article tab: the member's two articles, newest first
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
        assertTrue(AppRunner.texts(collections).contains("社区服务中心新增便民窗口"));

        collections.findViewById(R.id.title_edit).performClick();
        runner.run(50);
        list.getChildAt(0).performClick();
        collections.findViewById(R.id.delete_tv_2).performClick();
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        assertTrue(AppRunner.texts(collections).contains("本地新闻：城市公园开放夜间游览"));
        assertEquals(2, Backend.store.list("member_stars").size());
    }

    @Test
    public void anEditedAddressIsKept() {
        JsonObject kept = new JsonObject();
        for (String[] kv : new String[][]{{"member_code", MEMBER}, {"real_name", "张三"}, {"mobile", "13800000002"},
                {"country", "中国"}, {"province", "北京市"}, {"city", "北京市"}, {"district", "东城区"}, {"details", "一号院"}}) {
            kept.addProperty(kv[0], kv[1]);
        }
        kept.addProperty("is_default", 1);
        kept.addProperty("status", 1);
        Backend.store.add("member_addresses", kept);

        Activity addresses = runner.open(new Intent(runner.app(), UserAddressSettingActivity.class));
        RecyclerView list = addresses.findViewById(R.id.recycler_view);
        assertTrue(runner.runUntil(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.edit_tv).performClick();
        Activity edit = runner.run(200);
        assertTrue(edit instanceof UserAddressEditActivity);
        ((EditText) edit.findViewById(R.id.details)).setText("二号院3单元");
        edit.findViewById(R.id.save_tv).performClick();
        assertTrue(runner.runUntil(() -> "二号院3单元".equals(kept.get("details").getAsString()), 10000));
        assertEquals("张三", kept.get("real_name").getAsString());
    }

    @Test
    public void feedbackIsKept() {
        Activity feedback = runner.open(new Intent(runner.app(), PcFeedInfoActivity.class));
        ((EditText) feedback.findViewById(R.id.yijiantext)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.tijiao).performClick();
        JsonArray kept = Backend.store.list("member_opinions");
        assertTrue(runner.runUntil(() -> kept.size() == 1, 10000));
        JsonElement opinion = kept.get(0);
        assertEquals("希望增加夜间模式", opinion.getAsJsonObject().get("message").getAsString());
        assertEquals(MEMBER, opinion.getAsJsonObject().get("member_code").getAsString());
    }

    @Test
    public void aBoundMobileMovesToTheMember() {
        // the backend "sends" SMS codes to its log; keep a copy of what it prints
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                stdout.write(b);
                log.write(b);
            }
        }, true));
        try {
            Activity bind = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.bindingMobile"));
            ((EditText) bind.findViewById(R.id.mobile_et)).setText("13900000009");
            bind.findViewById(R.id.validate_code_btn).performClick();
            Pattern sent = Pattern.compile("SMS code for 13900000009 .*?: (\\d{6})");
            assertTrue(runner.runUntil(() -> sent.matcher(log.toString()).find(), 10000));
            Matcher code = sent.matcher(log.toString());
            assertTrue(code.find());
            ((EditText) bind.findViewById(R.id.validate_code_et)).setText(code.group(1));
            bind.findViewById(R.id.login_btn).performClick();
            assertTrue(runner.runUntil(bind::isFinishing, 10000));
            assertEquals("13900000009", MemberApi.byCode(MEMBER).get("mobile").getAsString());
            assertEquals("13900000009", TMSharedPUtil.getTMUser(runner.app()).getMobile());
        } finally {
            System.setOut(stdout);
        }
    }
}
