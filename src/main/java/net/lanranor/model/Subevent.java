/*
 * Loads Subevent records from the database by id, slug, custom URL or id with parent slug. Every
 * single-record variant funnels its cursor into the private retrieveData(Cursor, String), which
 * fills the fields, then bookmarks, categories, hyperlinks and attachment, and closes the cursor.
 * When no row is found it returns a blank Subevent with id 0, which retrieveParentSlug uses as its
 * not-found test. The file also lists accessed event slugs and searches subevents inside a
 * container.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Subevent extends Entity {
	public static final String ENTITY = "subevent";
	public static final String TYPE_SUPEREVENT = "superevent";
	private String slug;
	private String timezone;
	private long start_time;
	private long end_time;
	private long pub_time;
	private String address;
	private int user_level;
	private int restricted;
	private int register_enable;
	private String custom_url;

	public Subevent() {
		super(ENTITY);
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}
	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	public long getStartTime() {
		return start_time;
	}

	public void setStartTime(long start_time) {
		this.start_time = start_time;
	}

	public long getEndTime() {
		return end_time;
	}

	public void setEndTime(long end_time) {
		this.end_time = end_time;
	}

	public long getPubTime() {
		return pub_time;
	}

	public void setPubTime(long pub_time) {
		this.pub_time = pub_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getUserLevel() {
		return user_level;
	}

	public void setUserLevel(int user_level) {
		this.user_level = user_level;
	}
	
	public int getRestricted() {
		return restricted;
	}

	public void setRestricted(int restricted) {
		this.restricted = restricted;
	}
	
	public int getRegisterEnable() {
		return register_enable;
	}
	
	public String getCustomURL() {
		return custom_url;
	}
	
	public void setCustomURL(String custom_url) {
		this.custom_url = custom_url;
	}
	
	public void setRegisterEnable(int register_enable) {
		this.register_enable = register_enable;
	}

	/**
	 * The given slug drives both the row query and the related lookups.
	 */
	public static Subevent retrieveData(long id, String event_slug) {
		return retrieveData(AppgradeDatabase.getInstance()
				.retrieveSubeventById(id, event_slug), event_slug);
	}
	
	/**
	 * Uses the application's current event slug for both the row query and the related lookups.
	 */
	public static Subevent retrieveData(long id) {
		return retrieveData(AppgradeDatabase.getInstance().retrieveSubeventById(id, AppgradeApplication.getCurrentEventSlug()), 
				AppgradeApplication.getCurrentEventSlug());
	}
	
	/**
	 * The query takes only the custom URL, while the related lookups use the current event slug.
	 */
	public static Subevent retrieveDataByCustomURL(String custom_url) {
		return retrieveData(AppgradeDatabase.getInstance().retrieveSubeventByCustomURL(custom_url), AppgradeApplication.getCurrentEventSlug());
	}
	
	public static Subevent retrieveDataByIdUsingParentSlug(long id) {
		return retrieveData(AppgradeDatabase.getInstance().retrieveSubeventByIdUsingParentSlug(id), AppgradeApplication.getCurrentEventSlug());
	}
	
	public static Subevent retrieveData(String slug) {
		return retrieveData(AppgradeDatabase.getInstance().retrieveSubeventBySlug(slug), AppgradeApplication.getCurrentEventSlug());
	}
	
	/**
	 * Returns the event slug stored on the subevent with this slug, or "" when none is found (id
	 * 0); an unknown slug therefore yields "".
	 */
	public static String retrieveParentSlug(String slug) {
		Subevent subevent = Subevent.retrieveData(slug);
		
		if (subevent.getId() != 0)
			return subevent.getEventSlug();
		else
			return "";
	}

	/**
	 * With an empty cursor only the close runs, so the caller gets a Subevent with id 0 and unset
	 * fields. eventSlug scopes the bookmark, category, hyperlink and attachment lookups, not the
	 * row's own event_slug.
	 */
	private static Subevent retrieveData(Cursor c, String eventSlug) {
		Subevent subevent = new Subevent();
		
		if (c.moveToFirst()) {
			subevent.setId(c.getLong(c.getColumnIndex("_id")));
			subevent.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
			subevent.setExtId(c.getString(c.getColumnIndex("ext_id")));
			subevent.setName(c.getString(c.getColumnIndex("name")));
			subevent.setInfo(c.getString(c.getColumnIndex("info")));
			subevent.setType(c.getString(c.getColumnIndex("type")));
			subevent.setExtId(c.getString(c.getColumnIndex("ext_id")));
			subevent.setAddress(c.getString(c.getColumnIndex("address")));
			subevent.setTimezone(c.getString(c.getColumnIndex("timezone")));
			subevent.setEndTime(c.getLong(c.getColumnIndex("end_time")));
			subevent.setStartTime(c.getLong(c.getColumnIndex("start_time")));
			subevent.setPubTime(c.getLong(c.getColumnIndex("pub_time")));
			subevent.setSlug(c.getString(c.getColumnIndex("slug")));
			subevent.setRegisterEnable(c.getInt(c.getColumnIndex("register_enable")));
			subevent.setRestricted(c.getInt(c.getColumnIndex("restricted")));
			subevent.setUserLevel(c.getInt(c.getColumnIndex("user_level")));

			// These lookups need the id read above, so they come after the column mapping.
			subevent.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(
					subevent, eventSlug));
			subevent.setCategory(retrieveAllCategoriesByEntity(ENTITY,
					subevent.getId(), eventSlug));
			subevent.setHyperlinks(retrieveHyperlinksByEntityId(
					ENTITY, subevent.getId(), eventSlug));
			subevent.setAttachment(Attachment.retrieveAttachmentByEntityId(
					ENTITY, subevent.getId(), eventSlug));
		}
		
		c.close();
		
		return subevent;
	}

	/**
	 * One slug per row, in cursor order; duplicates are kept as the query returns them.
	 */
	public static ArrayList<String> retrieveAccessed() {
		ArrayList<String> events = new ArrayList<String>();

		Cursor c = AppgradeDatabase.getInstance().retrieveEventsAccessed();
		while (c.moveToNext()) {
			events.add(c.getString(c.getColumnIndex("event_slug")));
		}
		c.close();
		return events;
	}
	
	/**
	 * Passes TYPE_SUPEREVENT and the current event slug to the search. Each row is mapped with the
	 * same columns as the private retrieveData.
	 */
	public static ArrayList<Subevent> retrieveSubeventsBySearchOnContainer(String search, String event_slug, boolean hasExactString) {
		Cursor c = AppgradeDatabase.getInstance().retrieveSubeventsBySearchOnContainer(TYPE_SUPEREVENT, event_slug, hasExactString, search, AppgradeApplication.getCurrentEventSlug());

		ArrayList<Subevent> subevents = new ArrayList<Subevent>();
		
		while (c.moveToNext()) {
			Subevent subevent = new Subevent();
			subevent.setId(c.getLong(c.getColumnIndex("_id")));
			subevent.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
			subevent.setExtId(c.getString(c.getColumnIndex("ext_id")));
			subevent.setName(c.getString(c.getColumnIndex("name")));
			subevent.setInfo(c.getString(c.getColumnIndex("info")));
			subevent.setType(c.getString(c.getColumnIndex("type")));
			subevent.setExtId(c.getString(c.getColumnIndex("ext_id")));
			subevent.setAddress(c.getString(c.getColumnIndex("address")));
			subevent.setTimezone(c.getString(c.getColumnIndex("timezone")));
			subevent.setEndTime(c.getLong(c.getColumnIndex("end_time")));
			subevent.setStartTime(c.getLong(c.getColumnIndex("start_time")));
			subevent.setPubTime(c.getLong(c.getColumnIndex("pub_time")));
			subevent.setSlug(c.getString(c.getColumnIndex("slug")));
			subevent.setRegisterEnable(c.getInt(c.getColumnIndex("register_enable")));
			subevent.setRestricted(c.getInt(c.getColumnIndex("restricted")));
			subevent.setUserLevel(c.getInt(c.getColumnIndex("user_level")));
			
			// Unlike the private retrieveData, these related lookups use the overloads without an
			// event slug.
			subevent.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(subevent));
			subevent.setCategory(retrieveAllCategoriesByEntity(ENTITY, subevent.getId()));
			subevent.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, subevent.getId()));
			subevent.setAttachment(Attachment.retrieveAttachmentByEntityId(ENTITY, subevent.getId()));
			
			subevents.add(subevent);
		}
		
		c.close();
		
		return subevents;
	}
}
