/*
 * Maps DeviceSqlBean objects to rows of DEVICE_SQL_BEAN for greenDAO, keyed by a text id.
 * bindValues writes the three fields into statement positions one to three. readEntity reads them
 * back from a cursor starting at offset. The key methods make greenDAO use the id the caller set
 * rather than a generated row id.
 */
package com.bluetooth.led.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_SQL_BEAN".
 */
public class DeviceSqlBeanDao extends AbstractDao<DeviceSqlBean, String> {

    public static final String TABLENAME = "DEVICE_SQL_BEAN";

    /**
     * Properties of entity DeviceSqlBean, used to build queries.
     */
    public static class Properties {
        /**
         * The first number is the column index: bindValues binds at index plus one and readEntity
         * reads at offset plus index, so the columns must keep this order.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Mac = new Property(2, String.class, "mac", false, "MAC");
    }

    public DeviceSqlBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_SQL_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"MAC\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_SQL_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceSqlBean entity) {
        // Clearing first means a field skipped for being null is stored as NULL instead of keeping
        // a value bound earlier to the same statement. A null id becomes NULL, which the NOT NULL
        // primary key rejects.
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindString(1, entity.getId());
        if (entity.getName() != null) stmt.bindString(2, entity.getName());
        if (entity.getMac() != null) stmt.bindString(3, entity.getMac());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceSqlBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public DeviceSqlBean readEntity(Cursor cursor, int offset) {
        DeviceSqlBean entity = new DeviceSqlBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceSqlBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * The SQLite row id is ignored; the key stays the string id the caller set before inserting.
     */
    @Override
    protected final String updateKeyAfterInsert(DeviceSqlBean entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(DeviceSqlBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DeviceSqlBean entity) {
        // Needs a non-null entity, while getKey accepts null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
