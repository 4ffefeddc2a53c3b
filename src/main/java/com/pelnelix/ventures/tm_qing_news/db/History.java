/*
 * Room entity for one read-history row: a news id, unique as the primary key, and the time the
 * read was recorded.
 */
package com.pelnelix.ventures.tm_qing_news.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "news_history_table")
public final class History {

    @PrimaryKey
    @ColumnInfo(name = "news_id")
    public long newsId;
    /**
     * HistoryHelper fills this with System.currentTimeMillis().
     */
    @ColumnInfo(name = "create_time")
    public long createTime;
}
