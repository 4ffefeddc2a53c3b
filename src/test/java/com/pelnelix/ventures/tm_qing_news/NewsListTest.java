package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;

import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.NetDataUtil;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationRes;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel page: its sections with their first items (getIndexList), the next page of the last
 * section (informationListFront) until the last one, and the channel access code.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Before
    public void setUp() throws Exception {
        NewsBackend.start();
    }

    @Test
    public void listShowsItsItemsAndLoadsTheNextPage() {
        Plates plates = Api.getInstance().service.getIndexList(101, 0, null, 1).blockingFirst();
        assertEquals(4, plates.plateList.size());
        Plates.Plate last = plates.plateList.get(3);
        assertEquals("news_list", last.templateConf.style);
        assertEquals(4, last.serviceLists.size());
        assertEquals("社区图书馆延长开放时间", last.serviceLists.get(0).informationTitle);

        int pageSize = Integer.parseInt(last.templateConf.limit);
        InformationRes page2 = Api.getInstance().service
                .getInformationList(last.plateId, 2, 0, pageSize, 1, null, null).blockingFirst();
        assertEquals(3, page2.page.totalPage);
        assertEquals("天气转暖市民踏青", page2.page.list.get(0).informationTitle);
        InformationRes page3 = Api.getInstance().service
                .getInformationList(last.plateId, 3, 0, pageSize, 1, null, null).blockingFirst();
        assertEquals(2, page3.page.list.size());
    }

    @Test
    public void wrongAccessCodeIsAnError500() {
        try {
            Api.getInstance().service.checkAuthorizeCode(104, "default").blockingFirst();
            throw new AssertionError("no error");
        } catch (RuntimeException e) {
            assertEquals(500, NetDataUtil.getErrorCode(e));
        }
        BaseResult ok = Api.getInstance().service.checkAuthorizeCode(104, "2468").blockingFirst();
        assertEquals(200, ok.code);
    }
}
