/*
 * Syncs server hyperlinks into the hyperlink table for one event. The constructor sets the table
 * name, item list and slug for the EntityUpdater base and compiles one INSERT OR REPLACE
 * statement. insert binds each link's id, slug and text fields and writes the row. Deletion is
 * inherited, so removing a hyperlink also clears its attachment and category link rows.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

public class HyperlinkQuery extends EntityUpdater<RawHyperlink> {
    SQLiteStatement sqLiteStatement;

    public HyperlinkQuery(RequestJson<RawHyperlink> jsonWrapper, String eventSlug) {
        this.mTableName = "hyperlink";
        this.mData = jsonWrapper.content;
        this.mEventSlug = eventSlug;

        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO hyperlink(_id,event_slug,name,url,mode,link,icon) VALUES (?,?,?,?,?,?,?)");
    }

    @Override
    protected void insert(RawHyperlink rawHyperlink) {
        // Clears the bindings left by the previous hyperlink before the new values are bound.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, rawHyperlink.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        // Each text field falls back to an empty string, because bindString rejects null.
        sqLiteStatement.bindString(3, rawHyperlink.getName() != null ? rawHyperlink.getName() : "");
        sqLiteStatement.bindString(4, rawHyperlink.getUrl() != null ? rawHyperlink.getUrl() : "");
        sqLiteStatement.bindString(5, rawHyperlink.getMode() != null ? rawHyperlink.getMode() : "");
        sqLiteStatement.bindString(6, rawHyperlink.getLink() != null ? rawHyperlink.getLink() : "");
        sqLiteStatement.bindString(7, rawHyperlink.getIcon() != null ? rawHyperlink.getIcon() : "");
        sqLiteStatement.execute();
    }
}
