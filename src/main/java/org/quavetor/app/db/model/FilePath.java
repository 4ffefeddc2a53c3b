/*
 * ORMLite row for the file_path table, one per cached file. ORMLite builds rows with the
 * no-argument constructor when reading, and url is indexed for lookups by that key.
 */
package org.quavetor.app.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 缓存的文件：地址的 MD5（url）、本地路径、大小和保存的时间
 */
@DatabaseTable(tableName = "file_path")
public class FilePath {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private long createAt;
    @DatabaseField(index = true)
    private String url;
    @DatabaseField
    private String path;
    @DatabaseField
    private int size;

    public FilePath() {
    }

    public FilePath(long createAt, String url, String path, int size) {
        this.createAt = createAt;
        this.url = url;
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }
}
