/*
 * Lazily builds one Room database named news_module.db and hands out its HistoryDao; init must be
 * called before getInstance, which throws otherwise.
 */
package com.pelnelix.ventures.tm_qing_news.db;

import android.arch.persistence.room.Room;
import android.content.Context;

public final class DatabaseManger {

    /**
     * volatile so that the double-checked locking in init publishes a fully built instance to
     * other threads.
     */
    private static volatile DatabaseManger sDbManger;
    private final AppDatabase mAppDatabase;

    private DatabaseManger(Context context) {
        // The application context is used so the singleton does not hold on to an Activity.
        mAppDatabase = Room.databaseBuilder(context.getApplicationContext(),
                AppDatabase.class, "news_module.db")
                .build();
    }

    /**
     * Once an instance exists, later calls do nothing and their context is ignored.
     */
    public static void init(Context context) {
        if (sDbManger == null) {
            synchronized (DatabaseManger.class) {
                if (sDbManger == null) {
                    sDbManger = new DatabaseManger(context);
                }
            }
        }
    }

    public static DatabaseManger getInstance() {
        if (sDbManger == null) {
            throw new IllegalArgumentException("invoking init !!!");
        }
        return sDbManger;
    }

    public HistoryDao getHistoryDao() {
        return mAppDatabase.getHistoryDao();
    }
}
