/*
 * Room DAO for the read-history table: lookup by id, listing oldest first, upsert, and bulk or
 * full deletion.
 */
package com.pelnelix.ventures.tm_qing_news.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface HistoryDao {
    @Query("SELECT * FROM news_history_table WHERE news_id=:newsId")
    History queryHistory(long newsId);

    /**
     * Ascending order puts the oldest rows first, which HistoryHelper relies on when it trims from
     * the front of the list.
     */
    @Query("SELECT * FROM news_history_table order by create_time asc")
    List<History> queryAllByTime();

    /**
     * REPLACE makes a repeat insert for the same news id overwrite that row's time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistory(History history);

    @Delete()
    int deleteHistory(List<History> histories);

    @Query("DELETE FROM news_history_table")
    int deleteAll();
}
