/*
 * Copies the place records of one event from a parsed request into SQLite. For each place, insert
 * first rebuilds four kinds of links (category, company, person and entry) and then writes the
 * place row with an insert-or-replace. Each link kind is refreshed in two steps: all existing
 * links for the place and event are deleted, then one row is inserted per id in the incoming list.
 * Deletion calls the base delete and then clears the company, person and entry links.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

public class PlaceQuery extends EntityUpdater<RawPlace> {

	/**
	 * INSERT OR REPLACE keyed by id and event slug overwrites a place that is synced again; the
	 * geometry and floor are bound as integers.
	 */
	private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO place(_id,event_slug,type,name,info,x,y,width,height,floor)"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?)");
	
	/**
	 * OR IGNORE skips any link row that would break a uniqueness constraint instead of failing.
	 */
	SQLiteStatement sqLiteCompanyStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_company_place(event_slug,place_id,company_id)"
			+ " VALUES (?,?,?)");
	
	/**
	 * Each person id from the place is written into the ongoing_id column of rel_person_place.
	 */
	SQLiteStatement sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_person_place(event_slug,place_id,ongoing_id)"
			+ " VALUES (?,?,?)");
	
	/**
	 * Each entry id is written into the ongoing_id column of rel_entry_place.
	 */
	SQLiteStatement sqLiteEntryStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR IGNORE INTO rel_entry_place(event_slug,place_id,ongoing_id)"
			+ " VALUES (?,?,?)");
	
	public PlaceQuery(RequestJson<RawPlace> json,String event_slug) {
		this.mTableName = "place";
		this.mData = json.content;
		this.mEventSlug = event_slug;
	}

	@Override
	protected void insert(RawPlace place) {

		// Links are refreshed before the place row is written.
		insertOrUpdateRelations(place);
		insertOrUpdatePlace(place);
	}

	private void insertOrUpdatePlace(RawPlace place) {
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, place.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, (place.getType() != null) ? place.getType() : "");
		sqLiteStatement.bindString(4, (place.getName() != null) ? place.getName() : "");
		sqLiteStatement.bindString(5, (place.getInfo() != null) ? place.getInfo() : "");
		sqLiteStatement.bindLong(6, place.getX());
		sqLiteStatement.bindLong(7, place.getY());
		sqLiteStatement.bindLong(8, place.getWidth());
		sqLiteStatement.bindLong(9, place.getHeight());
		sqLiteStatement.bindLong(10, place.getFloor());
		sqLiteStatement.execute();
	}

	private void insertOrUpdateRelations(RawPlace place) {

		manageCategoryRelations(place);
		manageCompanyRelations(place);
		managePersonRelations(place);
		manageEntryRelations(place);

	}

	@Override
	protected void delete(RawPlace place) {
		
		// The base delete runs first, then the three link tables are cleared for this place id.
		super.delete(place);
		
		deleteAllCompanyRelations(place.getId());
		deleteAllPersonRelations(place.getId());
		deleteAllEntryRelations(place.getId());
	}

	private void manageCompanyRelations(RawPlace place) {
		// Old links are removed even when the new list is null, so a null list leaves the place
		// with no company links.
		deleteAllCompanyRelations(place.getId());

		if (place.getCompany() != null) {
			createCompanyPlaceRelations(place);
		}
	}

	private void managePersonRelations(RawPlace place) {

		deleteAllPersonRelations(place.getId());

		if (place.getPerson() != null) {
			createPersonPlaceRelations(place);
		}
	}
	
	private void manageEntryRelations(RawPlace place) {

		deleteAllEntryRelations(place.getId());

		if (place.getEntry() != null) {
			createEntryPlaceRelations(place);
		}
	}

	private void createCompanyPlaceRelations(RawPlace place) {
		List<Long> companies = place.getCompany();
		final int companiesLength = companies.size();

		// The list size is read once; an empty list inserts nothing.
		for (int i = 0; i < companiesLength; i++) {
			sqLiteCompanyStatement.clearBindings();
			sqLiteCompanyStatement.bindString(1, mEventSlug);
			sqLiteCompanyStatement.bindLong(2, place.getId());
			sqLiteCompanyStatement.bindLong(3, companies.get(i));
			sqLiteCompanyStatement.execute();
		}

	}
	
	private void createPersonPlaceRelations(RawPlace place) {
		List<Long> persons = place.getPerson();
		final int personsLength = persons.size();

		for (int i = 0; i < personsLength; i++) {
			sqLitePersonStatement.clearBindings();
			sqLitePersonStatement.bindString(1, mEventSlug);
			sqLitePersonStatement.bindLong(2, place.getId());
			sqLitePersonStatement.bindLong(3, persons.get(i));
			sqLitePersonStatement.execute();
		}

	}
	
	private void createEntryPlaceRelations(RawPlace place) {
		List<Long> entries = place.getEntry();
		final int entriesLength = entries.size();

		for (int i = 0; i < entriesLength; i++) {
			sqLiteEntryStatement.clearBindings();
			sqLiteEntryStatement.bindString(1, mEventSlug);
			sqLiteEntryStatement.bindLong(2, place.getId());
			sqLiteEntryStatement.bindLong(3, entries.get(i));
			sqLiteEntryStatement.execute();
		}
	}
	
	
	/**
	 * The place id is passed as a string argument and scoped by event slug, so other events keep
	 * their links.
	 */
	private void deleteAllCompanyRelations(long placeId) {
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_company_place WHERE place_id = ? AND event_slug = ?",
				new Object[] { String.valueOf(placeId), mEventSlug });
	}

	private void deleteAllPersonRelations(long placeId) {
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_person_place WHERE place_id = ? AND event_slug = ?",
				new Object[] { String.valueOf(placeId), mEventSlug });
	}
	
	private void deleteAllEntryRelations(long placeId) {
		AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_entry_place WHERE place_id = ? AND event_slug = ?",
				new Object[] { String.valueOf(placeId), mEventSlug });
	}
}
