/*
 * Declares the SQLite schema as string constants. Each nested abstract class holds one table's
 * TABLE_NAME and column names. These add to the _id, _count and event_slug columns from
 * BaseColumns, and for classes implementing EntityBaseColumns, also to name, info and type.
 * Callbacks build SQL and ContentValues from these constants; for example,
 * EditMyParticipantCallback updates PersonTable rows by _ID and EVENT_SLUG or by APID. The classes
 * hold only static constants, so a renamed string changes every query that uses it.
 */
package net.lanranor.database;

// The Contract class contains all tables of the database
public class Contract {

    //Person information defined from ralf api
    public static abstract class PersonTable implements EntityBaseColumns {
        /**
         * PersonTable also gets name, info and type from EntityBaseColumns.
         * EditMyParticipantCallback writes those three columns through the inherited constants.
         */
        public static final String TABLE_NAME = "person";
        public static final String MAIL = "mail";
        public static final String COMPANY = "company";
        public static final String JOB_TITLE = "job_title";
        public static final String PHONE = "phone";
        public static final String TEAM = "team";
        public static final String HEADLINE = "headline";
        public static final String IS_AVAILABLE_FOR_MEETING = "is_available_for_meeting";
        public static final String ATTENDING_START_TIME = "attending_start_time";
        public static final String ATTENDING_END_TIME = "attending_end_time";
        public static final String PHOTO = "photo";
        public static final String PREMIUM = "premium";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        public static final String STATE = "state";
        /**
         * When unified login is on, EditMyParticipantCallback matches rows on this column alone,
         * without event_slug, so one apid can update rows of several events.
         */
        public static final String APID = "apid";

        /**
         * Written only when the edited profile carries meta; otherwise the stored value is kept.
         */
        public static final String COMPANY_NAME = "company_name";

        //Frontend properties
        public static final String CREDENTIAL_ID = "credential_id";
        /**
         * Same string as the SEARCH_ASCII of several other tables. Each table class keeps its own
         * constant, so changing this one does not touch the others.
         */
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String EXT_ID = "ext_id";
    }

    //Company information defined from ralf api
    public static abstract class CompanyTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "company";
        public static final String PHOTO = "photo";
        /**
         * Unlike PHOTO or EMAIL, the string is prefixed with the table name. It therefore differs
         * from the place-name columns of ProductTable and OnGoingTable when tables are combined in
         * one query.
         */
        public static final String PLACE_NAME = "company_place_name";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String SITE = "site";
        public static final String ADDRESS = "address";
        public static final String PREMIUM = "premium";
        public static final String PRODUCT_COUNT = "product_count";
        /**
         * The constant is named NOTE_FLAG, but the column string is note.
         */
        public static final String NOTE_FLAG = "note";

        //Frontend properties
        public static final String EXT_ID = "ext_id";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    //Product information defined from ralf api
    public static abstract class ProductTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "product";
        public static final String COD = "cod";
        public static final String ONGOING = "ongoing";
        public static final String COMPANY = "company";
        public static final String BRAND = "brand";
        public static final String PERSON = "person";
        public static final String PLACE = "place";
        public static final String PLACE_NAME = "product_place_name";

        //Frontend properties
        public static final String PREMIUM = "premium";
        public static final String SORT = "sort";
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String EXT_ID = "ext_id";
    }

    //Advertisement information defined from ralf api
    public static abstract class AdvertisementTable implements BaseColumns {
        /**
         * Implements only BaseColumns, so it inherits no name or info and declares its own type
         * column.
         */
        public static final String TABLE_NAME = "advertisement";
        public static final String TYPE = "type";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String PHOTO = "photo";
    }

    //Menu information defined from ralf api
    public static abstract class MenuTable implements EntityBaseColumns {
        /**
         * Its user_level string matches SubeventTable.USER_LEVEL, and it inherits name, info and
         * type.
         */
        public static final String TABLE_NAME = "menu";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String SORT = "sort";
        public static final String ICON = "icon";
        public static final String USER_LEVEL = "user_level";
    }

    //WebView information defined from ralf api
    public static abstract class WebViewTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "webview";
        public static final String SORT = "sort";
        public static final String ICON = "icon";
        public static final String MODE = "mode";

        //Frontend properties
        public static final String SEARCH_ASCII = "search_ascii";
    }

    //OnGoing information defined from ralf api
    public static abstract class OnGoingTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "ongoing";
        /**
         * These date strings have no underscore, startdate and enddate, unlike SubeventTable's
         * start_time and end_time. Queries get the exact spelling only through the constants.
         */
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String COMPANY = "company";
        public static final String PLACE = "place";
        public static final String SLIDO = "slido";
        public static final String ALARM = "alarm";
        public static final String PLACE_NAME = "ongoing_place_name";

        //Frontend properties
        public static final String SEARCH_ASCII = "search_ascii";
        public static final String EXT_ID = "ext_id";
    }

    //Person relations of ongoing
    public static abstract class RelationOnGoingPersonTable implements BaseColumns {
        /**
         * Join columns: an ongoing id, a person id and a type stored with each pair.
         */
        public static final String TABLE_NAME = "rel_ongoing_person";
        public static final String ONGOING_ID = "ongoing_id";
        public static final String PERSON_ID = "person_id";
        public static final String ONGOING_TYPE = "ongoing_type";
    }

    //Place information of an ongoing
    public static abstract class PlaceTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "place";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String FLOOR = "floor";
        public static final String X = "x";
        public static final String Y = "y";

        //Frontend properties
        public static final String EXT_ID = "ext_id";
    }

    public static abstract class RelationPersonPlaceTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_person_place";
        public static final String PERSON_ID = "ongoing_id";
        public static final String PLACE_ID = "place_id";
    }

    public static abstract class RelationCompanyPlaceTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_company_place";
        public static final String COMPANY_ID = "company_id";
        public static final String PLACE_ID = "place_id";
    }

    public static abstract class RelationEntryPlaceTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_entry_place";
        public static final String ENTRY_ID = "ongoing_id";
        public static final String PLACE_ID = "place_id";
    }

    //Category information defined from ralf api
    public static abstract class CategoryTable implements BaseColumns {
        public static final String TABLE_NAME = "category";
        public static final String NAME = "name";
        public static final String INFO = "info";
        public static final String COLOR = "color";
        public static final String PARENT = "parent";

        //Frontend properties
        public static final String EXT_ID = "ext_id";
        public static final String LOGIN_OPTION = "login_option";
    }

    //Category relationship table
    public static abstract class CategoryRelationTable implements BaseColumns {
        /**
         * Links a category to another record through MODE and LINK. EditMyInterestCallback writes
         * mode person and the person id as link, scoped by the inherited event_slug. SQLite table
         * names are case-insensitive, so the camel-case name needs no quoting.
         */
        public static final String TABLE_NAME = "categoryRelation";
        /**
         * EditMyInterestCallback inserts one row per category id for each linked person and event.
         */
        public static final String CATEGORY_ID = "category_id";
        public static final String LINK = "link";
        public static final String MODE = "mode";
    }

    //Entry information defined from ralf api
    public static abstract class EntryTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "entry";
        public static final String PUB_DATE = "pub_date";
        public static final String PIN_DATE = "pin_date";
        public static final String FROM_PERSON = "from_person";
        public static final String LANGUAGE = "language";
        public static final String IMAGE = "image";
        public static final String PREMIUM = "premium";
        public static final String LINK = "link";
        public static final String MODE = "mode";
    }

    //Mail information defined from ralf api
    public static abstract class MailTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "mail";
        public static final String CREATED_DATE = "createddate";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String ALARM = "alarm";
        public static final String LOCAL = "local";
        //sender
        public static final String FROM = "from_person";
        public static final String UPDATED_TIME = "updated_time";
        public static final String STATUS = "status";
        //replyer
        public static final String PARENT = "parent";
        //frontend mandatory
        public static final String MANDATORY = "mandatory";
        /**
         * Same ext_id string as several other tables, declared separately here because MailTable's
         * interface does not supply it.
         */
        public static final String EXT_ID = "ext_id";
    }

    /**
     * Implements only BaseColumns and declares type itself. SYNC uses the same string as the sync
     * columns of NoteTable, LeadTable, BookmarkTable and BlacklistTable.
     */
    public static abstract class AttachmentTable implements BaseColumns {
        public static final String TABLE_NAME = "attachment";
        public static final String SYNC = "sync";
        public static final String TYPE = "type";
        public static final String SOURCE = "source";
        public static final String LINK = "link";
        public static final String MODE = "mode";
    }

    //Mail relationship table
    public static abstract class RelationPersonMailTable implements BaseColumns {
        public static final String TABLE_NAME = "rel_person_mail";
        public static final String PERSON_ID = "person_id";
        public static final String MAIL_ID = "mail_id";
    }

    public static abstract class UpdateTable implements BaseColumns {
        /**
         * The table name is camel case, like categoryRelation. LAST_UPDATE's string lastUpdate
         * also differs from BookmarkTable.LAST_UPDATE, which is last_update.
         */
        public static final String TABLE_NAME = "updateTable";
        public static final String TYPE = "type";
        public static final String LAST_UPDATE = "lastUpdate";
    }

    public static abstract class NoteTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "note";
        /**
         * The constant is spelled PUD_DATE, but its column string is pub_date, the same as the
         * PUB_DATE constants of EntryTable, LeadTable, BookmarkTable and QuestionTable.
         */
        public static final String PUD_DATE = "pub_date";
        public static final String ACTIVE = "active";
        public static final String SYNC = "sync";

        //Frontend properties
        public static final String RALF_ID = "ralf_id";
    }

    public static abstract class NoteRelationTable implements BaseColumns {
        public static final String TABLE_NAME = "note_relation";
        /**
         * NOTE_ID with the MODE and LINK pair, the same column names CategoryRelationTable uses
         * alongside CATEGORY_ID.
         */
        public static final String NOTE_ID = "note_id";
        public static final String LINK = "link";
        public static final String MODE = "mode";
    }

    public static abstract class SubeventTable implements EntityBaseColumns {
        /**
         * SLUG is a column of its own, separate from the event_slug column inherited from
         * BaseColumns that every table has.
         */
        public static final String TABLE_NAME = "subevent";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String PUB_TIME = "pub_time";
        public static final String TIMEZONE = "timezone";
        public static final String SLUG = "slug";
        public static final String CUSTOM_URL = "custom_url";
        public static final String ADDRESS = "address";
        public static final String REGISTER_ENABLE = "register_enable";
        public static final String RESTRICTED = "restricted";
        public static final String USER_LEVEL = "user_level";

        //Frontend properties
        public static final String EXT_ID = "ext_id";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    /**
     * Declares its own company_name, job_title and phone strings, equal to PersonTable's but held
     * in separate constants.
     */
    public static abstract class LeadTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "lead";
        public static final String FROM_PERSON = "from_person";
        public static final String PERSON_ID = "person_id";
        public static final String PUB_DATE = "pub_date";
        public static final String EMAIL = "email";
        public static final String STATE = "state";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        public static final String COMPANY_NAME = "company_name";
        public static final String JOB_TITLE = "job_title";
        public static final String PHONE = "phone";
        public static final String TEAM = "team";
        public static final String ACTIVE = "active";
        public static final String SYNC = "sync";
        public static final String SCANNED_INFO = "scanned_info";

        //Frontend properties
        public static final String RALF_ID = "ralf_id";
        public static final String CREDENTIAL_ID = "credential_id";
        public static final String CREDENTIAL_TYPE = "credential_type";
        public static final String SEARCH_ASCII = "search_ascii";
    }

    /**
     * Carries both LINK and TEMP_LINK, and both the ext_id and ralf_id frontend columns.
     */
    public static abstract class BookmarkTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "bookmark";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String TEMP_LINK = "temp_link";
        public static final String FROM_PERSON = "from_person";
        public static final String PUB_DATE = "pub_date";
        public static final String LAST_UPDATE = "last_update";
        public static final String VALUE = "value";
        public static final String ACTIVE = "active";
        public static final String SYNC = "sync";

        //Frontend properties
        public static final String EXT_ID = "ext_id";
        public static final String RALF_ID = "ralf_id";
    }

    public static abstract class BookmarkCountTable implements BaseColumns {
        /**
         * Implements only BaseColumns, so TYPE is declared here rather than inherited.
         */
        public static final String TABLE_NAME = "bookmark_count";
        public static final String TYPE = "type";
        public static final String COUNT = "count";
        public static final String MODE = "mode";
        public static final String LINK = "link";
    }

    public static abstract class QuestionTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "question";
        public static final String FROM_PERSON = "from_person";
        public static final String PUB_DATE = "pub_date";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        /**
         * The column UpdateStatusQuestionCallback rewrites, matching rows on the inherited _id and
         * event_slug.
         */
        public static final String STATUS = "status";
        public static final String PREMIUM = "premium";

        //Frontend properties
        public static final String EXT_ID = "ext_id";
    }

    // Hyperlink table
    public static abstract class HyperlinkTable implements BaseColumns {
        /**
         * Implements only BaseColumns, so NAME is declared here; its string equals
         * EntityBaseColumns.NAME.
         */
        public static final String TABLE_NAME = "hyperlink";
        public static final String NAME = "name";
        public static final String ICON = "icon";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String URL = "url";
    }

    /**
     * Reuses the mode, sort and link strings found in several other tables, plus name, info and
     * type from EntityBaseColumns.
     */
    public static abstract class MetaTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "meta";
        public static final String MODE = "mode";
        public static final String SORT = "sort";
        public static final String LINK = "link";
    }

    // Blacklist table
    public static abstract class BlacklistTable implements BaseColumns {
        /**
         * Same sync, active and ralf_id column strings as NoteTable and BookmarkTable.
         */
        public static final String TABLE_NAME = "blacklist";
        public static final String FROM_PERSON = "from_person";
        public static final String LINK = "link";
        public static final String MODE = "mode";
        public static final String SYNC = "sync";
        public static final String ACTIVE = "active";

        //Frontend properties
        public static final String RALF_ID = "ralf_id";
    }

    // Participants agenda table
    public static abstract class ParticipantAgendaTable implements BaseColumns {
        public static final String TABLE_NAME = "participant_agenda";
        /**
         * The column id is separate from the inherited _ID column _id, so the table has both.
         */
        public static final String ID = "id";
        /**
         * The constant is named PERSON, but its column string is person_id.
         */
        public static final String PERSON = "person_id";
        public static final String RECORD_DATE = "recorddate";
        /**
         * The constant is named TITLE, but its column string is name.
         */
        public static final String TITLE = "name";
        public static final String START_DATE = "startdate";
        public static final String END_DATE = "enddate";
        public static final String TYPE = "type";
    }
}
