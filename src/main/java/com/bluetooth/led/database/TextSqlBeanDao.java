/*
 * Maps TextSqlBean objects to rows of TEXT_SQL_BEAN for greenDAO, keyed by a string id the caller
 * assigns. bindValues writes id, type, content and other into statement positions one to four.
 * readEntity reads the same four columns back from a cursor starting at offset. Both must agree
 * with Properties on the column order.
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
 * DAO for table "TEXT_SQL_BEAN".
 */
public class TextSqlBeanDao extends AbstractDao<TextSqlBean, String> {

    public static final String TABLENAME = "TEXT_SQL_BEAN";

    /**
     * Properties of entity TextSqlBean, used to build queries.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * type is a primitive int stored in a NOT NULL INTEGER column, so it has no null case, and
         * a bean whose type was never set is stored as 0.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Other = new Property(3, String.class, "other", false, "OTHER");
    }

    public TextSqlBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEXT_SQL_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"CONTENT\" TEXT," +
                "\"OTHER\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXT_SQL_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TextSqlBean entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindString(1, entity.getId());
        // Bound without a null check because an int cannot be null. The string fields are skipped
        // when null and, after clearBindings, end up as NULL.
        stmt.bindLong(2, entity.getType());
        if (entity.getContent() != null) stmt.bindString(3, entity.getContent());
        if (entity.getOther() != null) stmt.bindString(4, entity.getOther());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TextSqlBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public TextSqlBean readEntity(Cursor cursor, int offset) {
        TextSqlBean entity = new TextSqlBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TextSqlBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        // No isNull check here, unlike the string columns, since TYPE is declared NOT NULL.
        entity.setType(cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOther(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * Returns the caller's string id rather than rowId, so an inserted text keeps the key it was
     * given.
     */
    @Override
    protected final String updateKeyAfterInsert(TextSqlBean entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(TextSqlBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TextSqlBean entity) {
        // Needs a non-null entity; getKey above is the one that tolerates null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
