package com.pelnelix.ventures.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelectorActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.home.DiscountHomeFragment;
import com.pelnelix.ventures.usercenter.view.PcFeedInfoActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import backend.Backend;
import backend.MemberApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre's own screens on the backend's member paths, for the logged-in test member:
 * the daily sign-in, the real-name data, collections, delivery addresses, feedback, binding a
 * mobile, an invite code, the user centre's advert and its layout from the server, the member's
 * comments and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    /**
     * The logged-in test member; memberPoint, the store checks and the comment and feedback checks
     * all refer to this code.
     */
    private static final String MEMBER = "m0000000000000000000000000000001";
    private AppRunner runner;
    private File data;

    @Before
    public void setUp() throws Exception {
        // The backend's data folder. Files written under it here, such as member/memberpage.json
        // and member/messages.json, change what the server answers afterwards.
        data = AppRunner.startBackend();
        runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        // Logs the test member in, waiting up to 10000 ms, so every test starts signed in.
        runner.login(10000);
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    /**
     * Reads the member's point value from the backend store as it is now, not from the app's
     * cached user.
     */
    private static int memberPoint() {
        return MemberApi.byCode(MEMBER).get("point").getAsInt();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signInAddsTheDaysPointsOncePerDay() {
        // 我的 → 签到
        BottomNavigationActivity main = myTab();
        // The 我的 page builds its contents after the tab opens, so the test waits until the sign-in
        // block exists and is shown.
        assertTrue(runner.runUntil(() -> main.findViewById(R.id.sign_in_ll) != null && main.findViewById(R.id.sign_in_ll).isShown(), 10000));
        shown(main, main.findViewById(R.id.sign_in_ll)).performClick();
        Activity sign = runner.run(200);
        assertTrue(sign instanceof MemberSignInActivity);
        assertTrue(runner.runUntil(() -> sign.findViewById(R.id.sign_in_enable).getVisibility() == View.VISIBLE, 10000));
        // Before the tap the member has signed in 0 days in a row.
        assertEquals("已连续签到0天", ((TextView) sign.findViewById(R.id.day_of_sign_up)).getText().toString());

        // the shown 签到 button takes the tap
        shown(sign, tappable(sign.getWindow().getDecorView(), "签到")).performClick();
        // The success text only appears after the server answers; the member's points must then
        // have become 105.
        assertTrue(runner.runUntil(() -> AppRunner.texts(sign).contains("签到成功"), 10000));
        assertEquals(105, memberPoint());
        // the reward closed, the points fly to the total and the day's mark turns on
        ShadowDialog.getLatestDialog().findViewById(R.id.close_iv).performClick();
        // One second of clock lets the reward's animation end before the page's sign-in mark is
        // read.
        runner.advance(Duration.ofSeconds(1));
        assertEquals("已签到", ((TextView) shown(sign, sign.findViewById(R.id.sign_in_disable))).getText().toString());
        assertEquals(View.GONE, sign.findViewById(R.id.sign_in_enable).getVisibility());
        RecyclerView days = sign.findViewById(R.id.sign_in_schedule_rv);
        // on a phone each day's texts stand on one line, its lines and circle inside the day's cell
        for (int i = 0; i < 7; i++) {
            ViewGroup cell = (ViewGroup) days.getChildAt(i);
            assertEquals(1, ((TextView) cell.findViewById(R.id.text_point)).getLineCount());
            assertEquals(1, ((TextView) cell.findViewById(R.id.text_day)).getLineCount());
            for (int id : new int[]{R.id.view_left, R.id.view_circle, R.id.view_right}) {
                View mark = shown(sign, cell.findViewById(id));
                // The mark's bounds are turned into the cell's coordinates, so the test can check
                // that the mark lies wholly inside its cell.
                Rect r = new Rect(0, 0, mark.getWidth(), mark.getHeight());
                cell.offsetDescendantRectToMyCoords(mark, r);
                assertTrue(new Rect(0, 0, cell.getWidth(), cell.getHeight()).contains(r));
            }
        }
        View today = shown(sign, days.getChildAt(0).findViewById(R.id.view_circle));
        View tomorrow = shown(sign, days.getChildAt(1).findViewById(R.id.view_circle));
        // Day 0 (today) is enabled and day 1 is not; their circles must then draw different
        // colours through the state-dependent background.
        assertTrue(today.isEnabled() && !tomorrow.isEnabled());
        assertNotEquals(shownColour(today), shownColour(tomorrow));
        // back on 我的, the days signed in a row
        runner.back();
        // The 我的 page, still alive under the sign-in screen, now shows one day signed in a row.
        assertTrue(runner.runUntil(() -> AppRunner.texts(main).contains("已连续签到1天"), 10000));

        // a second screen finds today signed: its button stays off
        Activity again = runner.open(new Intent(runner.app(), MemberSignInActivity.class));
        // A fresh screen reads the day as already signed, so only the disabled button shows.
        assertTrue(runner.runUntil(() -> again.findViewById(R.id.sign_in_disable).getVisibility() == View.VISIBLE, 10000));
        assertEquals("已连续签到1天", ((TextView) again.findViewById(R.id.day_of_sign_up)).getText().toString());
    }

    @Test
    public void realNameDataIsSentWithBothIdPhotosPickedByTappingThem() throws Exception {
        // the user centre's layout from the server: style 2, whose 个人资料 button opens the personal data
        Files.write(new File(data, "member/memberpage.json").toPath(),
                "[{\"type\":\"header\",\"style_type\":\"style2\",\"data\":[]}]".getBytes(StandardCharsets.UTF_8));
        // Both permissions are granted before the photo taps below open the picker.
        runner.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Written before myTab, so the user centre reads the style-2 layout when it loads.
        BottomNavigationActivity main = myTab();
        assertTrue(runner.runUntil(() -> tappable(main.getWindow().getDecorView(), "个人资料") != null, 10000));
        shown(main, tappable(main.getWindow().getDecorView(), "个人资料")).performClick();
        Activity personal = runner.run(300);
        assertTrue(personal instanceof PersonalDataActivity);
        // each value stands in its label's row, right of the label, and its arrow (if any) after it in the row
        int[][] rows = {{R.id.mobile_rl, R.id.mobile_tv, R.id.mobile_arrow_iv}, {R.id.sex_rl, R.id.sex_tv, R.id.sex_arrow_iv},
                {R.id.birthday_rl, R.id.birthday_tv, R.id.birthday_arrow_iv}, {R.id.nick_name_rl, R.id.nick_name_tv, R.id.nick_name_arrow_iv},
                {R.id.avatar_rl, R.id.avatar_iv, 0}, {R.id.authentication_rl, R.id.authentication_tv, R.id.authentication_iv},
                {R.id.third_platform_binding, R.id.third_platform_binded, R.id.third_platform_img}};
        // Each row is {row, value, arrow}; an arrow id of 0 (the avatar) means the row has no
        // arrow to check.
        for (int[] r : rows) {
            ViewGroup row = (ViewGroup) shown(personal, personal.findViewById(r[0]));
            Rect box = AppRunner.at(row), label = AppRunner.at(row.getChildAt(0));
            Rect value = AppRunner.at(shown(personal, personal.findViewById(r[1])));
            // The label is taken as the row's first child. The value must sit inside the row's top
            // and bottom and start at or right of the label's right edge.
            assertTrue(personal.getResources().getResourceEntryName(r[1]) + " " + value + " in its row " + box,
                    value.top >= box.top && value.bottom <= box.bottom && value.left >= label.right);
            Rect arrow = r[2] == 0 ? null : AppRunner.at(shown(personal, personal.findViewById(r[2])));
            // && binds tighter than ||, so a missing arrow passes. A present arrow must lie inside
            // the row and start at or right of the value's right edge.
            assertTrue(arrow + " after " + value + " in its row " + box, arrow == null || box.contains(arrow) && arrow.left >= value.right);
        }
        // the nickname row's dialog: the line under the field carries no text
        shown(personal, personal.findViewById(R.id.nick_name_rl)).performClick();
        TextView line = ShadowDialog.getLatestDialog().findViewById(R.id.uc_password_line_tv);
        // The line under the nickname field holds an empty string. The dialog is then cancelled,
        // so the nickname stays unchanged.
        assertEquals("", line.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancle).performClick();
        shown(personal, tappable(personal.getWindow().getDecorView(), "实名认证")).performClick();
        Activity auth = runner.run(300);
        assertTrue(auth instanceof UserAuthActivity);

        // each photo shown is tapped, a picture chosen in the picker shows there and is uploaded
        for (int id : new int[]{R.id.auth_image_1, R.id.auth_image_2}) {
            ImageView photo = (ImageView) shown(auth, auth.findViewById(id));
            // The toast count is taken before each tap, so the success toast of the first photo
            // cannot satisfy the wait for the second.
            int toasts = ShadowToast.shownToastCount();
            shown(auth, tapTarget(photo)).performClick();
            Activity picker = runner.run(100);
            assertTrue(picker instanceof MultiImageSelectorActivity);
            // The picker's result is handed to the auth screen directly, carrying the path of a
            // freshly written JPEG, and the picker is then finished.
            shadowOf(auth).receiveResult(picker.getIntent(), Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture()))));
            picker.finish();
            assertTrue(runner.runUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                    && ShadowToast.shownToastCount() > toasts && "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
        // the name and the ID number are typed in
        for (int id : new int[]{R.id.name_tv, R.id.idcard_tv}) {
            assertTrue(shown(auth, auth.findViewById(id)).onCheckIsTextEditor());
        }
        ((TextView) auth.findViewById(R.id.name_tv)).setText("张三");
        // an ID number with a letter among its first 17 characters is refused on the page
        ((TextView) auth.findViewById(R.id.idcard_tv)).setText("1101051949I231002X");
        shown(auth, tappable(auth.getWindow().getDecorView(), "提交")).performClick();
        assertEquals("请输入正确的18位身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        ((TextView) auth.findViewById(R.id.idcard_tv)).setText("");
        // no ID number: the page lets it through, and so does the server
        shown(auth, tappable(auth.getWindow().getDecorView(), "提交")).performClick();
        // With the ID field empty, both the page and the server accept the form, and the screen
        // closes.
        assertTrue(runner.runUntil(auth::isFinishing, 10000));
        JsonObject member = MemberApi.byCode(MEMBER);
        // The store now shows certification status 2 and the typed name. The two uploaded photos
        // have different values, so each tap filled its own slot.
        assertEquals(2, member.get("is_certification").getAsInt());
        assertEquals("张三", member.get("member_real_name").getAsString());
        assertNotEquals(member.get("pic_idcard_z").getAsString(), member.get("pic_idcard_f").getAsString());
    }

    @Test
    public void collectionsListAndDeleteTheChosenOne() {
        // two more articles, older than the member's two
        JsonArray stars = Backend.store.list("member_stars", "member/stars.json");
        // Two copies of the first stored star, with star_id 4 and 5 and create_time 1600000004 and
        // 1600000005, appended to the live list.
        for (int id = 4; id <= 5; id++) {
            JsonObject star = stars.get(0).getAsJsonObject().deepCopy();
            star.addProperty("star_id", id);
            star.addProperty("title", "旧文" + id);
            star.addProperty("create_time", 1600000000 + id);
            stars.add(star);
        }
        Activity collections = runner.open(new Intent(runner.app(), UserCollectionActivity.class));
        RecyclerView list = collections.findViewById(R.id.collection_list);
        // the article tab: the member's four articles, newest first
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 10000));
        assertTrue(AppRunner.texts(collections).contains("社区食堂开业"));
        // a second row shows on the first screen; the tabs and 编辑 stand in the header
        AppRunner.layout(collections);
        // After a layout, at least two rows exist and the second one starts above the list's
        // bottom edge, so it shows without scrolling.
        assertTrue(list.getChildCount() >= 2 && list.getChildAt(1).getTop() < list.getHeight());
        Rect header = AppRunner.at(collections.findViewById(R.id.base_header_rl));
        for (int id : new int[]{R.id.shouchang_tab_layout, R.id.title_edit}) {
            assertTrue(header.contains(AppRunner.at(shown(collections, collections.findViewById(id)))));
        }

        // 编辑 switches the list to choosing. The first row is then chosen, and delete_tv_2 deletes
        // only the chosen entries.
        collections.findViewById(R.id.title_edit).performClick();
        runner.run(50);
        list.getChildAt(0).performClick();
        collections.findViewById(R.id.delete_tv_2).performClick();
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        assertTrue(AppRunner.texts(collections).contains("城市绿道全线贯通"));
        // The deletion reached the store, which is checked to hold 4 stars afterwards.
        assertEquals(4, Backend.store.list("member_stars").size());
    }

    @Test
    public void theVideoTabListsAndClearsTheVideoCollections() {
        Activity collections = runner.open(new Intent(runner.app(), UserCollectionActivity.class));
        RecyclerView list = collections.findViewById(R.id.collection_list);
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
        // the shown tab 视频 and 编辑 in the header take the taps
        TabLayout tabs = collections.findViewById(R.id.shouchang_tab_layout);
        // A TabLayout's child 0 is its tab strip, and that strip's child 1 is the second tab, 视频.
        shown(collections, ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).performClick();
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        assertTrue(AppRunner.texts(collections).contains("视频：春季植树活动"));

        shown(collections, collections.findViewById(R.id.title_edit)).performClick();
        // In edit mode the header button reads 取消.
        assertEquals("取消", ((TextView) collections.findViewById(R.id.title_edit)).getText().toString());
        // delete_tv_1 clears everything, but only once the confirmation dialog's positive button
        // is pressed.
        collections.findViewById(R.id.delete_tv_1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
        // the articles stay
        assertEquals(2, Backend.store.list("member_stars").size());
    }

    @Test
    public void historyEditsInItsHeaderAndDeletesTheChosenEntry() {
        Activity history = runner.open(new Intent(runner.app(), PcUserHistoryActivity.class));
        assertTrue(runner.runUntil(() -> AppRunner.texts(history).contains("社区食堂开业"), 10000));
        // 编辑 stands in the header; tapped, it shows the clear-all and the delete of the chosen
        View edit = shown(history, history.findViewById(R.id.title_edit));
        assertTrue(AppRunner.at(history.findViewById(R.id.base_header_rl)).contains(AppRunner.at(edit)));
        edit.performClick();
        // In edit mode delete_tv_1 reads 一键清空, and delete_tv_2 must show with a size as well.
        assertEquals("一键清空", ((TextView) shown(history, history.findViewById(R.id.delete_tv_1))).getText().toString());
        shown(history, history.findViewById(R.id.delete_tv_2));
        // Tapping the entry's text chooses it, so delete_tv_2 removes only that entry, both from
        // the screen and from member_footprints.
        tappable(history.getWindow().getDecorView(), "城市绿道全线贯通").performClick();
        history.findViewById(R.id.delete_tv_2).performClick();
        assertTrue(runner.runUntil(() -> !AppRunner.texts(history).contains("城市绿道全线贯通"), 10000));
        assertTrue(AppRunner.texts(history).contains("社区食堂开业"));
        assertEquals(1, Backend.store.list("member_footprints").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messagesListOverThePageAndLoadTheOlderOnesAtItsEnd() throws Exception {
        JsonArray messages = new JsonArray();
        // 25 messages, ids 25 down to 1. Only id 25 has a url and content, so only the first row
        // shows its link.
        for (int id = 25; id >= 1; id--) {
            JsonObject message = new JsonObject();
            message.addProperty("push_id", id);
            message.addProperty("title", "通知" + id);
            message.addProperty("url", id == 25 ? "news/25.html" : "");
            if (id == 25) message.addProperty("content", "本周六上午九点起，城东社区服务中心举办便民服务活动，理发、量血压、修家电，欢迎居民前来参加。");
            messages.add(message);
        }
        Files.write(new File(data, "member/messages.json").toPath(), messages.toString().getBytes(StandardCharsets.UTF_8));
        Activity inbox = runner.open(new Intent(runner.app(), PcWeiduNewActivity.class));
        ListView list = inbox.findViewById(R.id.collection_list);
        // The first page holds 20 of the 25 messages.
        assertTrue(runner.runUntil(() -> list.getCount() == 20, 10000));
        // the list fills the page under the header; pulled up at its end, the older five follow
        AppRunner.layout(inbox);
        // The list's bottom lies past 1800 px, so it reaches near the foot of the 1920 px screen
        // under the header.
        assertTrue(AppRunner.at(list).bottom > 1800);
        // the newest has a link: its 查看详情>> shows in its row, and each row shows the app's logo
        View row = list.getChildAt(0);
        Rect link = AppRunner.at(row.findViewById(R.id.url));
        assertTrue(link.width() > 0 && AppRunner.at(row).contains(link));
        assertNotNull(((ImageView) row.findViewById(R.id.iv_logo_message)).getDrawable());
        // Selecting row 19, the last one loaded, scrolls the list to its end, and the layout
        // applies the scroll before the drag.
        list.setSelection(19);
        AppRunner.layout(inbox);
        Rect at = AppRunner.at(list);
        long t = SystemClock.uptimeMillis();
        View window = inbox.getWindow().getDecorView();
        // A drag from 100 px above the list's bottom, first up 50 px and then to its top, pulls
        // the end up. The next page then adds messages 5 down to 1, making 25.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, at.bottom - 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, at.bottom - 150, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, at.top, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, at.top, 0));
        assertTrue(runner.runUntil(() -> list.getCount() == 25, 10000));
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
        // The district dialog is confirmed as it opens, so its first choice is kept: the listed
        // address reads 北京市北京市东城区 followed by the typed details.
        tappable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        edit.findViewById(R.id.save_tv).performClick();
        RecyclerView list = addresses.findViewById(R.id.recycler_view);
        assertTrue(runner.runUntil(() -> list.getChildCount() == 1, 10000));
        assertTrue(AppRunner.texts(addresses).contains("北京市北京市东城区人民路8号"));
        // The saved address carries the district on its own, as 东城区.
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
        // The object itself is added to the store, and the wait below reads kept directly. The
        // check therefore relies on the server editing this very object.
        Backend.store.add("member_addresses", kept);

        Activity addresses = runner.open(new Intent(runner.app(), UserAddressSettingActivity.class));
        RecyclerView list = addresses.findViewById(R.id.recycler_view);
        assertTrue(runner.runUntil(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.edit_tv).performClick();
        Activity edit = runner.run(200);
        assertTrue(edit instanceof UserAddressEditActivity);
        ((EditText) edit.findViewById(R.id.details)).setText("二号院3单元");
        edit.findViewById(R.id.save_tv).performClick();
        // Only the details field changed on the screen; the name saved beside it must stay 张三.
        assertTrue(runner.runUntil(() -> "二号院3单元".equals(kept.get("details").getAsString()), 10000));
        assertEquals("张三", kept.get("real_name").getAsString());
    }

    @Test
    public void feedbackIsKept() {
        Activity feedback = runner.open(new Intent(runner.app(), PcFeedInfoActivity.class));
        ((EditText) feedback.findViewById(R.id.yijiantext)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.tijiao).performClick();
        // The live list is taken before the answer arrives and then polled until the opinion
        // appears.
        JsonArray kept = Backend.store.list("member_opinions");
        assertTrue(runner.runUntil(() -> kept.size() == 1, 10000));
        JsonElement opinion = kept.get(0);
        assertEquals("希望增加夜间模式", opinion.getAsJsonObject().get("message").getAsString());
        // The opinion is saved under the logged-in member's code.
        assertEquals(MEMBER, opinion.getAsJsonObject().get("member_code").getAsString());
    }

    @Test
    public void aBoundMobileMovesToTheMember() {
        // the backend "sends" SMS codes to its log; keep a copy of what it prints
        PrintStream stdout = System.out;
        // The same tee as in setUp of the password test, but local: only this test reads SMS
        // codes, and finally restores the stream even if an assertion fails.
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
            // The pattern needs the six digits sent to 13900000009; a second matcher then extracts
            // them once the wait has found them.
            Pattern sent = Pattern.compile("SMS code for 13900000009 .*?: (\\d{6})");
            assertTrue(runner.runUntil(() -> sent.matcher(log.toString()).find(), 10000));
            Matcher code = sent.matcher(log.toString());
            assertTrue(code.find());
            ((EditText) bind.findViewById(R.id.validate_code_et)).setText(code.group(1));
            bind.findViewById(R.id.login_btn).performClick();
            assertTrue(runner.runUntil(bind::isFinishing, 10000));
            assertEquals("13900000009", MemberApi.byCode(MEMBER).get("mobile").getAsString());
            // The new mobile is both in the store and in the locally saved user.
            assertEquals("13900000009", TMSharedPUtil.getTMUser(runner.app()).getMobile());
        } finally {
            System.setOut(stdout);
        }
    }
    @Test
    public void anInviteCodeBindsTheInviterAndPaysItsPoints() {
        // A second member, id 2 with 0 points, is added so an invite code can name it.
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
        // Binding code 2 stores 2 as the member's invitep_code and pays the inviter 10 points, 0
        // going to 10, in the store object added above.
        assertEquals(10, inviter.get("point").getAsInt());

        // reopened, the bound inviter's row is gone with its field; the own code stands in its labelled row
        Activity again = runner.open(new Intent(runner.app(), InviteAwardActivity.class));
        // Once an inviter is bound, its row is hidden with the field, while the member's own code
        // still shows inside rl_my_code.
        assertTrue(runner.runUntil(() -> again.findViewById(R.id.rl_invite_p_code).getVisibility() == View.GONE, 10000));
        assertFalse(again.findViewById(R.id.invite_code_et).isShown());
        assertTrue(again.findViewById(R.id.my_code_tv).isShown());
        assertEquals(again.findViewById(R.id.rl_my_code), again.findViewById(R.id.my_code_tv).getParent());

        // the unit search: the key field under the header, 社区 finds one unit, its 选择 fills the unit code
        again.findViewById(R.id.iv_search_invite_unit).performClick();
        Activity search = runner.run(200);
        EditText key = (EditText) shown(search, search.findViewById(R.id.et_key));
        // The key field stands above the result list.
        assertTrue(AppRunner.at(key).top < AppRunner.at(search.findViewById(R.id.companyList)).top);
        key.setText("社区");
        RecyclerView units = search.findViewById(R.id.companyList);
        assertTrue(runner.runUntil(() -> units.getAdapter().getItemCount() == 1 && AppRunner.texts(search).contains("城东社区服务中心"), 10000));
        AppRunner.layout(search);
        tappable(search.getWindow().getDecorView(), "选择").performClick();
        // 选择 finishes the search screen at once. Its result code and intent are then delivered to
        // the invite screen by hand, which fills the unit code 8003.
        assertTrue(search.isFinishing());
        shadowOf(again).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("8003", ((EditText) again.findViewById(R.id.invite_unit_code_et)).getText().toString());
    }

    @Test
    public void theUserCentresAdvertOpensTheCouponMall() {
        // Opens the user centre by its intent action.
        Activity centre = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.UCMain"));
        // Waits until the banner holds a shown, tappable leaf, then taps that leaf.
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
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGridEntryOfTheServersLayoutOpensTheCouponMall() throws Exception {
        // the layout the user centre asks the server for: style 1 with a grid of two entries, each
        // a native component named by its class
        String entry = "{\"text\":\"%s\",\"img_src\":\"\",\"inner_page_id\":\"0\",\"jump_type\":\"2\",\"jump_url\":\"\",\"android_url\":\""
                + DiscountHomeFragment.class.getName() + "\",\"params\":[]}";
        String page = "[{\"type\":\"header\",\"style_type\":\"style1\",\"data\":[]},{\"type\":\"grid\",\"title\":\"服务\",\"data\":["
                + String.join(",", Stream.of("优惠券", "积分商城").map(t -> String.format(entry, t)).toArray(String[]::new)) + "]}]";
        Files.write(new File(data, "member/memberpage.json").toPath(), page.getBytes(StandardCharsets.UTF_8));

        Activity centre = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.UCMain"));
        assertTrue(runner.runUntil(() -> tappable(centre.getWindow().getDecorView(), "优惠券") != null, 10000));
        // each label, under its icon, reads on one line; the section's title stands above its grid
        for (String text : new String[] {"优惠券", "积分商城"}) {
            // The label is looked up inside the view that takes the tap, and must fit on one line
            // at the phone size set by the qualifiers.
            TextView label = shown(centre, tappable(centre.getWindow().getDecorView(), text)).findViewById(R.id.function_name_tv);
            assertEquals(text, 1, label.getLineCount());
        }
        // The tappable entry's grandparent is taken as the section, which holds both the title and
        // the grid.
        View section = (View) shown(centre, tappable(centre.getWindow().getDecorView(), "优惠券")).getParent().getParent();
        assertTrue(AppRunner.at(section.findViewById(R.id.function_title_tv)).bottom <= AppRunner.at(section.findViewById(R.id.function_rv)).top);
        tappable(centre.getWindow().getDecorView(), "优惠券").performClick();
        assertTrue(runner.runUntil(() -> runner.current() instanceof FindThreeFragmentActivity, 10000));
        Activity mall = runner.current();
        assertTrue(runner.runUntil(() -> AppRunner.texts(mall).contains("蓝牙耳机 降噪版"), 10000));
    }

    @Test
    public void closingTheUserCentreLetsGoOfItsMenus() throws Exception {
        // A single entry, this time without android_url.
        String page = "[{\"type\":\"header\",\"style_type\":\"style1\",\"data\":[]},{\"type\":\"grid\",\"title\":\"服务\",\"data\":["
                + "{\"text\":\"优惠券\",\"img_src\":\"\",\"inner_page_id\":\"0\",\"jump_type\":\"2\",\"jump_url\":\"\",\"params\":[]}]}]";
        Files.write(new File(data, "member/memberpage.json").toPath(), page.getBytes(StandardCharsets.UTF_8));
        Activity centre = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.UCMain"));
        assertTrue(runner.runUntil(() -> tappable(centre.getWindow().getDecorView(), "优惠券") != null, 10000));
        // The adapter of the RecyclerView that directly holds the tappable entry.
        RecyclerView.Adapter<?> menu = ((RecyclerView) tappable(centre.getWindow().getDecorView(), "优惠券").getParent()).getAdapter();
        assertTrue(EventBus.getDefault().isRegistered(menu));

        runner.back();
        // Going back destroys the centre, and by then its menu adapter must have unregistered from
        // the default EventBus.
        assertTrue(centre.isDestroyed());
        assertFalse(EventBus.getDefault().isRegistered(menu));
    }

    @Test
    public void theMembersCommentIsDeletedAndAPushMessageReadAndDeleted() {
        // Comment 7 of member 1 (the test member, whose invite code showed as 1) and a copy for
        // member 2. Only the first one is listed, and deleting 7 leaves the copy, so one comment
        // remains in the store.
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
        // Gson maps JSON numbers to Double, so is_read is compared as 1.0 and 0.0. After push 2 is
        // read, the first listed entry shows read and the second unread.
        assertEquals(1.0, pushes.get(0).get("is_read"));
        assertEquals(0.0, pushes.get(1).get("is_read"));
        assertEquals(200, ask(() -> models.deleteMessage("{\"push_id\":\"2\"}", answer)).getCode());
        pushes = list(ask(() -> models.getMessage(new LinkedHashMap<>(), answer)));
        assertEquals(1, pushes.size());
        // After push 2 is deleted, one push remains, titled 活动提醒.
        assertEquals("活动提醒", pushes.get(0).get("title"));
    }

    /**
     * Shared by every ask call, which clears it first, so only one request may be waiting at a
     * time.
     */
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

    /** The app started again (past the consent) and its bottom tab 我的 tapped. */
    private BottomNavigationActivity myTab() {
        BottomNavigationActivity main = (BottomNavigationActivity) runner.launchAgain();
        AppRunner.tapTab(main, "我的");
        runner.run(100);
        return main;
    }

    /** The view, after failing unless it shows with a size on the screen laid out at 1080x1920. */
    private static View shown(Activity screen, View view) {
        AppRunner.layout(screen);
        assertTrue(view + " shows with a size", view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** The colour that the view's background shows in the view's state. */
    private static int shownColour(View view) {
        assertNotNull(view.getBackground());
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** The view that takes the taps on v: v or the nearest that holds it, or null. */
    private static View tapTarget(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) return p;
        }
        return null;
    }

    /** A picture file as the picker hands it back. */
    private static String picture() throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
