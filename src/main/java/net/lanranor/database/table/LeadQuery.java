/*
 * Writes leads received for one event into the local lead table and keeps their image attachments
 * in step. Each insert builds a row from the lead and looks for a stored row of the same event,
 * matching either the remote id or the pair of publish date and sender. It updates that row or
 * inserts a new one, then replaces the lead's id with the local row id. Attachment rows link to
 * that local id, so attachment handling runs only after the row write.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

/**
 * Manage lead entity for local storage
 */
public class LeadQuery extends EntityUpdater<RawLead> {

    public LeadQuery(RequestJson<RawLead> data, String eventSlug) {
        this.mTableName = "lead";
        this.mData = data.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawLead data) {
        insertOrUpdateLead(data);
    }

    /**
     * Null text fields are stored as empty strings so those columns never hold NULL, and sync is
     * set to 1 for every row written here.
     */
    private void insertOrUpdateLead(RawLead data) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", mEventSlug);
        cv.put("ralf_id", data.getId());
        cv.put("credential_id", data.getCredentialId() != null ? data.getCredentialId() : "");
        cv.put("name", data.getName() != null ? data.getName() : "");
        cv.put("info", data.getInfo() != null ? data.getInfo() : "");
        cv.put("sync", 1);
        cv.put("active", data.getActive());
        cv.put("type", data.getType() != null ? data.getType() : "");
        cv.put("company_name", data.getCompanyName() != null ? data.getCompanyName() : "");
        cv.put("job_title", data.getJobTitle() != null ? data.getJobTitle() : "");
        cv.put("phone", data.getPhone() != null ? data.getPhone() : "");
        cv.put("email", data.getEmail() != null ? data.getEmail() : "");
        cv.put("city", data.getCity() != null ? data.getCity() : "");
        cv.put("state", data.getState() != null ? data.getState() : "");
        cv.put("country", data.getCountry() != null ? data.getCountry() : "");
        cv.put("scanned_info", data.getScannedInfo() != null ? data.getScannedInfo() : "");
        cv.put("search_ascii", getSearchAscii(data));
        cv.put("person_id", data.getPersonId());
        cv.put("from_person", data.getFromPerson());
        cv.put("team", data.getTeam());
        cv.put("pub_date", data.getPubDate());

        // Meta data may contain credential_type
        if (data.getMeta() != null && data.getMeta().containsKey("credential_type")) {
            String credentialType = data.getMeta().get("credential_type");
            cv.put("credential_type", credentialType);
        }


        long ralfId = cv.getAsLong("ralf_id");
        long pubDate = cv.getAsLong("pub_date");
        long fromPerson = cv.getAsLong("from_person");
        long id;

        // Search for an existing row based on ralf_id or a combination of pub_date and from_person
        Cursor scanCursor = null;
        String[] scanArgs;
        // Example: an incoming lead with ralf_id 42, pub_date 1000 and from_person 7 matches a
        // stored row of this event that has ralf_id 5 but the same pub_date 1000 and from_person
        // 7, so that row is updated and takes ralf_id 42.
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ")
                .append("lead")
                .append(" WHERE ")
                .append("(")
                .append("ralf_id").append("=? OR ")
                .append("(")
                .append("pub_date").append("=? AND ")
                .append("from_person").append("=? )")
                .append(") AND ")
                .append("event_slug").append("=?");
        scanArgs = new String[]{String.valueOf(ralfId), String.valueOf(pubDate), String.valueOf(fromPerson), mEventSlug};

        scanCursor = AppgradeDatabase.mSqliteDatabase.rawQuery(query.toString(), scanArgs);

        // Only the first match's _id is kept, but the update uses the same where clause, so every
        // matching row of the event is overwritten with these values.
        if (scanCursor.moveToFirst()) {
            // data exists, update it
            id = scanCursor.getLong(scanCursor.getColumnIndex("_id"));
            AppgradeDatabase.mSqliteDatabase.update(mTableName, cv, "(" + "ralf_id" + "=? OR (" + "pub_date" + "=? AND " + "from_person" + "=? ))" + " AND " + "event_slug" + "=?", new String[]{String.valueOf(ralfId), String.valueOf(pubDate), String.valueOf(fromPerson), mEventSlug});
        } else {
            // No data, insert new
            id = AppgradeDatabase.mSqliteDatabase.insert(mTableName, "_id", cv);

        }

        scanCursor.close();

        // From here on the lead carries the local _id instead of its remote id. If
        // SQLiteDatabase.insert fails it returns -1, and that value becomes the link for
        // attachments.
        data.setId(id);

        insertOrUpdateAttachments(data);
    }

    /**
     * Joins name, company, job title, info, city, state and country with single spaces, skipping
     * null or empty ones, then passes the text to StringNormalizer. With an empty name the text
     * starts with a space: company North and city Lyon give " North Lyon" before normalizing.
     */
    private String getSearchAscii(RawLead realm) {
        String ascii = "";
        if (!TextUtils.isEmpty(realm.getName())) {
            ascii = realm.getName();
        }
        if (!TextUtils.isEmpty(realm.getCompanyName())) {
            ascii += " " + realm.getCompanyName();
        }
        if (!TextUtils.isEmpty(realm.getJobTitle())) {
            ascii += " " + realm.getJobTitle();
        }
        if (!TextUtils.isEmpty(realm.getInfo())) {
            ascii += " " + realm.getInfo();
        }
        if (!TextUtils.isEmpty(realm.getCity())) {
            ascii += " " + realm.getCity();
        }
        if (!TextUtils.isEmpty(realm.getState())) {
            ascii += " " + realm.getState();
        }
        if (!TextUtils.isEmpty(realm.getCountry())) {
            ascii += " " + realm.getCountry();
        }

        // normalize the search text
        ascii = StringNormalizer.normalize(ascii);
        return ascii;
    }

    /**
     * If the lead has any local attachment not yet synced, nothing is deleted or added. Otherwise
     * all of the lead's attachments in this event are removed, and one is created when the
     * server's image list is non-empty.
     */
    private void insertOrUpdateAttachments(RawLead data) {

        // keep local attachments that are not synced yet
        boolean isAttachmentExist = AppgradeDatabase.getInstance().entityHasAttachmentNotSynced("lead",
                data.getId());
        if (!isAttachmentExist) {
            // delete attachments
            deleteAllAttachments(data.getId());

            if (data.getAttachment() != null && data.getAttachment().getImage() != null
                    && !data.getAttachment().getImage().isEmpty()) {
                createAttachments(data);
            }
        }
    }

    private void deleteAllAttachments(long leadId) {
        String whereClause = "mode" + " = ? AND " + "link" + " = ? AND "
                + "event_slug" + " = ?";
        String[] whereArgs = {"lead", String.valueOf(leadId), mEventSlug};
        AppgradeDatabase.mSqliteDatabase.delete("attachment", whereClause, whereArgs);
    }

    /**
     * Only the first image is used, and a null first entry is stored as an empty source. The row
     * gets sync 1 and links to the local lead id.
     */
    private void createAttachments(RawLead data) {
        RawAttachment attachment = data.getAttachment();

        ContentValues cv = new ContentValues();
        cv.put("event_slug", mEventSlug);
        cv.put("mode", "lead");
        cv.put("link", data.getId());
        cv.put("source",
                attachment.getImage().get(0) != null ? attachment.getImage().get(0) : "");
        cv.put("sync", 1);
        // After the row is inserted, the URI-decoded source is passed to ImageLoader with a
        // listener that does nothing, so the loaded image is not used here.
        AppgradeDatabase.mSqliteDatabase.insert("attachment", null, cv);

        // download attachment
        ImageLoader.getInstance().loadImage(Uri.decode(attachment.getImage().get(0)),
                new SimpleImageLoadingListener() {});
    }

    /**
     * Deletes lead rows whose ralf_id equals the entity's id within this event; attachment rows
     * are not touched.
     */
    @Override
    protected void delete(RawLead data) {
        String whereClause = "ralf_id" + " = ? AND " + "event_slug"
                + " = ?";
        String[] whereArgs = {String.valueOf(data.getId()), mEventSlug};
        AppgradeDatabase.mSqliteDatabase.delete("lead", whereClause, whereArgs);
    }
}
