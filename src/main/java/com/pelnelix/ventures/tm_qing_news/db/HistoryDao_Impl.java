/*
 * Implements HistoryDao on a RoomDatabase. The constructor prepares reusable insert, delete and
 * delete-all statements. Each write runs inside a transaction that is marked successful only if
 * the statement finishes without throwing. Each query binds its arguments into a pooled
 * RoomSQLiteQuery, maps cursor rows into History objects, and closes the cursor and releases the
 * query in finally. Column indices are looked up by name, so the mapping does not depend on the
 * column order of SELECT *.
 */
package com.pelnelix.ventures.tm_qing_news.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao_Impl implements HistoryDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfHistory;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistory;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public HistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistory = new EntityInsertionAdapter<History>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `news_history_table`(`news_id`,`create_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, History value) {
                // Bind positions follow the column order in the INSERT text: 1 is news_id and 2 is
                // create_time.
                stmt.bindLong(1, value.newsId);
                stmt.bindLong(2, value.createTime);
            }
        };
        this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `news_history_table` WHERE `news_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, History value) {
                // Only the primary key is bound, so deletion matches rows by news id alone and
                // ignores createTime.
                stmt.bindLong(1, value.newsId);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM news_history_table";
                return _query;
            }
        };
    }

    @Override
    public void insertHistory(History action) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfHistory.insert(action);
            // Reached only if the insert did not throw; endTransaction in finally then commits,
            // and without this mark it rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteHistory(List<History> history) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once for each element and adds up the rows affected,
            // so ids missing from the table add 0 and the total can be lower than the list size.
            _total += __deletionAdapterOfHistory.handleMultiple(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    @Override
    public int deleteAll() {
        // The shared statement is acquired before the transaction and released in finally after it
        // ends, so it goes back for reuse even when executeUpdateDelete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public History queryHistory(long newsId) {
        final String _sql = "SELECT * FROM news_history_table WHERE news_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, newsId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfNewsId = _cursor.getColumnIndexOrThrow("news_id");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final History _result;
            // Only the first row is read, since news_id is the primary key and matches at most one
            // row; with no match the method returns null.
            if(_cursor.moveToFirst()) {
                _result = new History();
                _result.newsId = _cursor.getLong(_cursorIndexOfNewsId);
                _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<History> queryAllByTime() {
        final String _sql = "SELECT * FROM news_history_table order by create_time asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfNewsId = _cursor.getColumnIndexOrThrow("news_id");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            // The list is presized to the row count; an empty table yields an empty list rather
            // than null.
            final List<History> _result = new ArrayList<History>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final History _item;
                _item = new History();
                _item.newsId = _cursor.getLong(_cursorIndexOfNewsId);
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
