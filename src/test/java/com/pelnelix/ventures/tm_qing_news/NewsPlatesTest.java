package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.HotCommentListActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsBottomFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPageFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsServiceMoreActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;
import com.pelnelix.ventures.tm_qing_news.widget.AdViewFlipper2;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The 精选 channel's page holds a plate of every style its binders draw (matrix accounts, a
 * picture flipper, a marquee, hot comments, right-image news): all of them show, its last plate
 * pages on when pulled up, and its hot comments plate opens a day's hot comments. Served a plate
 * of every style the app registers, the channel shows each row to its end, turns its head banner
 * while drawn and opens a tapped row. A plate's 更多 list, pulled to refresh once the plate has no
 * items, shows none and ends its refresh.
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

        AppRunner.pullUp(list);
        int before = list.getAdapter().getItemCount();
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == before + 2);
    }

    /**
     * An item of plate: code is its number of pictures, L a live, V a video, or a style of its own
     * (with an advert).
     */
    private static JsonObject item(int plate, int i, String code) {
        String pic = TMServerConfig.BASE_URL + "/files/news/cover.png";
        JsonObject item = JsonParser.parseString(("{'information_id':" + (plate * 100 + i) + ",'plate_id':" + plate
                + ",'information_title':'" + plate + "-" + i + "','intro':'简介','resource':'本地融媒','state_time':'2026-12-01 09:00:00',"
                + "'module_name':'fcinformation','type':1,'h5url':'/files/news/detail.html?id=1','information_img':'" + pic + "',"
                + "'thumbnail':'" + String.join(",", Collections.nCopies(code.matches("\\d") ? Integer.parseInt(code) : 1, pic)) + "'}")
                .replace('\'', '"')).getAsJsonObject();
        if (code.equals("L")) {
            item.addProperty("module_name", "fslive");
            item.addProperty("type", 0);
            item.add("module_info", JsonParser.parseString(("{'id':1,'status':2,'start_time':'2020-01-01 09:00:00','end_time':'2099-01-01 09:00:00',"
                    + "'live_cover':'" + pic + "','liveStream':[{'stream':{'pull_hls':'" + pic + "'}}]}").replace('\'', '"')));
        } else if (code.equals("V")) {
            item.addProperty("module_name", "fcvideo");
            item.addProperty("type", 0);
            item.add("video_info", JsonParser.parseString(("{'video_id':1,'video_src':'" + pic + "','type':1}").replace('\'', '"')));
        } else if (!code.matches("\\d")) {
            item.addProperty("style", code);
            item.add("data", JsonParser.parseString(("[{'name':'广告','resource_url':'" + pic + "'}]").replace('\'', '"')));
        }
        return item;
    }

    /** The row of the channel's first item such, scrolled to and laid out. */
    private static View row(RecyclerView list, View screen, Predicate<Object> such) {
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        int p = 0;
        while (!such.test(items.get(p))) p++;
        list.scrollToPosition(p);
        NewsBackend.layout(screen, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        NewsBackend.layout(screen, 1920);
        return list.getLayoutManager().findViewByPosition(p);
    }

    /** The channel's plate with the id. */
    private static Predicate<Object> plate(int id) {
        return i -> i instanceof Plates.Plate && ((Plates.Plate) i).plateId == id;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aChannelOfEveryRowStyleShowsItsRowsTurnsItsBannerAndOpensARow() throws Exception {
        // 精选 after a 2-picture head banner: a plate of each style registerPlates tells apart
        // (news_service7 with 2 and 5 items, news_service14 with slide 0 and 2), then one of each
        // Information style with an item of each binder registerInformation picks for it; each
        // word after a plate's style is one of its items (see item); jx_banner has no title row,
        // so a divider row stands before it; news_service1's 更多 opens the service page of plate 101
        String[] plates = {"news_banner5 1 L", "news_banner 1 L", "news_service1 1 1", "news_service2 1 1 1 1 1",
                "news_express 1 1", "news_banner3 1 L", "news_service5 1 1", "news_service7 1 1", "news_service7 1 1 1 1 1",
                "news_service6 1 1", "sliding_banner 1 L", "news_banner4 1 1", "slow_live L L L", "slide_three_image 1 1 L",
                "news_banner6 1 L", "news_banner7 1 L", "news_service13 1 1", "news_service14 1 1", "news_service14/2 1 1",
                "video_slide V V", "news_banner2 1 L", "banner_title_page 1 L", "news_list 0 1 3 L zhengku renshi leader_classify SLIDE BIGIMG",
                "news_right_img 0 1 3 L", "news_big_img 0 1 3 L V", "news_card 0 1 3 L V", "round_left_43 1 3 L", "round_right_43 1",
                "round_big_169 1 L", "jx_banner 1 L", "news_service16 1 1", "three_image 1 1 1", "live_horizontally L L",
                "live_vertical L L", "news_service15 1", "leader_style 1"};
        Path dir = Paths.get(System.getProperty("backend.data"), "news");
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("plates.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray news = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("news.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray channel = new JsonArray();
        for (int p = 0; p < plates.length; p++) {
            String[] words = plates[p].split(" ");
            String[] style = words[0].split("/");
            channel.add(JsonParser.parseString(("{'plate_id':" + (200 + p) + ",'plate_name':'" + style[0] + "','template_conf':{'style':'"
                    + style[0] + "','limit':'10'},'is_show_header':" + (p == 0 || style[0].equals("jx_banner") ? 0 : 1) + ",'slide':" + (style.length > 1 ? style[1] : 0)
                    + ",'extend_style':{'row':'1','col':'2','widthHeight':'1.5','is_more':1,'is_title_shown':1"
                    + (p == 2 ? ",'more_android_url':'" + TMNewsBottomFragment.class.getName() + "','more_android_param':'101'" : "") + "}}").replace('\'', '"')));
            for (int i = 1; i < words.length; i++) news.add(item(200 + p, i, words[i]));
            if (p == 0) channel.addAll(all.getAsJsonArray("107"));
        }
        all.add("107", channel);
        Files.write(dir.resolve("plates.json"), all.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("news.json"), news.toString().getBytes(StandardCharsets.UTF_8));

        TMNewsNavigateActivity tab = NewsBackend.openTab();
        RecyclerView list = showPlates(tab);
        View screen = tab.getWindow().getDecorView();
        NewsBackend.layout(screen, 1920);
        // the head banner turns twice, drawn as it goes: onto its second picture, then onto the
        // page past it that stands for the first
        ViewPager banner = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.banner_vp);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        List<Integer> pages = new ArrayList<>();
        for (int t = 0; t < 130; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
            if (pages.isEmpty() || pages.get(pages.size() - 1) != banner.getCurrentItem()) pages.add(banner.getCurrentItem());
        }
        assertEquals("[1, 2, 3, 1]", pages.toString());

        // every row shows what it paints and what is tapped, to the end of the channel
        while (true) {
            for (int wait = 0; ; wait++) {
                try {
                    NewsBackend.assertPaintedViewsShow(tab);
                    break;
                } catch (AssertionError e) {
                    // the pictures come from the backend meanwhile
                    if (wait == 50) throw e;
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
            }
            if (!list.canScrollVertically(1)) break;
            list.scrollBy(0, 700);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the TV and radio plate's first entry opens its page
        View entry = (View) NewsBackend.findText(row(list, screen, plate(209)), "209-1").getParent();
        assertTrue(entry.isShown() && entry.getWidth() > 0 && entry.getHeight() > 0);
        entry.performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(20901, open.getIntExtra("info_id", 0));

        // on the 1080x1920 screen the slow_live plate's three lives stand side by side, each
        // one's floor and title at the foot of a cover its tile's width; video_slide's two videos
        // stand side by side; jx_banner's divider row shows in a colour
        RecyclerView lives = row(list, screen, plate(212)).findViewById(R.id.recycler_live);
        assertEquals(3, lives.getChildCount());
        for (int i = 0; i < 3; i++) {
            View tile = lives.getChildAt(i), cover = tile.findViewById(R.id.image_cover), floor = tile.findViewById(R.id.view_cover_floor);
            View title = tile.findViewById(R.id.tv_title_live);
            assertTrue(tile.getRight() <= lives.getWidth() && cover.getWidth() == tile.findViewById(R.id.frameLayout).getWidth());
            assertTrue(floor.getBottom() == cover.getBottom() && title.getTop() >= floor.getTop() && title.getBottom() <= cover.getBottom());
        }
        View videos = row(list, screen, plate(219));
        assertEquals(2, ((RecyclerView) videos.findViewById(R.id.horizontal_player_recycler_view)).getChildCount());
        View divider = row(list, screen, i -> i instanceof NewsDecoration);
        assertTrue(divider.getHeight() > 0 && divider.getBackground() instanceof ColorDrawable);

        // a plate title's 更多 opens the plate's list, or the service page of its more_android_url
        row(list, screen, i -> i instanceof NewsTitle && ((NewsTitle) i).plateId == 222).findViewById(R.id.news_group_more).performClick();
        Intent more = shadowOf(tab).getNextStartedActivity();
        assertEquals(TMNewsListMoreActivity.class.getName(), more.getComponent().getClassName());
        assertBarOfMore(Robolectric.buildActivity(TMNewsListMoreActivity.class, more).setup().get(), "news_list");
        row(list, screen, i -> i instanceof DiscoverTitle && ((DiscoverTitle) i).plateId == 202).findViewById(R.id.news_group_more).performClick();
        more = shadowOf(tab).getNextStartedActivity();
        assertEquals(TMNewsServiceMoreActivity.class.getName(), more.getComponent().getClassName());
        assertBarOfMore(Robolectric.buildActivity(TMNewsServiceMoreActivity.class, more).setup().get(), "news_service1");
    }

    @Test
    public void aSixteenGridServedWithoutItsExtendStyleShowsSixteenUnderItsTitle() throws Exception {
        Path dir = Paths.get(System.getProperty("backend.data"), "news");
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("plates.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray news = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("news.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray channel = new JsonArray();
        channel.add(JsonParser.parseString("{'plate_id':300,'plate_name':'十六宫格','template_conf':{'style':'news_service16','limit':'20'},'is_show_header':1}".replace('\'', '"')));
        for (int i = 1; i <= 17; i++) news.add(item(300, i, "1"));
        all.add("107", channel);
        Files.write(dir.resolve("plates.json"), all.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("news.json"), news.toString().getBytes(StandardCharsets.UTF_8));

        RecyclerView list = showPlates(NewsBackend.openTab());
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        assertEquals(17, items.size());
        assertEquals("十六宫格", ((NewsTitle) items.get(0)).titleName);
        assertEquals("300-16", ((Information) items.get(16)).informationTitle);
        assertNotNull(NewsBackend.findText(list, "十六宫格"));
    }

    @Test
    public void aMoreListRefreshedEmptyShowsNoItemsAndEndsItsRefresh() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsListMoreActivity.class)
                .putExtra("title", "news_list").putExtra("plate_id", 1012).putExtra("plate_style", "news_list");
        Activity more = Robolectric.buildActivity(TMNewsListMoreActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // the plate's items are gone: a pull clears the list and its refresh ends, so a pull refreshes again
        Files.write(Paths.get(System.getProperty("backend.data"), "news", "news.json"), "[]".getBytes(StandardCharsets.UTF_8));
        assertTrue(refresh.autoRefresh());
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(refresh.autoRefresh());
    }

    /** A 更多 page shows its plate's name as title; back and title stand on its top bar, its page below; back closes it. */
    private static void assertBarOfMore(Activity more, String title) {
        assertEquals(title, ((TextView) more.findViewById(R.id.title)).getText().toString());
        NewsBackend.assertOnTheBar(more, R.id.fragment_container, R.id.back, R.id.title);
        more.findViewById(R.id.back).performClick();
        assertTrue(more.isFinishing());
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
        // back, the plate's title and the day with its arrow stand on its top bar, the day's comments below it
        assertEquals("指尖热评", ((TextView) hot.findViewById(R.id.title)).getText().toString());
        NewsBackend.assertOnTheBar(hot, R.id.refreshLayout, R.id.back, R.id.title, R.id.tv_time, R.id.imv_arrow);
        // the day's comments, the most liked first (comment_likes.json: two for comment 2, one for 1), with its reply
        View first = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(NewsBackend.findText(first, "今天最热"));
        assertNotNull(NewsBackend.findText(first, "丙：回复乙"));
        assertNull(NewsBackend.findText(list, "往日的评论"));

        // a row's comment button opens the input bar, whose 发送 sends the reply; the backend keeps
        // it and the row shows it
        NewsBackend.assertPaintedViewsShow(hot);
        first.findViewById(R.id.iv_comment).performClick();
        ((EditText) hot.findViewById(R.id.et_input)).setText("同感");
        TextView send = NewsBackend.findText(hot.findViewById(R.id.input_layout), "发送");
        assertTrue(send.isShown() && send.getWidth() > 0);
        send.performClick();
        NewsBackend.waitFor(() -> NewsCommentsTest.kept("news_comments", "member_id", 1) != null);
        assertEquals(2, NewsCommentsTest.kept("news_comments", "member_id", 1).get("pid").getAsInt());
        assertEquals("同感", NewsCommentsTest.kept("news_comments", "member_id", 1).get("comment_content").getAsString());
        NewsBackend.waitFor(() -> {
            NewsBackend.layout(hot.getWindow().getDecorView(), 1920);
            return NewsBackend.findText(list.getLayoutManager().findViewByPosition(0), "测试用户：同感") != null;
        });
        hot.findViewById(R.id.back).performClick();
        assertTrue(hot.isFinishing());
    }
}
