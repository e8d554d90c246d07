/*
 * Writes menu entries for one event into the menu table, keyed by the remote id in _id, and copies
 * each entry's meta map into the meta table as app-level rows. Both writes replace on conflict, so
 * a row that collides under the tables' constraints is overwritten instead of failing.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Insert Menu into DB
 */
public class MenuQuery extends EntityUpdater<RawMenu> {

    /**
     * Rebuilt on every insert call; it holds only the row being written.
     */
    ContentValues contentValues;

    public MenuQuery(RequestJson<RawMenu> data,String eventSlug) {
        this.mTableName = "menu";
        this.mData = data.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawMenu data) {
        // prepare data
        contentValues = new ContentValues();
        contentValues.put("event_slug", mEventSlug);
        contentValues.put("_id", data.getId());
        contentValues.put("name", data.getName() != null ? data.getName() : "");
        contentValues.put("type", data.getType() != null ? data.getType() : "");
        contentValues.put("sort", data.getSort());
        contentValues.put("mode", data.getMode() != null ? data.getMode() : "");
        contentValues.put("link", data.getLink() != null ? data.getLink() : "");
        contentValues.put("info", data.getInfo() != null ? data.getInfo() : "");
        contentValues.put("icon", data.getIcon() != null ? data.getIcon() : "");
        contentValues.put("user_level", data.getUserLevel());

        // Menu meta entries are stored as app meta
        HashMap<String, String> meta = data.getMeta();

        // Each meta pair becomes a row with mode app, link 0 and type entity_meta, the same shape
        // MetaQuery writes. A null key or value is stored as an empty string, and meta rows are
        // written before the menu row.
        if (meta != null) {
            for (String key : meta.keySet()) {
                ContentValues cv = new ContentValues();
                cv.put("event_slug", mEventSlug);
                cv.put("info", meta.get(key) != null ? meta.get(key) : "");
                cv.put("name", key != null ? key : "");
                cv.put("mode", "app");
                cv.put("link", 0);
                cv.put("type", "entity_meta");

                AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("meta", null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(mTableName, null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

}
