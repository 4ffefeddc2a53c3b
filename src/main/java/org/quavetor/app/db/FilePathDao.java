/*
 * Wraps an OrmLite DAO for FilePath rows that map a URL digest to a stored file path, offering
 * insert, delete, lookup by digest and an oldest-first listing; every SQL failure is printed and
 * swallowed, so callers see null, an empty list or nothing instead of an exception.
 */
package org.quavetor.app.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quavetor.app.db.model.FilePath;

public class FilePathDao {


    private Dao<FilePath, Integer> dao;
    private Context context;
    public FilePathDao(Context context) {
        this.context = context;
        try {
            // The DAO comes from DatabaseHelper's getInstance, the same entry point every
            // FilePathDao uses.
            dao = DatabaseHelper.getInstance(context).getDao(FilePath.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insert(FilePath filePath){
        try {
            dao.create(filePath);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(FilePath filePath){
        try {
            dao.delete(filePath);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getTotalSize(){
        return 0;
    }

    public String getPath(String urlMd5){
        try {
            // Matches the url column against the digest; when several rows match, the first one
            // returned wins, and no match yields null.
            List<FilePath> list = dao.queryForEq("url", urlMd5);
            if(list != null && list.size() > 0){
                return list.get(0).getPath();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<FilePath> getPaths(){
        List<FilePath> list;
        try {
            // Ascending createAt puts the oldest record first, which the eviction loop in
            // PathManager relies on.
            list = dao.queryBuilder().orderBy("createAt", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }
}
