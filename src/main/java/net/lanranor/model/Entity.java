/*
 * Maps database rows into model objects and holds the common fields (id, name, type, info, event
 * slug, photo, links, bookmarks, categories) that Entry also fills. Each static helper takes or
 * opens a Cursor, walks its rows, builds Entity, Person, Category or Hyperlink objects and closes
 * the cursor before returning, so a cursor handed in must not be reused afterwards. The grouping
 * helpers return lists keyed by each row's type column, in cursor order. The ownership checks call
 * getFromPerson() on the runtime class by reflection and fall back to false or -1 when that call
 * fails.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Entity {

	public final static String META_TYPE_CONFIG = "config";
	public final static String META_TYPE_ENTITY_META = "entity_meta";
	public final static String MODE_APP = "app";
	public static final String MODE_URL = "url";

	private long id;
	private String entity;
	private String name;
	private String ext_id;
	private String type;
	private String info;
	private String photo;
	private String event_slug;
	private List<Hyperlink> hyperlinks;
    /**
     * Keyed by bookmark type string, as Entry stores "like" and "poll_answer"; a second put under
     * the same key replaces the first.
     */
    private HashMap<String, Bookmark> bookmarks;
	private List<Category> category;
	private String categorySession;

	private Attachment attachment;

	/**
	 * Only the entity name and an empty bookmark map are set here, so callers can put bookmarks at
	 * once; hyperlinks, categories, attachment and photo stay null until set.
	 */
	public Entity(String entity) {
		this.entity = entity;
        bookmarks = new HashMap<String, Bookmark>();
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getExtId() {
		return ext_id;
	}
	
	public void setExtId(String ext_id) {
		this.ext_id = ext_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<Category> getCategory() {
		return category;
	}
	public void setCategory(List<Category> category) {
		this.category = category;
	}
	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	public List<Hyperlink> getHyperlinks() {
		return hyperlinks;
	}

	public void setHyperlinks(List<Hyperlink> hyperlinks) {
		this.hyperlinks = hyperlinks;
	}
	
	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

    public HashMap<String, Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(HashMap<String, Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

	public String getEventSlug() {
		return event_slug;
	}

	public void setEventSlug(String event_slug) {
		this.event_slug = event_slug;
	}

	public String getPhoto() {
		// Reading the photo has a side effect: when an attachment with at least one thumbnail
		// exists, its first thumbnail overwrites the stored photo, so a value given to setPhoto is
		// replaced on the next read.
		if (getAttachment() != null && getAttachment().getThumbnail().size() > 0) {
			photo = getAttachment().getThumbnail().get(0);
		}
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setCategorySession(String categorySession) {
		this.categorySession = categorySession;
	}

	public String getCategorySession() {
		return categorySession;
	}

	/**
	 * Same as the three-argument form, using the app's current event slug.
	 */
	public static ArrayList<Category> retrieveAllCategoriesByEntity(String entity, long entityId) {
		return retrieveAllCategoriesByEntity(entity, entityId, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Builds one Category per returned row with only its name filled; no rows give an empty list,
	 * never null.
	 */
	public static ArrayList<Category> retrieveAllCategoriesByEntity(String entity, long entityId, String eventSlug) {
		ArrayList<Category> categoryArrayList = new ArrayList<Category>();
		Category category = null;
		Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoryByEntityId(entity, entityId, eventSlug);
		while (cursor.moveToNext()) {
			category = new Category();
			category.setName(cursor.getString(cursor.getColumnIndex("name")));
			categoryArrayList.add(category);
		}
		cursor.close();
		return categoryArrayList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}


	/**
	 * Always returns a new Entity carrying entityName; id, name, type and event slug are filled
	 * only when a row came back, so a missing row gives an object with id 0 and null name and type
	 * rather than null.
	 */
	public static Entity getDataByEntityNameAndEntityId(String entityName, long entityId, String eventSlug) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveByTableAndId(entityName, entityId, eventSlug);

		Entity entity = new Entity(entityName);
		if (cursor.moveToFirst()) {
			entity.setId(entityId);
			entity.setName(cursor.getString(cursor.getColumnIndex("name")));
			entity.setType(cursor.getString(cursor.getColumnIndex("type")));
			entity.setEventSlug(eventSlug);
		}
		cursor.close();
		return entity;
	}

    /**
     * Turns each row into an Entity named "ongoing" whose name is a readable time span, grouped by
     * type; the cursor is consumed and closed.
     */
    protected static HashMap<String,List<Entity>> getOnGoingHashMap(Cursor cursor) {
		SimpleDateFormat sdf = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat stf = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
		String v = ResourceManager.getString(R.string.attraction_hour);

		HashMap<String,List<Entity>> h = new HashMap<String, List<Entity>>();

		while (cursor.moveToNext()) {
			Entity e = new Entity("ongoing");

			e.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			// the row's name goes into info; the name shows the formatted time span
			e.setInfo(cursor.getString(cursor.getColumnIndex("name")));

			e.setType(cursor.getString(cursor.getColumnIndex("type")));
			e.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			// The stored times are multiplied by 1000 because SimpleDateFormat.format takes
			// milliseconds; a startdate of 60 becomes 60000 ms.
			long startDate = cursor.getLong(cursor.getColumnIndex("startdate")) * 1000L;
			long endDate = cursor.getLong(cursor.getColumnIndex("enddate")) * 1000L;

			// Reads as start date, " - ", start time, the attraction_hour text, then end time; the
			// end's date is not shown.
			e.setName(sdf.format(startDate) + " - " + stf.format(startDate) + " " + v + " " + stf.format(endDate));

			// The first row of a type creates its list and later rows append, so each list keeps
			// cursor order; HashMap also accepts a null type as key.
			List<Entity> l = h.get(e.getType());
			if (l == null) {
				l = new ArrayList<Entity>();
				h.put(e.getType(), l);
			}
			l.add(e);
		}

		cursor.close();

		return h;
	}
	
	/**
	 * Each product gets an Attachment whose thumbnail list holds only attachment_source, which
	 * getPhoto then returns; a null source still makes a one-element list and so a null photo.
	 */
	protected static HashMap<String,List<Entity>> getProductsHashMap(Cursor cursor) {
		HashMap<String,List<Entity>> h = new HashMap<String, List<Entity>>();
		
		while (cursor.moveToNext()) {
			Entity e = new Entity("product");
			
			e.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			e.setName(cursor.getString(cursor.getColumnIndex("name")));
			e.setType(cursor.getString(cursor.getColumnIndex("type")));
			e.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			String attachmentImage = cursor.getString(cursor.getColumnIndex("attachment_source"));
			ArrayList<String> thumbnailList = new ArrayList<>();
			thumbnailList.add(attachmentImage);
			Attachment attachment = new Attachment();
			attachment.setThumbnail(thumbnailList);
			e.setAttachment(attachment);
			
			List<Entity> l = h.get(e.getType());
			if (l == null) {
				l = new ArrayList<Entity>();
				h.put(e.getType(), l);
			}
			l.add(e);
			
		}
		
		cursor.close();
		
		return h;
	}

	/**
	 * Builds Person objects instead of Entity, also reading company_name and photo, grouped by
	 * type the same way; closes the cursor.
	 */
	public static HashMap<String,List<Person>> getPersonHashMap(Cursor cursor) {
		HashMap<String,List<Person>> h = new HashMap<String, List<Person>>();

		while (cursor.moveToNext()) {
			Person p = new Person();

			p.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			p.setName(cursor.getString(cursor.getColumnIndex("name")));
			p.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
			p.setType(cursor.getString(cursor.getColumnIndex("type")));
			p.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
			p.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

			List<Person> l = h.get(p.getType());
			if (l == null) {
				l = new ArrayList<Person>();
				h.put(p.getType(), l);
			}
			l.add(p);
		}

		cursor.close();

		return h;
	}

	/**
	 * Each row becomes an Entity with the given entity name, grouped by type; closes the cursor.
	 */
	public static HashMap<String,List<Entity>> getEntityHashMap(String entity, Cursor cursor) {
		HashMap<String,List<Entity>> h = new HashMap<String, List<Entity>>();

		while (cursor.moveToNext()) {
			Entity e = new Entity(entity);

			e.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			e.setName(cursor.getString(cursor.getColumnIndex("name")));
			e.setType(cursor.getString(cursor.getColumnIndex("type")));
			e.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

			// getColumnIndex returns -1 when the query lacks the column, so additional_info and
			// photo are read only when the index test passes and otherwise stay null.
			int index = cursor.getColumnIndex("additional_info");
			if (index > 0) {
				e.setInfo(cursor.getString(index));
			}

			index = cursor.getColumnIndex("photo");
			if (index > 0) {
				e.setPhoto(cursor.getString(index));
			}

			List<Entity> l = h.get(e.getType());
			if (l == null) {
				l = new ArrayList<Entity>();
				h.put(e.getType(), l);
			}
			l.add(e);
		}

		cursor.close();

		return h;
	}

	/**
	 * Uses the app's current event slug.
	 */
	protected static ArrayList<Hyperlink> retrieveHyperlinksByEntityId(String entity, long entityId) {
		return retrieveHyperlinksByEntityId(entity, entityId, AppgradeApplication.getCurrentEventSlug());
	}


	/**
	 * One Hyperlink per row with id, icon, name and url; no rows give an empty list; the cursor is
	 * closed.
	 */
	protected static ArrayList<Hyperlink> retrieveHyperlinksByEntityId(String entity, long entityId, String eventSlug) {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveHyperlinksByEntityId(entity, entityId, eventSlug);
		ArrayList<Hyperlink> hyperlinkArrayList = new ArrayList<Hyperlink>();
		Hyperlink hyperlink = null;
		while (cursor.moveToNext()) {
			hyperlink = new Hyperlink();
			hyperlink.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			hyperlink.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			hyperlink.setName(cursor.getString(cursor.getColumnIndex("name")));
			hyperlink.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			hyperlinkArrayList.add(hyperlink);
		}
		cursor.close();
		return hyperlinkArrayList;
	}

	// looks up the subclass's getFromPerson() by reflection
	public boolean belongsToSomeone() {
		// A missing getFromPerson method, a null result that fails unboxing or any other
		// invocation error is swallowed and counts as not owned, as does a value of 0 or less.
		try {
			return (Long) getClass().getMethod("getFromPerson").invoke(this) > 0;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True only when an owner exists and its id equals User.getParticipantId(); the && means
	 * getOwnerId is not called for unowned objects.
	 */
	public boolean belongsToMe() {
		return belongsToSomeone() && getOwnerId() == User.getParticipantId();
	}

	/**
	 * Returns the getFromPerson() value unchanged, which may be null since nothing is unboxed
	 * here, or -1 when the method is missing or the call throws.
	 */
	public Long getOwnerId() {
		try {
			return (Long) getClass().getMethod("getFromPerson").invoke(this);
		} catch (Exception e) {
		}
		return -1L;
	}

}
