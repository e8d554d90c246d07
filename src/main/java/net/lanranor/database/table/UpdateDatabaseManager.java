/*
 * Base class for applying a downloaded entity list to one table. A subclass sets the table name,
 * list and event slug, and supplies delete and insert. manage then dispatches each entity by its
 * active value inside a single transaction. A static helper records the last update time of a
 * type.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntity;

public abstract class UpdateDatabaseManager<T extends RawEntity> {

    /**
     * Values of an entity's active field: 0 deletes the entity, and 1 inserts or updates it.
     */
    public static final int DELETE = 0;
    public static final int UPDATE = 1;

    String mTableName;
    List<T> mData;
    String mEventSlug;

    public void manage() {

        // With a null list nothing runs and no transaction is opened.
        if (mData != null) {
            AppgradeDatabase.mSqliteDatabase.beginTransactionNonExclusive();
            try {

            for (T _object : mData) {

                int active = _object.getActive();

                switch (active) {
                    case DELETE:
                        delete(_object);
                        break;

                    case UPDATE:
                        insert(_object);
                        break;

                    // Any other active value, such as 2, leaves the entity untouched.
                    default:
                        break;
                }
            }

            // Reached only if every delete and insert returned normally. If one throws,
            // endTransaction in the finally block rolls back the whole batch.
            AppgradeDatabase.mSqliteDatabase.setTransactionSuccessful();
            } finally {
                AppgradeDatabase.mSqliteDatabase.endTransaction();
            }
        }
    }

    protected abstract void delete(T object);

    protected abstract void insert(T object);

    protected void insertOrUpdate(ContentValues values) {
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateLastUpdateForEntityOrType(String type, long lastUpdate, String eventSlug) {
        // A lastUpdate of 0 writes nothing. Otherwise the new row replaces any updateTable row it
        // conflicts with.
        if (lastUpdate != 0) {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("lastUpdate", lastUpdate);
            values.put("event_slug", eventSlug);

            AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("updateTable", "type", values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

}
