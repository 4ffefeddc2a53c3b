/*
 * Room database at schema version 1, holding only the History entity and exposing its DAO to
 * DatabaseManger.
 */
package com.pelnelix.ventures.tm_qing_news.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = History.class, version = 1)
abstract class AppDatabase extends RoomDatabase {
    abstract HistoryDao getHistoryDao();
}
