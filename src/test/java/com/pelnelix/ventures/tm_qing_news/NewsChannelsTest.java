package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelnelix.ventures.tm_qing_news.common.CategoryHelper;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The news tab's channels come from the backend (fcinformation/Plate/v2plateList), are kept as
 * the tab keeps them and come back as the user's channels, each shown by a news page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelsTest {

    @Before
    public void setUp() throws Exception {
        NewsBackend.start();
    }

    @Test
    public void channelTabsLoadFromTheBackend() {
        Context ctx = RuntimeEnvironment.getApplication();
        PCategory category = Api.getInstance().service.getCategory(null, 0).blockingFirst();
        assertEquals(200, category.code);
        assertEquals(15, category.categoryList.size());

        ChannelUtils.saveAllChannel(ctx, 0, category.categoryList);
        ChannelWarp warp = ChannelUtils.getChannelWarp(ctx, 0, 0);
        PCategory.Category first = warp.myChannel.get(0);
        assertEquals("推荐", first.plateName);
        assertEquals(CategoryHelper.NEWS_FRAGMENT, CategoryHelper.getFragmentName(first));
    }
}
