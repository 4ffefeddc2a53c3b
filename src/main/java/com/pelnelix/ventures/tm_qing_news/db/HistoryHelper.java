/*
 * Tracks which news items were read. Loading the history sets read flags on Information objects, a
 * click recolors the title and records the read on a background thread, and both paths trim the
 * table once it holds 100 rows. initDataBase must run first: before that, clickInformation only
 * updates the in-memory flag and color, and getAllHistory returns an empty map because getInstance
 * throws and the exception is caught.
 */
package com.pelnelix.ventures.tm_qing_news.db;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HistoryHelper {

    private static final Object sLock = new Object();
    /**
     * At 100 or more rows, the first 50 rows (the oldest, given ascending order) are deleted; for
     * example, 120 rows go down to 70.
     */
    private static final int LIMIT_HISTORY_ALL = 100;

    private static ThreadPoolExecutor sThreadExecutor;

    public static void initDataBase(Context context) {
        DatabaseManger.init(context);

        if (sThreadExecutor == null) {
            // Four fixed threads with a SynchronousQueue and DiscardPolicy: a click submitted
            // while all four threads are busy is dropped without error, so that read is not
            // stored.
            sThreadExecutor = new ThreadPoolExecutor(4, 4,
                    30, TimeUnit.MILLISECONDS, new SynchronousQueue<>(), new DBThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    // Once the limit is reached, drop the oldest half of the history
    private static void delete(List<History> historyList) {
        if (historyList.size() >= LIMIT_HISTORY_ALL) {
            List<History> sub = historyList.subList(0, LIMIT_HISTORY_ALL / 2);
            int total = DatabaseManger.getInstance().getHistoryDao().deleteHistory(sub);
            historyList.removeAll(sub);
            Log.d("TAGTAG", "删除了个数" + total);
        }
    }

    /**
     * Returns the read history keyed by news id after trimming it; rows with id 0 are skipped, and
     * any exception returns whatever was collected by then, usually an empty map.
     */
    public static Map<Long, History> getAllHistory() {
        Map<Long, History> tempHistoryMap = new HashMap<>();
        try {
            List<History> historyList = DatabaseManger.getInstance().getHistoryDao().queryAllByTime();
            delete(historyList);

            for (History history : historyList) {
                if (history.newsId != 0) {
                    tempHistoryMap.put(history.newsId, history);
                }
            }

        } catch (Exception e) {
        }

        return tempHistoryMap;
    }

    public static void setReadState(Map<Long, History> tempHistoryMap, Information information) {
        // The id is widened to long, so boxing gives a Long that matches the map's Long keys; a
        // missing key marks the item unread.
        long i = information.informationId;
        if (tempHistoryMap.get(i) != null) {
            information.isRead = true;
        } else {
            information.isRead = false;
        }
    }

    /**
     * Colors the title from isRead, using the same read color that clickInformation applies.
     */
    public static void bind(Information information, TextView titleTv) {

        if (information.isRead) {
            titleTv.setTextColor(Color.parseColor("#989898"));
        } else {
            titleTv.setTextColor(Color.parseColor("#424242"));
        }
    }

    public static void clickInformation(Information information,  TextView titleTv) {
        information.isRead = true;
        titleTv.setTextColor(Color.parseColor("#989898"));
        if (sThreadExecutor != null) {
            sThreadExecutor.execute(() -> {
                // Serializes the background tasks so one click's insert, query and trim do not
                // interleave with another's.
                synchronized (sLock) {
                    try {
                        History history = new History();
                        history.newsId = (long) information.informationId;
                        history.createTime = System.currentTimeMillis();
                        DatabaseManger.getInstance().getHistoryDao().insertHistory(history);

                        List<History> historyList = DatabaseManger.getInstance().getHistoryDao().queryAllByTime();

                        delete(historyList);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }


}
