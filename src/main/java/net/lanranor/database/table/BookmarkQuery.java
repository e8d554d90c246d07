/*
 * Syncs server bookmarks into the bookmark table for one event. Unlike the other queries, it keeps
 * the server id in ralf_id rather than _id. insert builds a ContentValues row and hands it to
 * insertOrUpdate, which looks up the pair of ralf_id and event slug and then updates the match or
 * inserts a new row. delete matches on that same pair.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

public class BookmarkQuery extends EntityUpdater<RawBookmark> {
    /**
     * Replaced by a fresh object on every insert, so no value carries over from the previous
     * bookmark.
     */
    ContentValues contentValues;

    public BookmarkQuery(RequestJson<RawBookmark> jsonWrapper, String eventSlug) {
        this.mTableName = "bookmark";
        this.mData = jsonWrapper.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawBookmark bookmark) {
        contentValues = new ContentValues();
        contentValues.put("event_slug", mEventSlug);
        contentValues.put("ralf_id", bookmark.getId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("type", bookmark.getType() != null ? bookmark.getType() : "");
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("mode", bookmark.getMode() != null ? bookmark.getMode() : "");
        contentValues.put("link", bookmark.getLink() != null ? bookmark.getLink() : "");
        // Every row written from server data gets sync set to 1.
        contentValues.put("sync", 1);
        contentValues.put("value", bookmark.getValue());
        contentValues.put("name", bookmark.getName() != null ? bookmark.getName() : "");
        contentValues.put("info", bookmark.getInfo() != null ? bookmark.getInfo() : "");
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());
        insertOrUpdate(contentValues);
    }

    /**
     * Bookmark rows keep the server id in ralf_id, so a deletion matches on it rather than on _id.
     */
    @Override
    protected void delete(RawBookmark bookmark) {
        AppgradeDatabase.mSqliteDatabase.delete(mTableName, "ralf_id=? AND event_slug=?",
                new String[]{String.valueOf(bookmark.getId()), mEventSlug});
    }

    @Override
    protected void insertOrUpdate(ContentValues contentValues) {
        // ralf_id is always put by insert, so unboxing the stored Long here does not meet null on
        // that path.
        long ralfId = contentValues.getAsLong("ralf_id");
        // A lookup comes first because the row is keyed by ralf_id and slug, not by _id, so INSERT
        // OR REPLACE on _id could not find the existing row.
        Cursor bookmarkExistsCursor = AppgradeDatabase.mSqliteDatabase.rawQuery(
                "SELECT * FROM bookmark WHERE ralf_id=? AND event_slug=?", new String[]{String.valueOf(ralfId), mEventSlug});
        // Any match, even more than one, leads to an update of every row with that ralf_id and
        // slug.
        if (bookmarkExistsCursor.getCount() > 0) {
            AppgradeDatabase.mSqliteDatabase.update(mTableName, contentValues, "ralf_id=? AND event_slug=?",
                    new String[]{String.valueOf(ralfId), mEventSlug});
        } else {
            // The "_id" argument is the null-column hack, which SQLiteDatabase.insert uses only
            // when the values are empty.
            AppgradeDatabase.mSqliteDatabase.insert(mTableName, "_id", contentValues);
        }
        // Closed only after the write, on both paths, once the count has been read.
        bookmarkExistsCursor.close();
    }
}
