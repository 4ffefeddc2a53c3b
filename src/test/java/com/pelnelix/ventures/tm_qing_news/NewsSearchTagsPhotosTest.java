package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tm_qing_news.common.SearchRecorder;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsSearchActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TagListActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.Backend;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Search (results from the backend that open their page, the keyword kept in the search history
 * until cleared), a tag's list and a gallery (its star kept in 收藏, its visit in 历史, each reopening
 * it), each on its own screen as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTagsPhotosTest {

    @Before
    public void setUp() throws Exception {
        NewsBackend.start();
        TMSharedPUtil.saveTMThemeColor(RuntimeEnvironment.getApplication(), "#D32F2F");
        TMSharedPUtil.saveTMTitleTextColor(RuntimeEnvironment.getApplication(), "#333333");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchFindsItemsAndKeepsTheKeyword() throws Exception {
        TMNewsSearchActivity search = Robolectric.buildActivity(TMNewsSearchActivity.class).setup().get();
        NewsBackend.assertPaintedViewsShow(search);
        EditText input = search.findViewById(R.id.search_et);
        input.setText("公园");
        // an Enter as a keyboard sends it, down then up
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        NewsBackend.waitFor(() -> {
            RecyclerView results = search.findViewById(R.id.search_res_rv);
            return results != null && results.getAdapter() != null && results.getAdapter().getItemCount() == 1;
        });
        RecyclerView results = search.findViewById(R.id.search_res_rv);
        assertEquals("新建公园向市民开放", ((Information) items(results).get(0)).informationTitle);
        assertTrue(SearchRecorder.getInstance().getCache().contains("公园"));
        // the history and its 清空 hide while the results show; a result opens its page
        NewsBackend.layout(search.getWindow().getDecorView(), 1920);
        assertFalse(search.findViewById(R.id.clear_history_btn).isShown());
        // back, the field and 取消 stand in the top bar, the results below it
        NewsBackend.assertOnTheBar(search, R.id.search_res_rv, R.id.back, R.id.search_et, R.id.search_cancel);
        results.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), detail.getComponent().getClassName());
        // its 返回 closes it
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, detail).setup().get();
        NewsBackend.layout(h5.getWindow().getDecorView(), 1920);
        View back = NewsBackend.findText(h5.getWindow().getDecorView(), "返回");
        assertTrue(back.isShown() && back.getWidth() > 0);
        back.performClick();
        assertTrue(h5.isFinishing());

        // an emptied field shows the kept keyword again, and 清空 clears it
        input.setText("");
        NewsBackend.assertPaintedViewsShow(search);
        RecyclerView history = search.findViewById(R.id.search_history_rv);
        assertEquals(1, history.getAdapter().getItemCount());
        View clear = NewsBackend.findText(search.getWindow().getDecorView(), "清空");
        assertTrue(clear.isShown());
        clear.performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertTrue(SearchRecorder.getInstance().getCache().isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTagListsItsItems() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagListActivity.class).putExtra("tag_name", "政务");
        TagListActivity tags = Robolectric.buildActivity(TagListActivity.class, intent).setup().get();
        ViewPager pager = tags.findViewById(R.id.news_view_pager);
        NewsBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(1, pager.getCurrentItem());

        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        NewsBackend.waitFor(() -> {
            RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        for (Object item : items(list)) {
            if (item instanceof Information) {
                assertEquals(0, ((Information) item).informationId % 2);
            }
        }
        NewsBackend.assertPaintedViewsShow(tags);
        // back stands in the top bar, the tabs between it and the pages
        NewsBackend.assertOnTheBar(tags, R.id.magic_indicator, R.id.back);
        assertTrue(AppRunner.at(tags.findViewById(R.id.magic_indicator)).bottom <= AppRunner.at(pager).top);
    }

    @Test
    public void aGalleryShowsItsPhotos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsPhotosActivity.class)
                .putExtra(TMNewsPhotosActivity.INFORMATION_ID, 100);
        TMNewsPhotosActivity photos = Robolectric.buildActivity(TMNewsPhotosActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        NewsBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 3);
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof TMNewsPhotosFragment);
        NewsBackend.assertPaintedViewsShow(photos);
        // back and share stand in the top bar above the pages, on a black page with light text
        int top = AppRunner.at(pager).top;
        for (int id : new int[] {R.id.back, R.id.share}) {
            View v = photos.findViewById(id);
            assertTrue(v.isShown() && AppRunner.at(v).bottom <= top);
        }
        Drawable paint = ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        assertTrue(paint instanceof ColorDrawable && ((ColorDrawable) paint).getColor() == Color.BLACK);
        assertTrue(Color.luminance(((TextView) photos.findViewById(R.id.tvTitle)).getCurrentTextColor()) > 0.5f);
        // the bottom bar's emoji opens the emoticons; the recommendations page hides the bar
        photos.findViewById(R.id.emoji).performClick();
        assertTrue(photos.findViewById(R.id.fl_emoji).isShown());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertFalse(photos.findViewById(R.id.rl_pinlun).isShown());
    }

    @Test
    public void aStarredGalleryIsCollectedAndReopensStarred() throws Exception {
        NewsCommentsTest.logIn();
        TMNewsPhotosActivity photos = gallery(new Intent(RuntimeEnvironment.getApplication(), TMNewsPhotosActivity.class)
                .putExtra(TMNewsPhotosActivity.INFORMATION_ID, 100));
        assertFalse(starred(photos.findViewById(R.id.collect)));
        photos.findViewById(R.id.collect).performClick();
        NewsBackend.waitFor(() -> starred(photos.findViewById(R.id.collect)));

        // 收藏's 文章 tab lists it, and its row reopens the gallery with its star on
        TMNewsPhotosActivity again = gallery(fromCollections(3, "春日花海图集"));
        assertTrue(starred(again.findViewById(R.id.collect)));

        // unstarred, it leaves 收藏
        again.findViewById(R.id.collect).performClick();
        NewsBackend.waitFor(() -> !starred(again.findViewById(R.id.collect)));
        fromCollections(2, null);
    }

    @Test
    public void aReadGalleryIsInTheHistoryAndReopens() throws Exception {
        NewsCommentsTest.logIn();
        gallery(new Intent(RuntimeEnvironment.getApplication(), TMNewsPhotosActivity.class).putExtra(TMNewsPhotosActivity.INFORMATION_ID, 100));
        // 历史 lists it, and its row reopens it
        Intent reopened = fromHistory("春日花海图集");
        assertEquals(TMNewsPhotosActivity.class.getName(), reopened.getComponent().getClassName());
        gallery(reopened);
    }

    @Test
    public void aStarredArticleIsCollectedAndReadReopensFromBoth() throws Exception {
        NewsCommentsTest.logIn();
        // a result of the search opens it as a row does
        TMNewsSearchActivity search = Robolectric.buildActivity(TMNewsSearchActivity.class).setup().get();
        H5Activity.startH5(search, "新建公园向市民开放", TMServerConfig.BASE_URL + "/ArticleDetail/4", "", "", 4);
        H5Activity h5 = article(shadowOf(search).getNextStartedActivity());
        // its page's report shows the star, and a tap keeps it
        assertTrue(h5.findViewById(R.id.star).isShown() && !starred(h5.findViewById(R.id.star)));
        h5.findViewById(R.id.star).performClick();
        NewsBackend.waitFor(() -> starred(h5.findViewById(R.id.star)));

        // 收藏's 文章 tab lists it, and its row reopens the article, starred
        assertTrue(starred(article(fromCollections(3, "新建公园向市民开放")).findViewById(R.id.star)));

        // the report put the visit in 历史, whose row reopens the article's page
        Intent reopened = fromHistory("新建公园向市民开放");
        assertTrue(String.valueOf(reopened.getExtras()), reopened.getStringExtra("paramStr").contains("/ArticleDetail/4\""));
    }

    /** 收藏, once its 文章 tab lists the count: the screen that its row reading the title opens (no title: none). */
    private static Intent fromCollections(int count, String title) throws InterruptedException {
        UserCollectionActivity collections = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
        RecyclerView list = collections.findViewById(com.pelnelix.ventures.usercenter.R.id.collection_list);
        NewsBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        if (title == null) return null;
        row(collections, list, title).performClick();
        return shadowOf(collections).getNextStartedActivity();
    }

    /** 历史, once the visit (sent in the background) is kept: the screen that its row reading the title opens. */
    private static Intent fromHistory(String title) throws InterruptedException {
        NewsBackend.waitFor(() -> Backend.store.list("member_footprints").toString().contains(title));
        PcUserHistoryActivity history = Robolectric.buildActivity(PcUserHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(com.pelnelix.ventures.usercenter.R.id.history_rv);
        NewsBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(history, list, title).performClick();
        return shadowOf(history).getNextStartedActivity();
    }

    /** The article opened by the intent, its page fetched and its report handed over as the page does. */
    private static H5Activity article(Intent intent) throws Exception {
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewsBackend.loadPage(h5);
        return h5;
    }

    /** The gallery opened by the intent, after its photos have come. */
    private static TMNewsPhotosActivity gallery(Intent intent) throws InterruptedException {
        TMNewsPhotosActivity photos = Robolectric.buildActivity(TMNewsPhotosActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        NewsBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 3);
        return photos;
    }

    /** The shown row of the list that reads the title. */
    private static View row(Activity screen, RecyclerView list, String title) {
        NewsBackend.layout(screen.getWindow().getDecorView(), 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = NewsBackend.findText(list.getChildAt(i), title);
            if (text != null && text.isShown()) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** Whether a star shows the starred (yellow) icon. */
    private static boolean starred(ImageView star) {
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.tm_qing_news_star_yellow;
    }

    private static List<?> items(RecyclerView list) {
        return ((MultiTypeAdapter) list.getAdapter()).getItems();
    }
}
