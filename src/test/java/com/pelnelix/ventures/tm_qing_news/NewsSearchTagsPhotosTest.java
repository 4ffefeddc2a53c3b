package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.common.SearchRecorder;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsSearchActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TagListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Search (results from the backend, the keyword kept in the search history), a tag's list and a
 * gallery, each on its own screen as the app opens it.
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
    public void searchFindsItemsAndKeepsTheKeyword() throws Exception {
        TMNewsSearchActivity search = Robolectric.buildActivity(TMNewsSearchActivity.class).setup().get();
        NewsBackend.assertPaintedViewsShow(search);
        EditText input = search.findViewById(R.id.search_et);
        input.setText("公园");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        NewsBackend.waitFor(() -> {
            RecyclerView results = search.findViewById(R.id.search_res_rv);
            return results != null && results.getAdapter() != null && results.getAdapter().getItemCount() == 1;
        });
        RecyclerView results = search.findViewById(R.id.search_res_rv);
        assertEquals("新建公园向市民开放", ((Information) items(results).get(0)).informationTitle);
        assertTrue(SearchRecorder.getInstance().getCache().contains("公园"));
    }

    @Test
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
    }

    @Test
    public void aGalleryShowsItsPhotos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsPhotosActivity.class)
                .putExtra(TMNewsPhotosActivity.INFORMATION_ID, 100);
        TMNewsPhotosActivity photos = Robolectric.buildActivity(TMNewsPhotosActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        NewsBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 3);
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof TMNewsPhotosFragment);
    }

    private static List<?> items(RecyclerView list) {
        return ((MultiTypeAdapter) list.getAdapter()).getItems();
    }
}
