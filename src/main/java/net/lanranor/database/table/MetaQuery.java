/*
 * Stores config entries for one event as meta rows through one statement, compiled in the
 * constructor and reused for each entry. Every row gets mode app, link 0 and type entity_meta, and
 * only name and info come from the entry. INSERT OR REPLACE overwrites a row that collides under
 * the table's constraints.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Save entity meta's into local storage
 * Convert API data to DB data
 */
public class MetaQuery extends EntityUpdater<RawConfig> {
    SQLiteStatement sqLiteStatement;

    public MetaQuery(RequestJson<RawConfig> data, String eventSlug) {
        this.mTableName = "meta";
        this.mData = data.content;
        this.mEventSlug = eventSlug;

        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO " + mTableName + "("
                + "info," + "name," + "mode," + "link," + "type," + "event_slug"
                + ") VALUES (?,?,?,?,?,?)");
    }

    @Override
    protected void insert(RawConfig data) {

        // Cleared so the reused statement keeps no value from the previous entry.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, data.getInfo() != null ? data.getInfo() : "");
        sqLiteStatement.bindString(2, data.getName() != null ? data.getName() : "");
        sqLiteStatement.bindString(3, "app");
        sqLiteStatement.bindLong(4, 0);
        sqLiteStatement.bindString(5, "entity_meta");
        sqLiteStatement.bindString(6, mEventSlug);

        sqLiteStatement.execute();
    }
}
