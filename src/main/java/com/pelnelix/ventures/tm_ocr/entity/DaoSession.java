/*
 * Holds the database session for scan records: it builds the record DAO from a shared config and
 * registers it so that generic session calls reach it.
 */
package com.pelnelix.ventures.tm_ocr.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tMMemoryEntityDaoConfig;

    private final TMMemoryEntityDao tMMemoryEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session gets its own identity scope of the chosen type
        // instead of sharing cached entities with other sessions.
        tMMemoryEntityDaoConfig = daoConfigMap.get(TMMemoryEntityDao.class).clone();
        tMMemoryEntityDaoConfig.initIdentityScope(type);

        tMMemoryEntityDao = new TMMemoryEntityDao(tMMemoryEntityDaoConfig, this);

        registerDao(TMMemoryEntity.class, tMMemoryEntityDao);
    }
    
    /**
     * Empties only this session's entity cache and leaves the database rows untouched.
     */
    public void clear() {
        tMMemoryEntityDaoConfig.clearIdentityScope();
    }

    public TMMemoryEntityDao getTMMemoryEntityDao() {
        return tMMemoryEntityDao;
    }

}
