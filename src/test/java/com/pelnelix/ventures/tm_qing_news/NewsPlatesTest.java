package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.HotCommentListActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPageFragment;
import com.pelnelix.ventures.tm_qing_news.widget.AdViewFlipper2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The 精选 channel's page holds a plate of every style its binders draw (matrix accounts, a
 * picture flipper, a marquee, hot comments, right-image news): all of them show, its last plate
 * pages on when pulled up, and its hot comments plate opens a day's hot comments.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPlatesTest {

    @Before
    public void setUp() throws Exception {
        NewsBackend.start();
    }

    private static RecyclerView showPlates(TMNewsNavigateActivity tab) throws InterruptedException {
        Fragment page = NewsBackend.showPage(tab, f -> f instanceof TMNewsPageFragment && f.getArguments().getInt("plate_id") == 107);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        NewsBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // twice: the plates' own lists lay out their rows on the pass after they are bound
        NewsBackend.layout(page.getView(), 6000);
        shadowOf(Looper.getMainLooper()).idle();
        NewsBackend.layout(page.getView(), 6000);
        return list;
    }

    @Test
    public void aPageOfEveryStyleShowsThemAllAndLoadsItsNextPage() throws Exception {
        RecyclerView list = showPlates(NewsBackend.openTab());
        List<String> styles = new ArrayList<>();
        int news = 0;
        int flipper = -1;
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Plates.Plate) styles.add(((Plates.Plate) items.get(i)).templateConf.style);
            if (items.get(i) instanceof Information) news++;
            if (styles.contains("roll_up_down") && flipper < 0) flipper = i;
        }
        assertEquals("[recommend_matrix, roll_up_down, no_img, hot_comment]", styles.toString());
        assertEquals(4, news);

        assertNotNull(NewsBackend.findText(list, "城市发布"));
        assertNotNull(NewsBackend.findText(list, "已关注"));
        assertNotNull(NewsBackend.findText(list, "明日起早高峰限行"));
        assertNotNull(NewsBackend.findText(list, "原文：春日花海图集"));
        assertNotNull(NewsBackend.findText(list, "城市绿道全线贯通"));
        View flipperRow = list.getLayoutManager().findViewByPosition(flipper);
        assertEquals(2, ((AdViewFlipper2) flipperRow.findViewById(R.id.flipper)).getChildCount());

        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 380, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, -2000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, -2000, 0));
        int before = list.getAdapter().getItemCount();
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == before + 2);
    }

    @Test
    public void theHotCommentsPlateOpensTheDaysHotComments() throws Exception {
        String today = LocalDate.now().toString();
        String comments = "[{'id':1,'comment_id':1,'information_id':1,'member_id':2,'pid':0,'comment_content':'今天的好评','member_nickname':'甲','create_time':'T 08:00'},"
                + "{'id':2,'comment_id':2,'information_id':2,'member_id':3,'pid':0,'comment_content':'今天最热','member_nickname':'乙','create_time':'T 09:00'},"
                + "{'id':3,'comment_id':3,'information_id':2,'member_id':4,'pid':2,'comment_content':'回复乙','member_nickname':'丙','create_time':'T 10:00'},"
                + "{'id':4,'comment_id':4,'information_id':2,'member_id':4,'pid':0,'comment_content':'往日的评论','member_nickname':'丙','create_time':'2020-01-01 10:00'}]";
        Files.write(Paths.get(System.getProperty("backend.data"), "news", "comments.json"),
                comments.replace('\'', '"').replace("T ", today + " ").getBytes(StandardCharsets.UTF_8));
        NewsCommentsTest.logIn();
        TMNewsNavigateActivity tab = NewsBackend.openTab();
        RecyclerView plates = showPlates(tab);
        ((View) NewsBackend.findText(plates, "指尖热评").getParent()).performClick();

        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(HotCommentListActivity.class.getName(), open.getComponent().getClassName());
        Activity hot = Robolectric.buildActivity(HotCommentListActivity.class, open).setup().get();
        RecyclerView list = hot.findViewById(R.id.recycler_view);
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        NewsBackend.layout(hot.getWindow().getDecorView(), 1920);
        // the day's comments, the most liked first (comment_likes.json: two for comment 2, one for 1), with its reply
        View first = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(NewsBackend.findText(first, "今天最热"));
        assertNotNull(NewsBackend.findText(first, "丙：回复乙"));
        assertNull(NewsBackend.findText(list, "往日的评论"));

        // a row's comment button opens the input bar, whose 发送 sends the reply; the backend keeps it
        NewsBackend.assertPaintedViewsShow(hot);
        first.findViewById(R.id.iv_comment).performClick();
        ((EditText) hot.findViewById(R.id.et_input)).setText("同感");
        TextView send = NewsBackend.findText(hot.findViewById(R.id.input_layout), "发送");
        assertTrue(send.isShown() && send.getWidth() > 0);
        send.performClick();
        NewsBackend.waitFor(() -> NewsCommentsTest.kept("news_comments", "member_id", 1) != null);
        assertEquals(2, NewsCommentsTest.kept("news_comments", "member_id", 1).get("pid").getAsInt());
        assertEquals("同感", NewsCommentsTest.kept("news_comments", "member_id", 1).get("comment_content").getAsString());
    }
}
