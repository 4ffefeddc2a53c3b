package org.quavetor.app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.quavetor.app.R;
import org.quavetor.app.context.DiscloseApplication;

import backend.Backend;

/**
 * Test side: the backend stand-in for the report tests, the module set up as its entry tab does
 * (TmDevkit.init, DiscloseApplication.init), and a logged-in member (member 1 of data/member/users.json).
 * EncryptInterceptor's time check is pointed at this machine ("ntp.hosts").
 */
final class DiscloseBackend {

    static final String TOKEN = "disclose-test-token";
    static final String OWN_SANDBOX = "org.quavetor.sandbox";

    static void start(Application app) throws Exception {
        System.setProperty("ntp.hosts", "127.0.0.1");
        AppRunner.startBackend();
        TmDevkit.init(app);
        DiscloseApplication.INSTANCE.init(app);
    }

    static void login(Application app) {
        JsonObject token = new JsonObject();
        token.addProperty("token", TOKEN);
        token.addProperty("member_code", "m0000000000000000000000000000001");
        Backend.store.add("tokens", token);
        TMSharedPUtil.saveTMToken(app, TOKEN);
        TMSharedPUtil.saveTMUser(app, new Gson().fromJson(
                "{\"member_id\": 1, \"member_nickname\": \"测试用户\", \"token\": \"" + TOKEN + "\"}", TMUser.class));
    }

    /**
     * The screen's toolbar shows its back (the button of the layout's navigation icon) with a size, and a tap on
     * it closes the screen.
     */
    static void backClosesScreen(Activity screen) {
        AppRunner.layout(screen);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        View back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                back = child;
            }
        }
        assertNotNull("no back in the toolbar", back);
        // shown with a size, whole inside the bar that BaseFragment sizes to 48dp under the status bar (the toolbar
        // centres its buttons on its minimum height)
        assertTrue(back.isShown() && back.getWidth() > 0 && back.getTop() >= 0 && back.getBottom() <= toolbar.getHeight());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    static void stop() {
        TMEncryptBean.encrypt = false;
        AppRunner.stopBackend();
    }
}
