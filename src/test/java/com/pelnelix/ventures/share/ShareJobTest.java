/*
 * Installs a QQ package record, then opens a plain activity that serves as the caller of
 * TMShareUtil. Each test builds a share bean, shares it with a listener that records each callback
 * as "kind platform action" in seen, and picks a cell in the share dialog. It then runs the
 * ShareActivity that pick started, so the platform answers. The checks cover the started intent's
 * type, share_type and parcelled content, plus the callbacks recorded and the toast. The WeChat
 * case runs its screen through AppRunner and waits for the answer instead.
 */
package com.pelnelix.ventures.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.pelnelix.ventures.share.bean.TMBaseShare;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.login.ShareActivity;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pelnelix.ventures.yskzhqsyiekh.WeChatApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * A screen shares through TMShareUtil: the share dialog opens, the platform picked in it starts
 * ShareActivity with the content, and the platform's answer reaches the caller's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    private Activity screen;
    /**
     * Filled in callback order, so toString gives for example "[complete QQ 13]". Within a test it
     * only grows, so a second share appends to it.
     */
    private final List<String> seen = new ArrayList<>();
    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            seen.add("complete " + platform.getName() + " " + action);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            seen.add("error " + platform.getName() + " " + action);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            seen.add("cancel " + platform.getName() + " " + action);
        }
    };

    @Before
    public void setUp() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With this record the package manager reports QQ as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Picks the grid cell at position in the share dialog and opens the screen it starts. */
    private Intent pick(int position) {
        // The latest dialog is the one the most recent share call opened, so a second share in the
        // same test picks from its own new dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.share_content_gridview);
        // No child view is passed; the position is used as the id too.
        grid.performItemClick(null, position, position);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs ShareActivity through create, start and resume. Idling the main looper then
        // delivers posted answers, so the listener has already been called when pick returns.
        Robolectric.buildActivity(ShareActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    @Test
    public void linkSharedToQQ() {
        TMLinkShare link = new TMLinkShare();
        link.setTitle("新闻标题");
        link.setDescription("摘要");
        link.setUrl("http://127.0.0.1/news/1");
        TMShareUtil.getInstance(screen).shareLink(link, listener);

        Intent started = pick(2); // QQ好友

        // The type extra matches the action number the listener reports: 13 for QQ here, 14 for
        // QZone, 15 for Weibo and 0 for WeChat in the other tests. share_type is 1 for a link, 2
        // for text and 3 for a picture.
        assertEquals(13, started.getIntExtra("type", 0));
        assertEquals(1, started.getIntExtra("share_type", 0));
        TMLinkShare sent = started.getParcelableExtra("share_param");
        assertEquals("http://127.0.0.1/news/1", sent.getUrl());
        assertEquals("[complete QQ 13]", seen.toString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textSharedToQZoneAndWeibo() {
        TMTextShare text = new TMTextShare();
        text.setContent("一段文字");
        TMShareUtil.getInstance(screen).shareText(text, listener);

        Intent started = pick(3); // QQ空间

        assertEquals(14, started.getIntExtra("type", 0));
        assertEquals(2, started.getIntExtra("share_type", 0));
        assertEquals("一段文字", ((TMTextShare) started.getParcelableExtra("share_param")).getContent());
        assertEquals("[complete QZone 14]", seen.toString());

        // The same TMShareUtil opens a fresh dialog, and seen keeps the QZone entry, so both
        // answers appear in order.
        TMShareUtil.getInstance(screen).shareText(text, listener);
        assertEquals(15, pick(4).getIntExtra("type", 0)); // 微博
        assertEquals("[complete QZone 14, complete SinaWeibo 15]", seen.toString());
    }

    @Test
    public void textSharedToWeChatIsReported() {
        WeChatApp.install(null);
        AppRunner runner = new AppRunner();
        TMTextShare text = new TMTextShare();
        text.setContent("一段文字");
        TMShareUtil.getInstance(screen).shareText(text, listener);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_content_gridview);
        grid.performItemClick(null, 0, 0); // 微信好友

        // This screen is opened through AppRunner instead of pick, and runUntil polls for up to
        // 5000 ms until a callback is recorded. It returns false if none arrives.
        runner.open(shadowOf(screen).getNextStartedActivity());

        assertTrue(runner.runUntil(() -> !seen.isEmpty(), 5000));
        assertEquals("[complete Wechat 0]", seen.toString());
    }

    @Test
    public void pictureSharedToQQ() {
        TMPictureShare picture = new TMPictureShare();
        picture.setContent("/sdcard/share.png");
        TMShareUtil.getInstance(screen).shareImagePath(picture, listener);

        Intent started = pick(2); // QQ好友

        // A picture share still goes to QQ with action 13. Only share_type and the bean class
        // differ from the link case.
        assertEquals(3, started.getIntExtra("share_type", 0));
        TMBaseShare sent = started.getParcelableExtra("share_param");
        assertEquals("/sdcard/share.png", ((TMPictureShare) sent).getContent());
        assertEquals("[complete QQ 13]", seen.toString());
    }
}
