/*
 * Copies the question records of one event from a parsed request into SQLite. Each question
 * becomes one row written with an insert-or-replace keyed by id and event slug. Questions have no
 * links and no meta rows.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

public class QuestionQuery extends EntityUpdater<RawQuestion> {

	/**
	 * A question synced again replaces its earlier row; null text fields are stored as empty
	 * strings.
	 */
	private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO question(_id,event_slug,info,mode,link,type,pub_date,status,premium,from_person)"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?)");
	
	public QuestionQuery(RequestJson<RawQuestion> json,String event_slug) {
		mTableName = "question";
		mData = json.content;
		mEventSlug = event_slug;
	}

	/**
	 * Binds all ten placeholders in column order and runs the statement once per question.
	 */
	@Override
	public void insert(RawQuestion question) {
		
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, question.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, (question.getInfo() != null) ? question.getInfo() : "");
		sqLiteStatement.bindString(4, (question.getMode() != null) ? question.getMode() : "");
		sqLiteStatement.bindString(5, (question.getLink() != null) ? question.getLink() : "");
		sqLiteStatement.bindString(6, (question.getType() != null) ? question.getType() : "");
		// The publication date, status, premium flag and sender person id are bound as integers.
		sqLiteStatement.bindLong(7, question.getPubDate());
		sqLiteStatement.bindLong(8, question.getStatus());
		sqLiteStatement.bindLong(9, question.getPremium());
		sqLiteStatement.bindLong(10, question.getFromPerson());
		sqLiteStatement.execute();
		
	}
}
