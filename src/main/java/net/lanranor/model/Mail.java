/*
 * Models mail-like scheduled items, namely appointments, meetings, messages, matches and meeting
 * responses, with a numeric status. It loads them from the local database as a single item, a
 * meeting response, a whole thread, or the participant ids or names of a thread. Each loader reads
 * the same core columns and multiplies the four time columns by 1000, so stored seconds become
 * milliseconds in the model. The sender flag is found by comparing from_person with the current
 * user's participant id for the event. The persons involved are grouped into a map through
 * getPersonHashMap.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Mail extends ScheduleEntity {
	/**
	 * Status codes are held in the status field; every loader copies the status column into it
	 * unchanged.
	 */
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_CONFIRMED = 1;
	public static final int STATUS_DECLINED = 2;
	public static final int STATUS_CANCELLED = 3;
	/**
	 * Type strings are compared against the value each loader reads from the type column.
	 */
	public static final String TYPE_APPOINTMENT = "appointment";
	public static final String TYPE_MEETING = "meeting";
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_MATCH = "match";
	public static final String TYPE_EMPTY = "empty";
	public static final String TYPE_MEETING_RESPONSE = "meeting_response";
	public static final String ENTITY = "mail";
	protected long fromPerson;
	private long parent;
	private int status;
	private long created_date;
	private int mandatory;
	private long updated_time;
	private boolean is_sender;
	/**
	 * Persons linked to the mail, grouped under string keys by getPersonHashMap.
	 */
	private HashMap<String, List<Person>> persons;
	private String local;
	private Person person;

	public Mail() {
		super(ENTITY);
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getFromPerson() {
		return fromPerson;
	}

	public void setFromPerson(long fromPerson) {
		this.fromPerson = fromPerson;
	}

	public long getParent() {
		return parent;
	}

	public void setParent(long parent) {
		this.parent = parent;
	}

	public int getMandatory() {
		return mandatory;
	}

	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}

	public long getUpdatedTime() {
		return updated_time;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updated_time = updatedTime;
	}

	/**
	 * Precondition: a mail with this id exists. The result of moveToFirst is not checked before
	 * the columns are read.
	 */
	public static Mail retrieveData(long id) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveMailById(id);
		cursor.moveToFirst();
		Mail mail = new Mail();
		mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
		mail.setName(cursor.getString(cursor.getColumnIndex("name")));
		mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		mail.setType(cursor.getString(cursor.getColumnIndex("type")));
		// Only a stored 1 turns the alarm on; 0 or any other value reads as false.
		mail.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
		mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
		// Stored seconds become milliseconds; for example, 90 becomes 90000.
		mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
		mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
		mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		mail.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
		mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")) * 1000);
		mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
		mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")) * 1000);
		// The event slug comes from the application's unified-login setting, not from a parameter.
		// The same slug is set on the mail two lines below.
		mail.setSender(mail.getFromPerson() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin()));
		// Persons and bookmarks each need their own query, keyed by this mail's id.
		mail.setPersons(Mail.retrieveAllPersons(id));
		mail.setEventSlug(AppgradeApplication.getEventSlugWithUnifiedLogin());
		mail.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(mail));
		cursor.close();
		return mail;
	}
	
	/**
	 * With no matching row, a blank Mail with default fields is returned. A found response is
	 * marked as sent by the user without comparing ids, and persons, event slug and bookmarks are
	 * not loaded.
	 */
	public static Mail retrieveMeetingResponse(long meetingId, long fromPerson) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveMeetingResponseByMeetingId(fromPerson, meetingId);
		Mail mail = new Mail();
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			mail.setName(cursor.getString(cursor.getColumnIndex("name")));
			mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			mail.setType(cursor.getString(cursor.getColumnIndex("type")));
			mail.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
			mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
			mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
			mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
			mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			mail.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")) * 1000);
			mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
			mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")) * 1000);
			mail.setSender(true);
		}
		cursor.close();
		return mail;
	}

	/**
	 * Returns the thread's mails in cursor order, each with an author Person built from the joined
	 * person_name, person_type and person_photo columns.
	 */
	public static List<Mail> retrieveThread(long parentId,
			String eventSlug) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveMailsByParentId(parentId, eventSlug);
		List<Mail> mails = new ArrayList<Mail>();
		while (cursor.moveToNext()) {
			Mail mail = new Mail();
			mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			mail.setName(cursor.getString(cursor.getColumnIndex("name")));
			mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			mail.setType(cursor.getString(cursor.getColumnIndex("type")));
			mail.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
			mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
			mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
			mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
			mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			mail.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")) * 1000);
			mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
			mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")) * 1000);
			// Sender is judged against the participant id for the eventSlug argument. The slug set
			// on the mail, however, comes from the unified-login setting.
			mail.setSender(mail.getFromPerson() == User.getParticipantId(eventSlug));
			// Runs a person query once per row, always for the thread's parentId rather than the
			// row's own id.
			mail.setPersons(Mail.retrieveAllPersons(parentId));
			mail.setEventSlug(AppgradeApplication.getEventSlugWithUnifiedLogin());
			Person p = new Person();
			p.setId(mail.getFromPerson());
			p.setName(cursor.getString(cursor.getColumnIndex("person_name")));
			p.setType(cursor.getString(cursor.getColumnIndex("person_type")));
			p.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
			mail.setPerson(p);
			mails.add(mail);
		}
		cursor.close();
		return mails;
	}

	/**
	 * The array is sized from the cursor's row count and filled in row order; an empty thread
	 * gives a zero-length array.
	 */
	public static long[] retrievePersonsIdInThread(long parentId,
			String eventSlug) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrievePersonIdByThreadId(parentId, eventSlug);
		long[] personIds;
		int i = 0;
		personIds = new long[cursor.getCount()];
		while (cursor.moveToNext()) {
			personIds[i] = (cursor.getLong((cursor.getColumnIndex("person_id"))));
			i++;
		}
		cursor.close();
		return personIds;
	}

	/**
	 * One name per cursor row, in query order; no rows gives an empty list.
	 */
	public static List<String> retrievePersonsNameInThread(long parentId,
			String eventSlug) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrievePersonByThreadId(parentId, eventSlug);
		List<String> persons = new ArrayList<String>();
		while (cursor.moveToNext()) {
			persons.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return persons;
	}
	
	/**
	 * Passes the cursor of persons linked to the mail id to getPersonHashMap, which builds the
	 * map; this method does not close the cursor itself.
	 */
	private static HashMap<String, List<Person>> retrieveAllPersons(
			long id) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrievePersonByMailId(id);
		return getPersonHashMap(cursor);
	}

	public long getCreatedDate() {
		return created_date;
	}

	public void setCreatedDate(long createdDate) {
		this.created_date = createdDate;
	}

	public void setSender(boolean sender) {
		this.is_sender = sender;
	}

	public boolean isSender() {
		return is_sender;
	}

	public HashMap<String, List<Person>> getPersons() {
		return persons;
	}

	public void setPersons(HashMap<String, List<Person>> persons) {
		this.persons = persons;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

}
