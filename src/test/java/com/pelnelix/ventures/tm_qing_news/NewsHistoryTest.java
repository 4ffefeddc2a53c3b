package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.db.History;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reading an item keeps it in the Room history, and a later list marks it as read.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsHistoryTest {

    @Test
    public void aClickedItemIsReadInTheNextList() throws Exception {
        HistoryHelper.initDataBase(RuntimeEnvironment.getApplication());
        // the database lives as long as the process: other tests' reads stand in it already
        int before = readHistory().size();
        Information item = new Information();
        item.informationId = 7;
        HistoryHelper.clickInformation(item, new TextView(RuntimeEnvironment.getApplication()));

        // The page reads the history on an io thread (Room refuses the main thread).
        Map<Long, History> history = readHistory();
        for (int i = 0; i < 50 && history.size() == before; i++) {
            Thread.sleep(20);
            history = readHistory();
        }
        Information again = new Information();
        again.informationId = 7;
        HistoryHelper.setReadState(history, again);
        assertTrue(again.isRead);
        assertEquals(before + 1, history.size());
    }

    private static Map<Long, History> readHistory() {
        return Observable.fromCallable(HistoryHelper::getAllHistory).subscribeOn(Schedulers.io()).blockingFirst();
    }
}
