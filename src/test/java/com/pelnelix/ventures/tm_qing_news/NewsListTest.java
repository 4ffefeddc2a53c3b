/*
 * Checks a news channel's data and layout against the backend, which is started before each test.
 * The first test reads the channel's plates through the service and pages through the last plate's
 * list. It then opens the navigation tab and checks where two labels of one row are placed. The
 * second test checks the access-code call: one code fails with 500 and another returns 200. Each
 * service call blocks on the first value its stream emits, so any error is rethrown in the test.
 */
package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.NetDataUtil;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationRes;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPageFragment;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A channel page: its sections with their first items (getIndexList), the next page of the last
 * section (informationListFront) until the last one, a row's labels side by side, and the channel
 * access code.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every service call and screen below reaches a started backend.
        NewsBackend.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsItsItemsAndLoadsTheNextPage() throws Exception {
        Plates plates = Api.getInstance().service.getIndexList(101, 0, null, 1).blockingFirst();
        assertEquals(4, plates.plateList.size());
        Plates.Plate last = plates.plateList.get(3);
        assertEquals("news_list", last.templateConf.style);
        assertEquals(4, last.serviceLists.size());
        assertEquals("社区图书馆延长开放时间", last.serviceLists.get(0).informationTitle);

        // The page size comes as a string in the plate's template config, so a non-numeric limit
        // fails here with NumberFormatException.
        int pageSize = Integer.parseInt(last.templateConf.limit);
        InformationRes page2 = Api.getInstance().service
                .getInformationList(last.plateId, 2, 0, pageSize, 1, null, null).blockingFirst();
        // Three pages in all: page 3 is the last one and holds only two items.
        assertEquals(3, page2.page.totalPage);
        assertEquals("天气转暖市民踏青", page2.page.list.get(0).informationTitle);
        InformationRes page3 = Api.getInstance().service
                .getInformationList(last.plateId, 3, 0, pageSize, 1, null, null).blockingFirst();
        assertEquals(2, page3.page.list.size());

        // the 本地 channel's first row shows each of its labels ("热点|本地"), side by side, each
        // on its own background with a gap between the two
        TMNewsNavigateActivity tab = NewsBackend.openTab();
        // Picks the page fragment whose arguments carry plate_id 103 among the tab's pages.
        Fragment local = NewsBackend.showPage(tab, f -> f instanceof TMNewsPageFragment && f.getArguments().getInt("plate_id") == 103);
        RecyclerView list = local.getView().findViewById(R.id.recycler_view);
        // The list fills after its data arrives, so this waits for a non-empty adapter before
        // laying out.
        NewsBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The views are laid out on a 1920-pixel-high screen so that they have real positions to
        // compare.
        NewsBackend.layout(tab.getWindow().getDecorView(), 1920);
        // Each text's parent is the label's box, which carries the background checked below.
        View hot = (View) NewsBackend.findText(list, "热点").getParent(), here = (View) NewsBackend.findText(list, "本地").getParent();
        Rect first = AppRunner.at(hot), second = AppRunner.at(here);
        // The message prints both rectangles on failure; a left edge past the first's right edge
        // means a real gap, not just touching.
        assertTrue(first + " " + second, first.width() > 0 && second.width() > 0
                && second.left > first.right && second.top == first.top
                && hot.getBackground() != null && here.getBackground() != null);
    }

    @Test
    public void wrongAccessCodeIsAnError500() {
        try {
            Api.getInstance().service.checkAuthorizeCode(104, "default").blockingFirst();
            // AssertionError is not a RuntimeException, so the catch below does not swallow it.
            throw new AssertionError("no error");
        } catch (RuntimeException e) {
            assertEquals(500, NetDataUtil.getErrorCode(e));
        }
        BaseResult ok = Api.getInstance().service.checkAuthorizeCode(104, "2468").blockingFirst();
        assertEquals(200, ok.code);
    }
}
