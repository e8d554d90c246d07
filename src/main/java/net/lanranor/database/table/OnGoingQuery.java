/*
 * Copies the ongoing records of one event from a parsed request into SQLite. For each record,
 * insert first rebuilds its category and person links, then writes the main row, then stores the
 * meta flags. The main row is written by an insert-or-replace statement, and the update statement
 * runs only when that insert reports no new row. The four statements are compiled once per
 * instance and reused, so each use clears its bindings first. Every row is keyed by the record id
 * together with the event slug.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class OnGoingQuery extends EntityUpdater<RawOnGoing> {

	/**
	 * INSERT OR REPLACE makes SQLite delete any row that clashes on a unique key and insert this
	 * one, so a second sync of the same id rewrites the row. The 13 placeholders follow the column
	 * list in order.
	 */
	private SQLiteStatement sqLiteInsertStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO ongoing(_id,event_slug,ext_id,type,name,startdate,enddate,info,company,place,search_ascii,ongoing_place_name,slido)"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
	
	/**
	 * Parameters 1 to 11 are the new values and 12 and 13 are the WHERE keys, so the binding order
	 * differs from the insert statement.
	 */
	SQLiteStatement sqLiteUpdateStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("UPDATE ongoing SET ext_id = ?,type = ?,name = ?,startdate = ?,enddate = ?,info = ?,company = ?,place = ?,search_ascii = ?,ongoing_place_name = ?,slido = ? WHERE _id = ? AND event_slug = ?");
	
	/**
	 * OR IGNORE skips any link row that would break a uniqueness constraint, so a person id
	 * repeated in the list does not raise an error.
	 */
	SQLiteStatement sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_ongoing_person(event_slug,ongoing_id,person_id,ongoing_type)"
			+ " VALUES (?,?,?,?)");

	/**
	 * The meta row names the flag, stores the entity kind in mode and the entity id in link.
	 */
	SQLiteStatement sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(event_slug,type,name,info,mode,link) VALUES (?,?,?,?,?,?)");
	
	/**
	 * The statement fields are compiled while the instance is built, so
	 * AppgradeDatabase.mSqliteDatabase must already be open before this constructor runs.
	 */
	public OnGoingQuery(RequestJson<RawOnGoing> json, String event_slug) {
		mTableName = "ongoing";
		mData = json.content;
		mEventSlug = event_slug;
	}

	/* (non-Javadoc)
	 * @see net.lanranor.database.table.EntityUpdater#insert(java.lang.Object)
	 */
	@Override
	protected void insert(RawOnGoing og) {
		
		// Links are rebuilt before the main row is written.
		insertOrUpdateRelations(og);
		insertOrUpdateOnGoing(og);

	}

	private void insertOrUpdateOnGoing(RawOnGoing og) {
		// executeInsert returns the new row id, or -1 when no row was inserted; only in that case
		// are the existing values overwritten through the update statement.
		if (insertOnGoing(og)<0) {
			updateOnGoing(og);
		}
		
		insertOnGoingMeta(og);
	}

	private void insertOnGoingMeta(RawOnGoing og) {
		//META
		if (og.getMeta() != null && og.getMeta().containsKey("question_enable")) {

			// A key that is present with a null value is stored as an empty string.
			String mode = og.getMeta().get("question_enable");

			sqLiteMetaStatement.clearBindings();
			sqLiteMetaStatement.bindString(1, mEventSlug);
			sqLiteMetaStatement.bindString(2, "entity_meta");
			sqLiteMetaStatement.bindString(3, "question_enable");
			sqLiteMetaStatement.bindString(4, (mode != null) ? mode : "");
			sqLiteMetaStatement.bindString(5, "ongoing");
			sqLiteMetaStatement.bindLong(6, og.getId());
			sqLiteMetaStatement.execute();
		}
		if (og.getMeta() != null && og.getMeta().containsKey("rsvp_enable")) {

			String rsvpEnable = og.getMeta().get("rsvp_enable");

			sqLiteMetaStatement.clearBindings();
			sqLiteMetaStatement.bindString(1, mEventSlug);
			sqLiteMetaStatement.bindString(2, "entity_meta");
			sqLiteMetaStatement.bindString(3, "rsvp_enable");
			sqLiteMetaStatement.bindString(4, (rsvpEnable != null) ? rsvpEnable : "");
			sqLiteMetaStatement.bindString(5, "ongoing");
			sqLiteMetaStatement.bindLong(6, og.getId());
			sqLiteMetaStatement.execute();
		}
	}

	private long insertOnGoing(RawOnGoing og) {
		// Both values stay empty when meta is missing or lacks the key; a null map value is
		// replaced by an empty string at binding.
		String ongoingPlaceName = "";
		String slidoId = "";
		//META PLACE_NAME
		if (og.getMeta() != null && og.getMeta().containsKey("place_name")) {
			ongoingPlaceName = og.getMeta().get("place_name");
		}
		//META SLIDO ID
		if (og.getMeta() != null && og.getMeta().containsKey("slido")) {
			slidoId = og.getMeta().get("slido");
		}
		sqLiteInsertStatement.clearBindings();
		sqLiteInsertStatement.bindLong(1, og.getId());
		sqLiteInsertStatement.bindString(2, mEventSlug);		
		sqLiteInsertStatement.bindString(3, (og.getExtId() != null) ? og.getExtId() : "");
		sqLiteInsertStatement.bindString(4, (og.getType() != null) ? og.getType() : "");
		sqLiteInsertStatement.bindString(5, (og.getTitle() != null) ? og.getTitle() : "");
		sqLiteInsertStatement.bindLong(6, og.getStartDate());
		sqLiteInsertStatement.bindLong(7, og.getEndDate());
		sqLiteInsertStatement.bindString(8, (og.getDescription() != null) ? og.getDescription() : "");
		sqLiteInsertStatement.bindLong(9, og.getCompany());
		sqLiteInsertStatement.bindLong(10, og.getPlace());
		sqLiteInsertStatement.bindString(11, getSearchString(og));
		sqLiteInsertStatement.bindString(12, (ongoingPlaceName != null) ? ongoingPlaceName : "");
		sqLiteInsertStatement.bindString(13, (slidoId != null) ? slidoId : "");
		return sqLiteInsertStatement.executeInsert();
	}

	private void updateOnGoing(RawOnGoing og) {
		String ongoingPlaceName = "";
		String slidoId = "";
		//META PLACE_NAME
		if (og.getMeta() != null && og.getMeta().containsKey("place_name")) {
			ongoingPlaceName = og.getMeta().get("place_name");
		}
		//META SLIDO ID
		if (og.getMeta() != null && og.getMeta().containsKey("slido")) {
			slidoId = og.getMeta().get("slido");
		}
		sqLiteUpdateStatement.clearBindings();
		sqLiteUpdateStatement.bindString(1, (og.getExtId() != null) ? og.getExtId() : "");
		sqLiteUpdateStatement.bindString(2, (og.getType() != null) ? og.getType() : "");
		sqLiteUpdateStatement.bindString(3, (og.getTitle() != null) ? og.getTitle() : "");
		sqLiteUpdateStatement.bindLong(4, og.getStartDate());
		sqLiteUpdateStatement.bindLong(5, og.getEndDate());
		sqLiteUpdateStatement.bindString(6, (og.getDescription() != null) ? og.getDescription() : "");
		sqLiteUpdateStatement.bindLong(7, og.getCompany());
		sqLiteUpdateStatement.bindLong(8, og.getPlace());
		sqLiteUpdateStatement.bindString(9, getSearchString(og));
		sqLiteUpdateStatement.bindString(10, (ongoingPlaceName != null) ? ongoingPlaceName : "");
		sqLiteUpdateStatement.bindString(11, (slidoId != null) ? slidoId : "");
		// The WHERE keys are bound last to fill placeholders 12 and 13.
		sqLiteUpdateStatement.bindLong(12, og.getId());
		sqLiteUpdateStatement.bindString(13, mEventSlug);
		sqLiteUpdateStatement.execute();

	}

	/**
	 * Joins the title, description and place name with single spaces and normalizes the result.
	 * For title "Keynote", an empty description and place "Hall A", the text is "Keynote Hall A"
	 * before normalizing; with no title, the text starts with a space.
	 */
	private String getSearchString(RawOnGoing og) {
		
		String searchKey = "";
		
		if (!TextUtils.isEmpty(og.getTitle())) {
			searchKey = og.getTitle();
		}
		
		if (!TextUtils.isEmpty(og.getDescription())) {
			searchKey += " " +og.getDescription();
		}
		
		//META PLACE_NAME
		if (og.getMeta() != null && og.getMeta().containsKey("place_name")) {
			if(!TextUtils.isEmpty((CharSequence) og.getMeta().get("place_name"))) {
			searchKey += " " +og.getMeta().get("place_name");
			}
		}
		
		return StringNormalizer.normalize(searchKey);
		
	}

	private void insertOrUpdateRelations(RawOnGoing og) {
		manageCategoryRelations(og);
		managePersonRelations(og);
	}
	
	@Override
	protected void delete(RawOnGoing og) {
		super.delete(og);
		
		deleteAllPersonRelations(og.getId());
	}

	///PERSON////
	private void managePersonRelations(RawOnGoing og) {

		// All links are removed first, so a person dropped from the list loses its link; a null
		// list leaves the ongoing with no person links.
		deleteAllPersonRelations(og.getId());

		if (og.getPerson() != null) {
			createRelationOnGoingPerson(og);
		}
	}

	private void createRelationOnGoingPerson(RawOnGoing og) {
		List<Long> persons = og.getPerson();
		final int personsLength = persons.size();

		for (int i = 0; i < personsLength; i++) {
			sqLitePersonStatement.clearBindings();
			sqLitePersonStatement.bindString(1, mEventSlug);
			sqLitePersonStatement.bindLong(2, og.getId());
			sqLitePersonStatement.bindLong(3, persons.get(i));
			// The ongoing's type is copied onto every link row.
			sqLitePersonStatement.bindString(4, (og.getType() != null) ? og.getType() : "");
			sqLitePersonStatement.execute();
		}
	}
	

	private void deleteAllPersonRelations(long ongoingId) {
		// Scoped by event slug, so rows with the same ongoing id in other events stay.
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE ongoing_id = ? AND event_slug = ?",
				new Object[] { String.valueOf(ongoingId), mEventSlug });
	}
}
