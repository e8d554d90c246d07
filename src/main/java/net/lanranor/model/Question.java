/*
 * Builds Question interactions from database rows. A single question comes by id, with its author
 * loaded through Person.retrieveData; a list comes for an ongoing item filtered by status, with
 * each author built inline from the row's name column. The STATUS constants are the values held in
 * the status field. Both paths attach a "like" bookmark only when the row carries a non-zero
 * bookmark id.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Question extends Interaction {

	private int status;

	public static final String ENTITY = "question";
	public static final String ONGOING = "question:ongoing";
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_DECLINED = 1;
	public static final int STATUS_APPROVED = 2;
	public static final int STATUS_ANSWERED = 3;

	public Question() {
		super(ENTITY);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Queries with an empty event slug, while the author is loaded for the application's current
	 * event slug rather than the question's own.
	 */
	public static Question retrieveQuestionById(long id) {
		Cursor c = AppgradeDatabase.getInstance().retrieveInteractionEntityById(ENTITY, id, "");

		c.moveToFirst();

		Question question = new Question();
		question.setId(c.getLong(c.getColumnIndex("_id")));
		question.setInfo(c.getString(c.getColumnIndex("info")));
		question.setPubDate(c.getLong(c.getColumnIndex("pub_date")));
		question.setType(c.getString(c.getColumnIndex("type")));
		question.setLikes(c.getInt(c.getColumnIndex("like_count")));
		question.setComments(c.getInt(c.getColumnIndex("comment_count")));
		question.setEventSlug(c.getString(c.getColumnIndex("event_slug")));

		long fromPersonId = c.getLong(c.getColumnIndex("from_person"));
		// A from_person of 0 is taken as no author, leaving the person unset.
		if (fromPersonId != 0) {
			question.setFromPerson(fromPersonId);
			Person person = Person.retrieveData(fromPersonId, AppgradeApplication.getCurrentEventSlug());
			question.setPerson(person);
		}

		Bookmark bookmark = new Bookmark();
		long bid = c.getLong(c.getColumnIndex("bookmark_like_id"));
		// The link is the question id as text, e.g. id 42 gives "42", and the bookmark is stored
		// under the key "like".
		if (bid != 0) {
			bookmark.setId(bid);
			bookmark.setRalfId(c.getLong(c.getColumnIndex("bookmark_like_ralf_id")));
			bookmark.setActive(c.getInt(c.getColumnIndex("bookmark_like_active")));
			bookmark.setMode(ENTITY);
			bookmark.setLink("" + question.getId());
			bookmark.setType("like");
			question.getBookmarks().put("like", bookmark);
		}

		c.close();

		return question;
	}

	/**
	 * The status argument is passed to the query; the counts here come from columns named "like"
	 * and "comment", not like_count and comment_count as in retrieveQuestionById.
	 */
	public static ArrayList<Question> retrieveQuestionsByOnGoing(long ongoingId, int status) {
		Cursor c = AppgradeDatabase.getInstance().retrieveQuestionsByOnGoingId(ongoingId, status);

		ArrayList<Question> questions = new ArrayList<Question>();

		while (c.moveToNext()) {

			Question q = new Question();
			q.setId(c.getLong(c.getColumnIndex("_id")));
			q.setInfo(c.getString(c.getColumnIndex("info")));
			q.setFromPerson(c.getLong(c.getColumnIndex("from_person")));
			q.setLikes(c.getInt(c.getColumnIndex("like")));
			q.setComments(c.getInt(c.getColumnIndex("comment")));
			q.setStatus(c.getInt(c.getColumnIndex("status")));
			q.setEventSlug(c.getString(c.getColumnIndex("event_slug")));

			// The author is built from this row alone, with id, name and slug, without a further
			// Person query.
			Person p = new Person();
			p.setId(c.getLong(c.getColumnIndex("from_person")));
			p.setName(c.getString(c.getColumnIndex("name")));
			p.setEventSlug(q.getEventSlug());
			q.setPerson(p);

			Bookmark likeBookmark = new Bookmark();
			int like_active = c.getInt(c.getColumnIndex("bookmark_like_active"));
			long like_id = c
					.getLong(c.getColumnIndex("bookmark_like_id"));
			long like_ralf = c.getLong(c.getColumnIndex("bookmark_like_ralf_id"));
			// Only a non-zero bookmark id adds the like bookmark, so a question never liked keeps
			// no "like" key.
			if (like_id != 0) {
				likeBookmark.setId(like_id);
				likeBookmark.setRalfId(like_ralf);
				likeBookmark.setActive(like_active);
				likeBookmark.setMode(ENTITY);
				likeBookmark.setLink("" + q.getId());
				likeBookmark.setType("like");
				likeBookmark.setEventSlug(q.getEventSlug());
				q.getBookmarks().put("like", likeBookmark);
			}
			questions.add(q);
		}
		c.close();
		return questions;
	}
}
