/*
 * Loads entries from the local database into Entry objects. retrieveAllData builds a list for an
 * event, reading counts, pin date, an optional like bookmark and, for person posts, a Person
 * filled from joined columns. retrieveData loads one entry in more depth: the author through a
 * separate Person.retrieveData query, like and poll-answer bookmarks, and its hyperlinks. Poll
 * choices come separately from retrievePollOptionsByEntryId as Meta objects, and every cursor is
 * closed before its method returns.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Entry extends Interaction {

	/**
	 * Passed to the base constructor, set as the mode of every bookmark built here and used as the
	 * entity key for the single-entry and hyperlink lookups.
	 */
	public final static String ENTITY = "entry";

	/**
	 * Entry types.
	 */
	public static final String TYPE_PERSON_POST = "person_post";
	public static final String TYPE_SHORT_POST = "short_post";
	public static final String TYPE_RSS = "rss";
	public static final String TYPE_FEATURED = "featured";
	public static final String TYPE_POLL = "poll";
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_PUSH = "push";
	public static final String TYPE_INSTAGRAM = "instagram";
	public static final String TYPE_FACEBOOK = "facebook";

	private String image;
	private String mode;
	private String link;
	/**
	 * Kept as the raw integer column value.
	 */
	private int premium;
	/**
	 * Filled only by retrieveAllData; retrieveData leaves it 0.
	 */
	private long pin_date;
	
	public Entry() {
		super(ENTITY);
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getPremium() {
		return premium;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}
	
	/**
	 * Returns entries in cursor order, or an empty list; dateGreaterThan goes straight to the
	 * database query.
	 */
	public static ArrayList<Entry> retrieveAllData(String eventSlug, long dateGreaterThan) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveEntries(eventSlug, dateGreaterThan);
		ArrayList<Entry> entryArrayList = new ArrayList<Entry>();
		Entry entry = null;
		Bookmark bookmark;
		while (cursor.moveToNext()) {
			entry = new Entry();
			
			entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
			entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			entry.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
			entry.setName(cursor.getString(cursor.getColumnIndex("name")));
			entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
			entry.setType(cursor.getString(cursor.getColumnIndex("type")));
			entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
			entry.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
			entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
			entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			// info is read again with CR, LF and CRLF breaks turned into single spaces, replacing
			// the raw text set above, so "a\r\nb" becomes "a b"; a null info stays null.
			String info = cursor.getString(cursor.getColumnIndex("info"));
			if (info != null) {
				info = info.replaceAll("\\r\\n|\\r|\\n", " ");
			}
			entry.setInfo(info);

			// A like bookmark is attached only for a nonzero id; it links back to the entry by its
			// id as text, so entry 42 gets link "42", and is stored under "like".
			long likeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
			if (likeId != 0) {
				bookmark = new Bookmark();
				bookmark.setId(likeId);
				bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
				bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
				bookmark.setMode(ENTITY);
				bookmark.setLink(String.valueOf(entry.getId()));
				bookmark.setType("like");
				entry.getBookmarks().put("like", bookmark);
			}

			// Only person posts with a nonzero from_person get a Person, built from the joined
			// person_id, person_name and person_photo columns without another query.
			if (entry.getType().equals(Entry.TYPE_PERSON_POST) && entry.getFromPerson() != 0) {
				Person person = new Person();
				person.setId(cursor.getLong(cursor.getColumnIndex("person_id")));
				person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
				person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
				entry.setPerson(person);
			}
			entryArrayList.add(entry);
		}
		cursor.close();
		return entryArrayList;
	}

	/**
	 * Each row becomes a Meta with entity name "entry" holding the option's name and info; no
	 * options give an empty list.
	 */
	public static List<Meta> retrievePollOptionsByEntryId(long entryId) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrievePollOptionsByEntryId(entryId);
		List<Meta> pollOptions = new ArrayList<Meta>();
		while (cursor.moveToNext()) {
			Meta pollOption = new Meta(ENTITY);

			pollOption.setName(cursor.getString(cursor.getColumnIndex("name")));
			pollOption.setInfo(cursor.getString(cursor.getColumnIndex("info")));

			pollOptions.add(pollOption);
		}
		cursor.close();
		return pollOptions;
	}

	/**
	 * Unlike retrieveAllData, also loads the full author, a poll-answer bookmark and hyperlinks,
	 * but does not read pin_date.
	 */
	public static Entry retrieveData(long entryId, String eventSlug) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveInteractionEntityById(ENTITY, entryId, eventSlug);
		Bookmark bookmark;
		Entry entry = null;

		cursor.moveToFirst();

		entry = new Entry();

		entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
		entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
		entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
		entry.setName(cursor.getString(cursor.getColumnIndex("name")));
		entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
		entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
		entry.setType(cursor.getString(cursor.getColumnIndex("type")));
		entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
		entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
		entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));

		// from_person is set only when nonzero, and then the author comes from a separate
		// Person.retrieveData query for the entry's event.
		long fromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
		if (fromPerson != 0) {
			entry.setFromPerson(fromPerson);
			entry.setPerson(Person.retrieveData(fromPerson, entry.getEventSlug()));
		}

		long bookmarkLikeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
		if (bookmarkLikeId != 0) {
			bookmark = new Bookmark();
			bookmark.setId(bookmarkLikeId);
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
			bookmark.setMode(ENTITY);
			bookmark.setLink(String.valueOf(entry.getId()));
			bookmark.setType("like");
			entry.getBookmarks().put("like", bookmark);
		}

		// The poll-answer bookmark also carries the chosen value and info, links by the entryId
		// argument and is keyed "poll_answer", so one entry can hold both a like and a poll
		// answer.
		long bookmarkPollId = cursor.getLong(cursor.getColumnIndex("bookmark_poll_id"));
		if (bookmarkPollId != 0) {
			bookmark = new Bookmark();
			bookmark.setId(bookmarkPollId);
			bookmark.setValue(cursor.getLong(cursor.getColumnIndex("bookmark_poll_value")));
			bookmark.setInfo(cursor.getString(cursor.getColumnIndex("bookmark_poll_info")));
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_poll_ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_poll_active")));
			bookmark.setMode(ENTITY);
			bookmark.setLink(String.valueOf(entryId));
			bookmark.setType("poll_answer");
			entry.getBookmarks().put("poll_answer", bookmark);
		}

		// The two-argument overload looks up hyperlinks with the app's current event slug, not the
		// eventSlug parameter.
		entry.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, entry.getId()));

		cursor.close();

		return entry;
	}

	public long getPinDate() {
		return pin_date;
	}

	public void setPinDate(long pin_date) {
		this.pin_date = pin_date;
	}
}
