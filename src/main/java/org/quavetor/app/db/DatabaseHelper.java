/*
 * Opens the module's ORMLite SQLite database through one shared helper and creates the file_path
 * table for FilePath when the database is first created. getInstance is synchronized, so
 * concurrent first calls build only one helper. The helper keeps the application context rather
 * than the caller's.
 */
package org.quavetor.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.quavetor.app.db.model.FilePath;

/**
 * 报料模块的数据库：缓存文件的表（file_path）
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "disclose.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // IfNotExists keeps this call from failing when the table already exists.
            TableUtils.createTableIfNotExists(connectionSource, FilePath.class);
        } catch (SQLException e) {
            // The checked SQLException can't leave onCreate, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * With an empty body, raising DB_VERSION leaves the existing schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
