package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.usercenter.discount_coupon.home.DiscountHomeFragment;
import com.pelnelix.ventures.usercenter.view.PcFeedInfoActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.MemberApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user centre's own screens on the backend's member paths, for the logged-in test member:
 * the daily sign-in, collections, delivery addresses, feedback, binding a mobile, an invite code,
 * the user centre's advert and its layout from the server, the member's comments and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    private static final String MEMBER = "m0000000000000000000000000000001";
    private AppRunner runner;
    private File data;

    @Before
    public void setUp() throws Exception {
        data = AppRunner.startBackend();
        runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        runner.login(10000);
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
    public void theVideoTabListsAndClearsTheVideoCollections() {
        Activity collections = runner.open(new Intent(runner.app(), UserCollectionActivity.class));
        RecyclerView list = collections.findViewById(R.id.collection_list);
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
        ((TabLayout) collections.findViewById(R.id.shouchang_tab_layout)).getTabAt(1).select();
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        assertTrue(AppRunner.texts(collections).contains("视频：春季植树活动"));

        collections.findViewById(R.id.title_edit).performClick();
        collections.findViewById(R.id.delete_tv_1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
        // the articles stay
        assertEquals(2, Backend.store.list("member_stars").size());
    }

    @Test
    public void anAddedAddressIsListedWithItsDistrict() {
        Activity addresses = runner.open(new Intent(runner.app(), UserAddressSettingActivity.class));
        addresses.findViewById(R.id.add_address_tv).performClick();
        Activity edit = runner.run(200);
        ((EditText) edit.findViewById(R.id.name)).setText("李四");
        ((EditText) edit.findViewById(R.id.mobile)).setText("13800000004");
        ((EditText) edit.findViewById(R.id.details)).setText("人民路8号");
        edit.findViewById(R.id.district).performClick();
        tappable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        edit.findViewById(R.id.save_tv).performClick();
        RecyclerView list = addresses.findViewById(R.id.recycler_view);
        assertTrue(runner.runUntil(() -> list.getChildCount() == 1, 10000));
        assertTrue(AppRunner.texts(addresses).contains("北京市北京市东城区人民路8号"));
        assertEquals("东城区", Backend.store.list("member_addresses").get(0).getAsJsonObject().get("district").getAsString());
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
    @Test
    public void anInviteCodeBindsTheInviterAndPaysItsPoints() {
        JsonObject inviter = new JsonObject();
        inviter.addProperty("member_code", "m0000000000000000000000000000002");
        inviter.addProperty("member_id", 2);
        inviter.addProperty("mobile", "13800000003");
        inviter.addProperty("point", 0);
        inviter.addProperty("status", 1);
        inviter.addProperty("deleted", 0);
        Backend.store.list("members", "member/users.json").add(inviter);

        Activity invite = runner.open(new Intent(runner.app(), InviteAwardActivity.class));
        // the member's own code is its member_id
        assertTrue(runner.runUntil(() -> "1".contentEquals(((TextView) invite.findViewById(R.id.my_code_tv)).getText()), 10000));
        ((EditText) invite.findViewById(R.id.invite_code_et)).setText("2");
        invite.findViewById(R.id.submit_btn).performClick();
        assertTrue(runner.runUntil(invite::isFinishing, 10000));
        assertEquals(2, MemberApi.byCode(MEMBER).get("invitep_code").getAsInt());
        assertEquals(10, inviter.get("point").getAsInt());
    }

    @Test
    public void theUserCentresAdvertOpensTheCouponMall() {
        Activity centre = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.UCMain"));
        assertTrue(runner.runUntil(() -> clickable(centre.findViewById(R.id.new_user_center_banner)) != null, 10000));
        clickable(centre.findViewById(R.id.new_user_center_banner)).performClick();
        assertTrue(runner.runUntil(() -> runner.current() instanceof FindThreeFragmentActivity, 10000));
        Activity mall = runner.current();
        assertTrue(runner.runUntil(() -> AppRunner.texts(mall).contains("蓝牙耳机 降噪版"), 10000));
    }

    /** A shown view under v that takes taps and holds no views (the advert's picture), or null. */
    private static View clickable(View v) {
        if (v == null || !v.isShown()) return null;
        if (!(v instanceof ViewGroup)) return v.hasOnClickListeners() ? v : null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
    @Test
    public void aGridEntryOfTheServersLayoutOpensTheCouponMall() throws Exception {
        // the layout the user centre asks the server for: style 1 with one grid entry, a native
        // component named by its class
        String page = "[{\"type\":\"header\",\"style_type\":\"style1\",\"data\":[]},"
                + "{\"type\":\"grid\",\"title\":\"服务\",\"data\":[{\"text\":\"优惠券\",\"img_src\":\"\",\"inner_page_id\":\"0\","
                + "\"jump_type\":\"2\",\"jump_url\":\"\",\"android_url\":\"" + DiscountHomeFragment.class.getName() + "\",\"params\":[]}]}]";
        Files.write(new File(data, "member/memberpage.json").toPath(), page.getBytes(StandardCharsets.UTF_8));

        Activity centre = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.UCMain"));
        assertTrue(runner.runUntil(() -> tappable(centre.getWindow().getDecorView(), "优惠券") != null, 10000));
        tappable(centre.getWindow().getDecorView(), "优惠券").performClick();
        assertTrue(runner.runUntil(() -> runner.current() instanceof FindThreeFragmentActivity, 10000));
        Activity mall = runner.current();
        assertTrue(runner.runUntil(() -> AppRunner.texts(mall).contains("蓝牙耳机 降噪版"), 10000));
    }

    @Test
    public void theMembersCommentIsDeletedAndAPushMessageReadAndDeleted() {
        JsonObject mine = new JsonObject();
        mine.addProperty("member_id", 1);
        mine.addProperty("comment_id", 7);
        mine.addProperty("create_time", 1700000000);
        Backend.store.list("news_comments").add(mine);
        JsonObject others = mine.deepCopy();
        others.addProperty("member_id", 2);
        Backend.store.list("news_comments").add(others);
        TMModelManager models = TMModelManager.getInstance(runner.app());

        assertEquals(1, list(ask(() -> models.getComment(new LinkedHashMap<>(), answer))).size());
        assertEquals(200, ask(() -> models.deleteComment("{\"comment_id\":\"7\"}", answer)).getCode());
        assertEquals(0, list(ask(() -> models.getComment(new LinkedHashMap<>(), answer))).size());
        assertEquals(1, Backend.store.list("news_comments").size());

        assertEquals(200, ask(() -> models.readMessage("{\"push_id\":\"2\"}", answer)).getCode());
        List<Map<String, Object>> pushes = list(ask(() -> models.getMessage(new LinkedHashMap<>(), answer)));
        assertEquals(1.0, pushes.get(0).get("is_read"));
        assertEquals(0.0, pushes.get(1).get("is_read"));
        assertEquals(200, ask(() -> models.deleteMessage("{\"push_id\":\"2\"}", answer)).getCode());
        pushes = list(ask(() -> models.getMessage(new LinkedHashMap<>(), answer)));
        assertEquals(1, pushes.size());
        assertEquals("活动提醒", pushes.get(0).get("title"));
    }

    private final List<TMResponse> answers = new ArrayList<>();
    private final RxResultCallback<TMResponse> answer = new RxResultCallback<TMResponse>() {
        @Override
        public void onNext(Object tag, int code, String msg, TMResponse response) {
            answers.add(response);
        }
    };

    /** Sends a request of the app's models and waits for its answer. */
    private TMResponse ask(Runnable request) {
        answers.clear();
        request.run();
        assertTrue(runner.runUntil(() -> !answers.isEmpty(), 10000));
        return answers.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(TMResponse page) {
        return (List<Map<String, Object>>) ((Map<String, Object>) page.getData()).get("list");
    }

    /** The view that takes taps around a shown text, or null. */
    private static View tappable(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) return p;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tappable(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
