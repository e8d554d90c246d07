/*
 * Writes blacklist records from a request payload into the blacklist table, reusing one INSERT OR
 * REPLACE statement that is compiled once per instance.
 */
package net.lanranor.database.table

import android.database.sqlite.SQLiteStatement

import net.lanranor.database.AppgradeDatabase
import net.lanranor.database.model.ralf.RawBlacklist
import net.lanranor.database.model.ralf.RequestJson

class BlacklistQuery(jsonData: RequestJson<RawBlacklist>,
                    eventSlug: String): EntityUpdater<RawBlacklist>() {

    internal var sqLiteStatement: SQLiteStatement

    init{
        mTableName = "blacklist"
        mData = jsonData.content
        mEventSlug = eventSlug
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "INSERT OR REPLACE INTO blacklist(_id,event_slug,mode,link,from_person,ralf_id,sync,active) VALUES (?,?,?,?,?,?,1,1)");
    }

    /**
     * Bindings are cleared first so nothing carries over from the previous record. The record id
     * fills both _id and ralf_id, null mode or link are stored as empty strings, and sync and
     * active are fixed at 1.
     */
    override fun insert(blacklist: RawBlacklist) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, blacklist.id);
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, blacklist.mode ?: "");
        sqLiteStatement.bindString(4, blacklist.link ?: "");
        sqLiteStatement.bindLong(5, blacklist.fromPerson);
        sqLiteStatement.bindLong(6, blacklist.id);
        sqLiteStatement.execute();
    }
}
