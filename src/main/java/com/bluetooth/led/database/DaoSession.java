/*
 * Creates and holds one DAO for device rows and one for text rows on a shared database. The
 * constructor clones each DAO's config from the given map, sets up its identity scope with the
 * given type, builds the DAO with that config, and registers it by entity class so the base
 * session can route generic entity calls to it. clear empties both identity scopes.
 */
package com.bluetooth.led.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DeviceSqlBeanDao deviceSqlBeanDao;
    private final DaoConfig deviceSqlBeanDaoConfig;
    private final TextSqlBeanDao textSqlBeanDao;
    private final DaoConfig textSqlBeanDaoConfig;


    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,
            ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's shared config untouched, so each session has its own identity
        // scope; a map without this DAO's entry makes clone throw a NullPointerException.
        deviceSqlBeanDaoConfig = daoConfigMap.get(DeviceSqlBeanDao.class).clone();
        deviceSqlBeanDaoConfig.initIdentityScope(type);

        textSqlBeanDaoConfig = daoConfigMap.get(TextSqlBeanDao.class).clone();
        textSqlBeanDaoConfig.initIdentityScope(type);

        deviceSqlBeanDao = new DeviceSqlBeanDao(deviceSqlBeanDaoConfig, this);
        textSqlBeanDao = new TextSqlBeanDao(textSqlBeanDaoConfig, this);
        registerDao(DeviceSqlBean.class, deviceSqlBeanDao);
        registerDao(TextSqlBean.class, textSqlBeanDao);
    }


    /**
     * After this, entities are no longer served from the in-memory scope and later loads build
     * them from the database.
     */
    public void clear() {
        deviceSqlBeanDaoConfig.clearIdentityScope();

        textSqlBeanDaoConfig.clearIdentityScope();
    }

    public DeviceSqlBeanDao getDeviceSqlBeanDao() {
        return deviceSqlBeanDao;
    }

    public TextSqlBeanDao getTextSqlBeanDao() {
        return textSqlBeanDao;
    }


}
