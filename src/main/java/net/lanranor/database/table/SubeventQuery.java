/*
 * Stores subevent entries from a request payload in the subevent table and writes a few
 * per-subevent settings to the meta table. The constructor compiles two reusable INSERT OR REPLACE
 * statements and sets the inherited table name, item list and event slug. The insert override
 * handles one item at a time. It runs the attachment relation step, writes the subevent row, then
 * writes the meta rows. The same compiled statements are rebound for every item.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class SubeventQuery extends EntityUpdater<RawSubevent> {

    /**
     * Compiled once in the constructor and rebound for each item. Its 17 placeholders follow the
     * column order written in the SQL, so a new column needs both a list entry and a matching bind
     * index.
     */
    private SQLiteStatement sqLiteStatement;
    private SQLiteStatement sqLiteMetaStatement;

    public SubeventQuery(RequestJson<RawSubevent> rawSubeventRequestJson, String eventSlug) {

        // OR REPLACE means that resending a stored subevent overwrites the old row instead of
        // failing on the conflict.
        this.sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO subevent("
                + "_id,event_slug,name,info,type,address,timezone,start_time,end_time,pub_time,"
                + "register_enable,ext_id,slug,user_level,restricted,search_ascii,custom_url"
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        // saveMeta fills mode, link and type with fixed values. It puts the subevent slug, not the
        // event slug, into event_slug.
        this.sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta("
                + "name,info,mode,link,type,event_slug"
                + ") VALUES (?,?,?,?,?,?)");

        mTableName = "subevent";

        mData = rawSubeventRequestJson.content;
        mEventSlug = eventSlug;

    }

    @Override
    protected void insert(RawSubevent object) {
        insertOrUpdateRelations(object);
        insertOrUpdateSubevent(object);
        insertOrUpdateMeta(object);
    }

    private void insertOrUpdateSubevent(RawSubevent subevent) {

        // Clears every value left from the previous item before the 17 indexes are bound again.
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindLong(1, subevent.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        // SQLiteStatement.bindString throws on null, so each nullable text field falls back to an
        // empty string.
        sqLiteStatement.bindString(3, subevent.getName() != null ? subevent.getName() : "");
        sqLiteStatement.bindString(4, subevent.getInfo() != null ? subevent.getInfo() : "");
        sqLiteStatement.bindString(5, subevent.getType() != null ? subevent.getType() : "");
        sqLiteStatement.bindString(6, subevent.getAddress() != null ? subevent.getAddress() : "");
        sqLiteStatement.bindString(7, subevent.getTimezone() != null ? subevent.getTimezone() : "");
        sqLiteStatement.bindLong(8, subevent.getStartTime());
        sqLiteStatement.bindLong(9, subevent.getEndTime());
        sqLiteStatement.bindLong(10, subevent.getPubTime());
        // Stored as received; insertOrUpdateMeta derives an inverted flag from the same value.
        sqLiteStatement.bindLong(11, subevent.getRegisterEnabled());
        sqLiteStatement.bindString(12, subevent.getExtId() != null ? subevent.getExtId() : "");
        sqLiteStatement.bindString(13, subevent.getSlug() != null ? subevent.getSlug() : "");
        sqLiteStatement.bindLong(14, subevent.getUserLevel());
        sqLiteStatement.bindLong(15, subevent.getRestricted());
        sqLiteStatement.bindString(16, getSearchString(subevent));
        sqLiteStatement.bindString(17, subevent.getCustomURL() != null ? subevent.getCustomURL() : "");

        sqLiteStatement.execute();

    }

    /**
     * Builds search_ascii from the name only. A null or empty name sends an empty string to
     * StringNormalizer.normalize.
     */
    private String getSearchString(RawSubevent subevent) {
        String searchString = "";

        if (!TextUtils.isEmpty(subevent.getName())) {
            searchString = subevent.getName();
        }

        return StringNormalizer.normalize(searchString);
    }

    private void insertOrUpdateRelations(RawSubevent subevent) {
        manageAttachmentRelations(subevent);
    }

    private void insertOrUpdateMeta(RawSubevent subevent) {
        // The image entry is written only when an attachment exists and its image list is
        // non-empty, and only the first image is kept. The meta name is the resource's entry name,
        // meaning the identifier of R.string.event_image, not its translated text.
        if (subevent.getAttachment() != null && subevent.getAttachment().getImage().size() > 0) {
            saveMeta(
                    AppgradeApplication.getContext().getResources().getResourceEntryName(R.string.event_image),
                    subevent.getAttachment().getImage().get(0),
                    subevent.getSlug());
        }

        saveMeta("event_restricted", String.valueOf(subevent.getRestricted()), subevent.getSlug());
        // Inverts the flag: a registerEnabled of 1 stores "0", and any other value, such as 0 or
        // 2, stores "1".
        saveMeta("login_register_disable", subevent.getRegisterEnabled() == 1 ? String.valueOf(0) : String.valueOf(1), subevent.getSlug());
    }

    private void saveMeta(String name, String info, String subeventSlug) {
        sqLiteMetaStatement.clearBindings();

        sqLiteMetaStatement.bindString(1, name != null ? name : "");
        sqLiteMetaStatement.bindString(2, info != null ? info : "");
        sqLiteMetaStatement.bindString(3, "app");
        sqLiteMetaStatement.bindLong(4, 0);
        sqLiteMetaStatement.bindString(5, "entity_meta");
        // A null slug is stored as an empty string, like the guarded fields above.
        sqLiteMetaStatement.bindString(6, subeventSlug != null ? subeventSlug : "");

        sqLiteMetaStatement.execute();

    }

}
