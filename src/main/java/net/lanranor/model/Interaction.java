/*
 * Holds one interaction's author id, like and comment counts, publication time, author Person and
 * list of comment Bookmarks. It can also load that comment list from the local database. The
 * static loader reads the rows that AppgradeDatabase returns for an interaction and turns each row
 * into a Bookmark. Each Bookmark carries a Person built from the same row, so no second lookup is
 * needed.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Interaction extends Entity {
	protected long fromPerson;
	private int likes;
	private long pub_date;
	private int comments;
	private Person person;
	/**
	 * Starts as an empty list, so getCommentList gives a usable list before any loading, unless
	 * setCommentList later replaces it with null.
	 */
	private ArrayList<Bookmark> commentList = new ArrayList<Bookmark>();

	public Interaction(String entity) {
		super(entity);
	}

	public void setFromPerson(long fromPerson) {
		this.fromPerson = fromPerson;
	}

	public long getFromPerson() {
		return this.fromPerson;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public long getPubDate() {
		return pub_date;
	}

	public void setPubDate(long pubDate) {
		this.pub_date = pubDate;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public ArrayList<Bookmark> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Bookmark> commentList) {
		this.commentList = commentList;
	}

	/**
	 * Builds one Bookmark per cursor row, in the order the query returns them. No matching rows
	 * gives an empty list, not null.
	 */
	public static ArrayList<Bookmark> retrieveCommentsByEntityId(
			Interaction entity) {
		AppgradeDatabase DB = AppgradeDatabase.getInstance();
		Cursor cursor = DB.retrieveCommentsByEntityId(entity);
		ArrayList<Bookmark> commentList = new ArrayList<Bookmark>();
		while (cursor.moveToNext()) {
			Bookmark b = new Bookmark();
			b.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			b.setFromPerson(cursor.getLong(cursor
					.getColumnIndex("from_person")));
			b.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			b.setName(cursor.getString(cursor.getColumnIndex("name")));
			b.setType(cursor.getString(cursor.getColumnIndex("type")));
			b.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			b.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			b.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			// The author is built only from columns joined into the comment row. Its id is the
			// comment's from_person, and its event slug is copied from the comment.
			Person p = new Person();
			p.setId(b.getFromPerson());
			p.setName(cursor.getString(cursor.getColumnIndex("person_name")));
			p.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
			p.setEventSlug(b.getEventSlug());
			b.setPerson(p);
			commentList.add(b);
		}
		// Closed only after every row has been read, because the Person and Bookmark values are
		// copied out of the cursor first.
		cursor.close();
		return commentList;
	}

}
