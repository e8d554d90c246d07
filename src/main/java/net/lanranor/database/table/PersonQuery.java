/*
 * Copies the person records of one event from a parsed request into SQLite. For each person,
 * insert refreshes the category links and then builds the person row. Building that row picks a
 * photo, reads the company and headline meta values, stores the matchmaking flag in meta, and then
 * runs an insert-or-replace keyed by id and event slug. The meta row is written before the person
 * row. Deleting a person also removes its links to ongoings in the same event.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class PersonQuery extends EntityUpdater<RawPerson> {

	/**
	 * 24 placeholders in column order; INSERT OR REPLACE makes a repeated id within the event
	 * overwrite the earlier row.
	 */
	private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO person(_id,event_slug,ext_id,name,info,premium,type,company,mail,phone,job_title,city,state,country,attending_start_time,attending_end_time,is_available_for_meeting,search_ascii,photo,company_name,headline,team,credential_id,apid)"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	
	/**
	 * The meta row stores the entity kind in mode and the person id in link.
	 */
	SQLiteStatement sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
	
	/**
	 * The statements are compiled during construction, so the shared database must already be
	 * open.
	 */
	public PersonQuery(RequestJson<RawPerson> json,String event_slug) {
		this.mTableName = "person";
		this.mData = json.content;
		this.mEventSlug = event_slug;
	}

	@Override
	protected void insert(RawPerson person) {

		insertOrUpdateRelations(person);
		insertOrUpdatePerson(person);
		
	}

	private void insertOrUpdatePerson(RawPerson person) {
		
		// Stays empty when there is no attachment or both lists are empty.
		String photo = "";

		// The photo is the first thumbnail when there is one, otherwise the first image. Empty
		// lists are skipped.
		if (person.getAttachment() != null) {
			if (person.getAttachment().getThumbnail() != null && !person.getAttachment().getThumbnail().isEmpty()) {
				photo = person.getAttachment().getThumbnail().get(0);
			} else if (person.getAttachment().getImage() != null && !person.getAttachment().getImage().isEmpty()) {
				photo = person.getAttachment().getImage().get(0);
			}

			// Attachment relations are handled only when the attachment object is present.
			manageAttachmentRelations(person);
		}

		//META COMPANY
		String company = "";
		// A key present with a null value leaves company null, and it is bound as an empty string
		// below.
		if (person.getMeta() != null && person.getMeta().containsKey("company_name")) {
			company = person.getMeta().get("company_name");
		}
		
		//META HEADLINE
				String headline = "";
				if (person.getMeta() != null && person.getMeta().containsKey("headline")) {
					 headline = person.getMeta().get("headline");
				}
		
		//META Participant Matchmaking Enable
		if (person.getMeta() != null && person.getMeta().containsKey("participant_matchmaking_enable")) {
					
			String value = person.getMeta().get("participant_matchmaking_enable");
					
			sqLiteMetaStatement.clearBindings();
			sqLiteMetaStatement.bindString(1, mEventSlug);
			sqLiteMetaStatement.bindString(2, "entity_meta");
			sqLiteMetaStatement.bindString(3, "participant_matchmaking_enable");
			// A key present with a null value is stored as an empty string.
			sqLiteMetaStatement.bindString(4, (value != null) ? value : "");
			sqLiteMetaStatement.bindString(5, "person");
			sqLiteMetaStatement.bindLong(6, person.getId());
			sqLiteMetaStatement.execute();
		}
		
		
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, person.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, (person.getExtId() != null) ? person.getExtId() : "");
		sqLiteStatement.bindString(4, (person.getName() != null) ? person.getName() : "");
		sqLiteStatement.bindString(5, (person.getInfo() != null) ? person.getInfo() : "");
		sqLiteStatement.bindLong(6, person.getPremium());
		sqLiteStatement.bindString(7, (person.getType() != null) ? person.getType() : "");
		sqLiteStatement.bindLong(8, person.getCompany());
		sqLiteStatement.bindString(9, (person.getEmail() != null) ? person.getEmail() : "");
		sqLiteStatement.bindString(10, (person.getPhone() != null) ? person.getPhone() : "");
		sqLiteStatement.bindString(11, (person.getJobTitle() != null) ? person.getJobTitle() : "");
		sqLiteStatement.bindString(12, (person.getCity() != null) ? person.getCity() : "");
		sqLiteStatement.bindString(13, (person.getState() != null) ? person.getState() : "");
		sqLiteStatement.bindString(14, (person.getCountry() != null) ? person.getCountry() : "");
		sqLiteStatement.bindLong(15, person.getAttendingStartTime());
		sqLiteStatement.bindLong(16, person.getAttendingEndTime());
		// The availability value is bound as an integer column.
		sqLiteStatement.bindLong(17, person.isAvailableForMeeting());
		// The search text is built from the same fields that are bound here, plus the company meta
		// value.
		sqLiteStatement.bindString(18, getSearchString(person));
		sqLiteStatement.bindString(19, photo);
		sqLiteStatement.bindString(20, (company != null) ? company : "");
		sqLiteStatement.bindString(21, (headline != null) ? headline : "");
		sqLiteStatement.bindLong(22, person.getTeam());
		sqLiteStatement.bindString(23, (person.getCredentialId() != null) ? person.getCredentialId() : "");
		sqLiteStatement.bindString(24, (person.getApid() != null) ? person.getApid() : "");

		sqLiteStatement.execute();
	}

	/**
	 * Joins the name, info, job title and company name with spaces, then normalizes the result.
	 * For name "Ana", empty info, job "CTO" and no meta, the text is "Ana CTO" before normalizing.
	 */
	private String getSearchString(RawPerson person) {
		//Name,Info,JobTitle
		String searchKey = "";
		
		if (!TextUtils.isEmpty(person.getName())) {
			searchKey = person.getName();
		}
		
		if (!TextUtils.isEmpty(person.getInfo())) {
			searchKey += " " +person.getInfo();
		}
		
		if (!TextUtils.isEmpty(person.getJobTitle())) {
			searchKey += " " +person.getJobTitle();
		}
		//META COMPANY
				if (person.getMeta() != null && person.getMeta().containsKey("company_name")) {
					if(!TextUtils.isEmpty((CharSequence) person.getMeta().get("company_name"))) {
					searchKey += " " +person.getMeta().get("company_name");
					}
				}
				
		
		return StringNormalizer.normalize(searchKey);
		
	}

	/**
	 * Only category links are rebuilt for persons; ongoing links are written from the ongoing
	 * side.
	 */
	private void insertOrUpdateRelations(RawPerson person) {
		manageCategoryRelations(person);
	}
	
	@Override
	protected void delete(RawPerson person) {
		super.delete(person);
		
		// Removes this person from every ongoing of the event, because the link table is keyed
		// from the ongoing side.
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE person_id = ? AND event_slug = ?",
				new Object[] { String.valueOf(person.getId()), mEventSlug });
	}
}
