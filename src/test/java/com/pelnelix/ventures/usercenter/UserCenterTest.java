package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user centre (action <package>.usercenter.UCMain): with no page layout configured it shows
 * the default page, which greets a logged-in member by nickname and loads the member's info
 * (points) from the server; its switch rows store their settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
    }

    @After
    public void tearDown() {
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
        wifi.performClick();
        autoPlay.performClick();
        assertTrue(TMSharedPUtil.getTMOnlyWiFiLoad(runner.app()) && TMSharedPUtil.getTMListVideoAutoPlay(runner.app()));
    }
}
