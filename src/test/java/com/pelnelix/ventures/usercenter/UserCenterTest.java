package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user centre (action <package>.usercenter.UCMain): with no page layout configured it shows
 * the default page, which greets a logged-in member by nickname and loads the member's info
 * (points) from the server; its switch rows store their settings. UserCenterFragment as a bottom
 * tab: 夜间模式 paints its page, its sections and an account screen's page dark, and light again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private File data;

    @Before
    public void setUp() throws Exception {
        data = AppRunner.startBackend();
    }

    @After
    public void tearDown() {
        TMSharedPUtil.saveTMNight(RuntimeEnvironment.getApplication(), false);
        TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.DAY);
        AppRunner.stopBackend();
    }

    @Test
    public void userCentreShowsTheLoggedInMember() {
        AppRunner runner = new AppRunner();
        // The colours the start stores from the app config (its theme_color); the screens parse them.
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMNightThemeColor(runner.app(), "#5D4037");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        runner.login(10000);

        Activity userCentre = runner.open(new Intent(runner.app().getPackageName() + ".usercenter.UCMain"));
        assertTrue(userCentre instanceof UserCenterActivity);
        assertTrue(runner.runUntil(() -> {
            TextView name = userCentre.findViewById(R.id.login_btn);
            return name != null && "测试用户".contentEquals(name.getText());
        }, 10000));
        assertTrue(runner.runUntil(() -> MemberInfo.getInstance().getPoint() == 100, 10000));
        assertEquals(100, MemberInfo.getInstance().getPoint());

        // the rows 仅WiFi加载图片 and 列表视频自动播放 show their switches, which store the setting
        SwitchCompat wifi = userCentre.findViewById(R.id.onlyWiFiLoadImg), autoPlay = userCentre.findViewById(R.id.listVideoAutoPlay);
        assertTrue(wifi.isShown() && autoPlay.isShown());
        assertEquals(R.id.rlonlyWiFiLoadImg, ((View) wifi.getParent()).getId());
        assertEquals(R.id.rllistVideoAutoPlay, ((View) autoPlay.getParent()).getId());
        // the cache size stands in the row 清除缓存
        View cacheSize = userCentre.findViewById(R.id.cache_size_tv);
        assertTrue(cacheSize.isShown());
        assertEquals(R.id.clear_cache_rl, ((View) cacheSize.getParent()).getId());
        wifi.performClick();
        autoPlay.performClick();
        assertTrue(TMSharedPUtil.getTMOnlyWiFiLoad(runner.app()) && TMSharedPUtil.getTMListVideoAutoPlay(runner.app()));
    }

    @Test
    public void nightModePaintsThePageAndItsSectionsDarkAndLightAgain() throws Exception {
        // a bottom tab naming UserCenterFragment in the app config the backend serves
        Path app = new File(data, "app/appconf/app.json").toPath();
        Files.write(app, new String(Files.readAllBytes(app), StandardCharsets.UTF_8).replace("\"tabs\": [",
                "\"tabs\": [{\"title\": \"会员\", \"native\": true, \"src\": \"" + UserCenterFragment.class.getName() + "\"},")
                .getBytes(StandardCharsets.UTF_8));
        AppRunner runner = new AppRunner();
        runner.login(10000);
        BottomNavigationActivity main = (BottomNavigationActivity) runner.launchAgain();
        assertTrue(main.getTabs().get(main.getCurrentIndex()).fragment instanceof UserCenterFragment);

        main.findViewById(R.id.night_sw).performClick();
        assertPainted(main, R.color.basics_bg_color_night, R.color.item_bg_color_night);
        // 个人资料 → 修改密码: the account screen opens dark
        main.findViewById(R.id.personal_data_rl).performClick();
        runner.run(300).findViewById(R.id.password_rl).performClick();
        Activity password = runner.run(300);
        assertTrue(password instanceof ModifyPasswordMobileActivity);
        assertPainted(password, R.color.basics_bg_color_night, 0);

        runner.back();
        runner.back();
        main.findViewById(R.id.night_sw).performClick();
        assertPainted(main, R.color.basics_bg_color, R.color.item_bg_color);
    }

    /**
     * Laid out at 1080x1920, the page (basics_ll) fills its scroll area and, given a colour, each
     * section shows; each is what shows behind a row of it, in that colour.
     */
    private static void assertPainted(Activity a, int page, int section) {
        AppRunner.layout(a);
        int[][] painted = section == 0 ? new int[][]{{R.id.basics_ll, R.id.validate_mobile_btn, page}}
                : new int[][]{{R.id.basics_ll, R.id.nick_name_tv, page}, {R.id.item_one_ll, R.id.tools_rl, section},
                {R.id.item_two_ll, R.id.font_size_rl, section}, {R.id.item_three_ll, R.id.night_sw, section}};
        for (int[] p : painted) {
            View behind = a.findViewById(p[1]);
            while (!((behind = (View) behind.getParent()).getBackground() instanceof ColorDrawable)) ;
            View container = a.findViewById(p[0]);
            // the page fills its scroll area; a section holds its rows
            assertTrue(a.getResources().getResourceEntryName(p[0]) + " is " + container.getHeight() + " px high", container.getHeight() > 0
                    && (p[0] != R.id.basics_ll || container.getHeight() == ((View) container.getParent()).getHeight()));
            assertEquals("behind " + a.getResources().getResourceEntryName(p[1]), a.getResources().getColor(p[2]),
                    ((ColorDrawable) behind.getBackground()).getColor());
        }
    }
}
