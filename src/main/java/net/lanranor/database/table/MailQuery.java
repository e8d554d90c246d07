/*
 * Stores mails for one event through two statements that are compiled once in the constructor and
 * reused for every mail. Each insert first rebuilds the mail's person links in rel_person_mail: it
 * deletes the old links and adds one per listed person. It then writes the mail row with INSERT OR
 * REPLACE, keyed by the remote id in _id. The database must be open when the object is built.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Save entity message into local storage
 * Convert API data to DB data
 */
public class MailQuery extends EntityUpdater<RawMail> {
    /**
     * Compiled write for the mail row; insert binds its 15 placeholders in column order.
     */
    SQLiteStatement sqLiteStatement;
    /**
     * Compiled write for one mail-person link; OR IGNORE skips a link that breaks a table
     * constraint instead of failing.
     */
    SQLiteStatement sqLitePersonStatement;

    public MailQuery(RequestJson<RawMail> data, String eventSlug) {
        this.mTableName = "mail";
        this.mData = data.content;
        this.mEventSlug = eventSlug;
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO " + mTableName
                + "(_id," + "event_slug," + "ext_id," + "name," + "type," + "info,"
                + "local," + "from_person," + "createddate," + "startdate," + "enddate,"
                + "status," + "parent," + "mandatory," + "updated_time"
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "INSERT OR IGNORE INTO " + "rel_person_mail" + "(" +
                        "event_slug" + ","
                        + "mail_id" + ","
                        + "person_id"
                        + ") VALUES (?,?,?)"

        );
    }


    @Override
    public void insert(RawMail data) {

        // Manage relations
        insertOrUpdateRelations(data);

        // Bindings are cleared first so no value from the previous mail stays on the reused
        // statement.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, data.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, data.getExtId() != null ? data.getExtId() : "");
        sqLiteStatement.bindString(4, data.getName() != null ? data.getName() : "");
        sqLiteStatement.bindString(5, data.getType() != null ? data.getType() : "");
        sqLiteStatement.bindString(6, data.getInfo() != null ? data.getInfo() : "");
        sqLiteStatement.bindString(7, data.getLocal() != null ? data.getLocal() : "");
        sqLiteStatement.bindLong(8, data.getFrom());
        sqLiteStatement.bindLong(9, data.getCreateTime());
        sqLiteStatement.bindLong(10, data.getStartTime());
        sqLiteStatement.bindLong(11, data.getEndTime());
        sqLiteStatement.bindLong(12, data.getStatus());
        sqLiteStatement.bindLong(13, data.getParent());
        sqLiteStatement.bindLong(14, data.getMandatory());
        sqLiteStatement.bindLong(15, data.getUpdatedTime());
        // With OR REPLACE, a mail whose _id already exists replaces the stored row as a whole, so
        // any table columns outside this list fall back to their defaults.
        sqLiteStatement.execute();

    }

    private void insertOrUpdateRelations(RawMail data) {
        managePersonRelations(data);
    }


    /**
     * Old links are always deleted first; when the person list is null none are recreated, which
     * leaves the mail with no person links.
     */
    private void managePersonRelations(RawMail data) {
        //Delete all data relations within this entity
        deleteAllPersonRelations(data.getId());

        if (data.getPerson() != null) {
            createRelationMailPerson(data);
        }
    }

    private void createRelationMailPerson(RawMail data) {
        List<Long> persons = data.getPerson();

        // One execute per person id; for example, persons [3, 9] yield the links (mail, 3) and
        // (mail, 9) for this event.
        for (int i = 0; i < persons.size(); i++) {
            sqLitePersonStatement.clearBindings();
            sqLitePersonStatement.bindString(1, mEventSlug);
            sqLitePersonStatement.bindLong(2, data.getId());
            sqLitePersonStatement.bindLong(3, persons.get(i));
            sqLitePersonStatement.execute();
        }
    }


    private void deleteAllPersonRelations(long messageId) {
        String deleteAllPersonRelations = "DELETE FROM " + "rel_person_mail"
                + " WHERE " + "mail_id" + " = ? AND " + "event_slug" + " = ?";
        AppgradeDatabase.mSqliteDatabase.execSQL(deleteAllPersonRelations,
                new Object[]{String.valueOf(messageId), mEventSlug});
    }
}
