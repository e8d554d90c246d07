/*
 * Reworks the mail schema and related tables. It empties the mail table and adds integer
 * updated_time and mandatory columns to it. It creates a rel_person_mail join table and adds a
 * color column to category. Finally it sets lastUpdate to '0' for the 'mail' and 'category' rows
 * of updateTable. All statements run in sequence on the same db inside update, and the nested
 * classes only provide name strings.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.BaseColumns;
import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion31 {

    public static void update(SQLiteDatabase db) {
        // 1) new functionality to read messages
        db.execSQL("DELETE FROM " + MailTable.TABLE_NAME);
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0'" + " WHERE " + UpdateTable.TYPE + " ='mail'");
        // DEFAULT 0 means any later insert that omits updated_time or mandatory stores 0 rather
        // than NULL.
        db.execSQL("ALTER TABLE " + MailTable.TABLE_NAME + " ADD COLUMN " + MailTable.UPDATED_TIME + " INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE " + MailTable.TABLE_NAME + " ADD COLUMN " + MailTable.MANDATORY + " INTEGER DEFAULT 0");
        // Each row links one mail id to one person id per event slug; the composite key (mail_id,
        // person_id, event_slug) rejects a second row with the same three values, and both id
        // columns refuse NULL.
        db.execSQL("CREATE TABLE " + RelationPersonMailTable.TABLE_NAME + " (" + RelationPersonMailTable.MAIL_ID + " INTEGER NOT NULL," +
                                           RelationPersonMailTable.PERSON_ID + " INTEGER NOT NULL," + EntityBaseColumns.EVENT_SLUG + " TEXT," + "PRIMARY KEY (" +
                                           RelationPersonMailTable.MAIL_ID + ", " + RelationPersonMailTable.PERSON_ID + "," + EntityBaseColumns.EVENT_SLUG + ") " +
                                           ") ");
        db.execSQL("ALTER TABLE " + CategoryTable.TABLE_NAME + " ADD COLUMN " + CategoryTable.COLOR + " TEXT");

        // Sets the 'mail' row to '0' once more after the schema changes, together with the
        // 'category' row on the next line.
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0'" + " WHERE " + UpdateTable.TYPE + " ='mail'");
        db.execSQL("UPDATE " + UpdateTable.TABLE_NAME + " SET " + UpdateTable.LAST_UPDATE + "='0'" + " WHERE " + UpdateTable.TYPE + " ='category'");
    }

    private static abstract class CategoryTable implements BaseColumns {

        public static final String TABLE_NAME = "category";

        public static final String EXT_ID = "ext_id";

        public static final String NAME = "name";

        public static final String PARENT = "parent";

        public static final String INFO = "info";


        public static final String COLOR = "color";
    }

    private static abstract class MailTable implements net.lanranor.database.EntityBaseColumns {

        public static final String TABLE_NAME = "mail";

        public static final String EXT_ID = "ext_id";

        public static final String CREATED_DATE = "createddate";

        public static final String PARENT = "parent";

        public static final String FROM = "from_person";

        public static final String TO = "to_person";

        public static final String START_DATE = "startdate";

        public static final String END_DATE = "enddate";

        public static final String STATUS = "status";

        public static final String LOCAL = "local";

        public static final String ALARM = "alarm";

        public static final String READ_DATE = "readdate";

        public static final String UPDATED_TIME = "updated_time";

        public static final String MANDATORY = "mandatory";
    }

    /**
     * Supplies the join table and id column names; the event slug column name comes from
     * EntityBaseColumns instead.
     */
    private static abstract class RelationPersonMailTable implements BaseColumns {

        public static final String TABLE_NAME = "rel_person_mail";

        public static final String MAIL_ID = "mail_id";

        public static final String PERSON_ID = "person_id";
    }

    private static abstract class UpdateTable implements BaseColumns {
        public static final String TABLE_NAME = "updateTable";

        public static final String TYPE = "type";

        public static final String LAST_UPDATE = "lastUpdate";
    }

}
