/*
 * Syncs server entries into the entry table for one event, together with each entry's meta
 * key/value pairs. insert first writes the entry row, with its first image link copied into the
 * image column. It then replaces the entry's meta rows: all old meta rows for the entry are
 * deleted, and one row is inserted per key in the current map. Both statements are compiled in the
 * constructor and reused for every entry.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import java.util.Iterator;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

public class EntryQuery extends EntityUpdater<RawEntry> {
    SQLiteStatement sqLiteStatement;
    SQLiteStatement sqLiteMetaStatement;

    public EntryQuery(RequestJson<RawEntry> jsonWrapper, String eventSlug) {
        this.mTableName = "entry";
        this.mData = jsonWrapper.content;
        this.mEventSlug = eventSlug;

        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO entry(_id,event_slug," +
                "name,info,type,mode,link,language,pub_date,pin_date,from_person,premium,image) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // Meta rows use the same mode and link pattern as the relation tables, with mode set to
        // "entry" and link set to the entry id.
        sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
    }

    @Override
    protected void insert(RawEntry rawEntry) {
        // The entry row is written before its meta rows, each through its own statement.
        insertEntry(rawEntry);
        insertEntryMeta(rawEntry);
    }

    private void insertEntry(RawEntry rawEntry) {
        // Only the first image is stored, and a missing or empty image list leaves the column
        // empty.
        String imgUrl = "";
        if (rawEntry.getAttachment() != null && rawEntry.getAttachment().getImage() != null
                && !rawEntry.getAttachment().getImage().isEmpty()) {
            imgUrl = rawEntry.getAttachment().getImage().get(0);
        }

        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, rawEntry.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, rawEntry.getName() != null ? rawEntry.getName() : "");
        sqLiteStatement.bindString(4, rawEntry.getInfo() != null ? rawEntry.getInfo() : "");
        sqLiteStatement.bindString(5, rawEntry.getType() != null ? rawEntry.getType() : "");
        sqLiteStatement.bindString(6, rawEntry.getMode() != null ? rawEntry.getMode() : "");
        sqLiteStatement.bindString(7, rawEntry.getLink() != null ? rawEntry.getLink() : "");
        sqLiteStatement.bindString(8, rawEntry.getLanguage() != null ? rawEntry.getLanguage() : "");
        // Dates, the from-person id and premium are bound as numbers, so they need no null
        // fallback.
        sqLiteStatement.bindLong(9, rawEntry.getPubDate());
        sqLiteStatement.bindLong(10, rawEntry.getPinDate());
        sqLiteStatement.bindLong(11, rawEntry.getFromPerson());
        sqLiteStatement.bindLong(12, rawEntry.getPremium());
        sqLiteStatement.bindString(13, imgUrl);
        sqLiteStatement.execute();
    }

    private void insertEntryMeta(RawEntry rawEntry) {
        // Old meta rows are removed first, so a key dropped on the server does not survive
        // locally; a null map therefore leaves the entry with no meta at all.
        deleteEntryMeta(rawEntry.getId());

        if (rawEntry.getMeta() != null) {
            Iterator<String> listItr = rawEntry.getMeta().keySet().iterator();
            String key = "";
            // For example, meta {"a": "x", "b": "y"} writes two rows, each with type
            // "entity_meta", its key as name and its value as info.
            while (listItr.hasNext()) {
                key = listItr.next();
                sqLiteMetaStatement.clearBindings();
                sqLiteMetaStatement.bindString(1, mEventSlug);
                sqLiteMetaStatement.bindString(2, "entity_meta");
                sqLiteMetaStatement.bindString(3, key);
                sqLiteMetaStatement.bindString(4, rawEntry.getMeta().get(key));
                sqLiteMetaStatement.bindString(5, "entry");
                sqLiteMetaStatement.bindLong(6, rawEntry.getId());
                sqLiteMetaStatement.execute();
            }
        }
    }

    private void deleteEntryMeta(long entryId) {
        // The literal 'entry' matches the mode bound in insertEntryMeta, so only this entry's meta
        // rows are hit.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM meta WHERE mode = 'entry' AND link = ? AND event_slug = ?",
                new Object[]{String.valueOf(entryId), mEventSlug});
    }
}
