/*
 * Bookmark rows record a user's marks on other entities (favorite, rating, like, visited and so
 * on) and are keyed by their type. The two loaders turn database rows for one entity into a
 * type-to-Bookmark map. Only the AsyncEntity variant also fills from_person and the sync flag.
 * Static helpers build one to five rating lookup maps from resources. They also assemble a keyed
 * map of randomly chosen recommended entities by resolving each recommendation's mode and link to
 * a concrete entity row.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Bookmark extends AsyncEntity
{
	public static final String TYPE_POLL_ANSWER = "poll_answer";
	public static final String TYPE_RECOMMENDATION = "recommendation";
	public static final String TYPE_LIKE = "like";
	public static final String TYPE_COMMENT = "comment";
	public static final String TYPE_RATING = "rating";
	public static final String TYPE_RSVP = "rsvp";
	public static final String TYPE_FAVORITE = "favorite";
	public static final String TYPE_ACCESSED = "accessed";
	public static final String TYPE_CONFIRMATION = "confirmation";
	public static final String TYPE_VISITED = "visited";
	public static final String TYPE_READ = "read";
	public static final String ENTITY = "bookmark";
	
	/**
	 * Left at 0 by retrieveSingleBookmarksByEntityId, which never reads the from_person column.
	 */
	protected long fromPerson;
	private String mode;
	private String link;
	private Person person;
	private long value;
	private long lastUpdate;
	private long pub_date;
	private long temp_link;
	/**
	 * These colours are resolved once, when the class is first initialized, and every map built by
	 * hashRatingColors shares them.
	 */
	public static final int ratingColor1 = ResourceManager.getColor(R.color.rating1);
	public static final int ratingColor2 = ResourceManager.getColor(R.color.rating2);
	public static final int ratingColor3 = ResourceManager.getColor(R.color.rating3);
	public static final int ratingColor4 = ResourceManager.getColor(R.color.rating4);
	public static final int ratingColor5 = ResourceManager.getColor(R.color.rating5);
	public static final String OWNER_TEAM="teambookmark";
	public static final String OWNER_USER="userbookmark";
	
	public Bookmark() 
	{
		// Same value as ENTITY.
		super("bookmark");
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

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public long getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public long getFromPerson() 
	{
		return fromPerson;
	}

	public void setFromPerson(long fromPerson) 
	{
		this.fromPerson = fromPerson;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public long getPubDate() {
		return pub_date;
	}

	public void setPubDate(long pub_date)
	{
		this.pub_date = pub_date;
	}

	public long getTempLink() {
		return temp_link;
	}

	public void setTempLink(long temp_link)
	{
		this.temp_link = temp_link;
	}

	/**
	 * Delegates with the application's current event slug.
	 */
	public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity)
	{
		return retrieveSingleBookmarksByEntityId(entity, AppgradeApplication.getCurrentEventSlug());
	}
	
	/**
	 * Builds one Bookmark per row and stores it under its type. If two rows share a type, the
	 * later row in cursor order replaces the earlier one. From_person and sync are not read here,
	 * so those fields stay 0 and false.
	 */
	public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity, String eventSlug)
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByEntityId(entity, eventSlug);
		HashMap<String, Bookmark> bookmarks = new HashMap<>();
		while(cursor.moveToNext())
		{
			Bookmark bookmark = new Bookmark();
			bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
			bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
			bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
			// The value column is read as an int and widened to the long field.
			bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
			bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			
			bookmarks.put(bookmark.getType(), bookmark);
		}
		
		cursor.close();
		return bookmarks;
	}

	/**
	 * Same row mapping as retrieveSingleBookmarksByEntityId, plus from_person and sync. Rows are
	 * selected by the AsyncEntity and the type argument, and are still keyed by each row's own
	 * type, so a later duplicate type wins.
	 */
	public static HashMap<String, Bookmark> retrieveRatingByAsyncEntityId(AsyncEntity entity, String type)
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByAsyncEntityId(entity,type);
		HashMap<String, Bookmark> bookmarks = new HashMap<String, Bookmark>();
		while(cursor.moveToNext())
		{
			Bookmark bookmark = new Bookmark();
			bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
			bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
			bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
			bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
			bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			// A sync column of exactly 1 counts as synced; any other value, 0 included, gives
			// false.
			bookmark.setSynced(cursor.getInt(cursor.getColumnIndex("sync"))==1);
			
			bookmarks.put(bookmark.getType(), bookmark);
		}
		
		cursor.close();
		return bookmarks;
	}

    /**
     * Maps rating levels 1 to 5 onto the five preloaded colours; a new map is built on every call.
     */
    public static HashMap<Integer, Integer> hashRatingColors() {
        HashMap<Integer, Integer> ratingColors = new HashMap<Integer, Integer>();

        ratingColors.put(1, ratingColor1);
        ratingColors.put(2, ratingColor2);
        ratingColors.put(3, ratingColor3);
        ratingColors.put(4, ratingColor4);
        ratingColors.put(5, ratingColor5);
        return ratingColors;
    }

    /**
     * Raw map from Integer levels 1 to 5 to lead-rating strings, looked up from resources on each
     * call.
     */
    @SuppressWarnings("rawtypes")
    public static HashMap hashRatingQualification() {
        HashMap ratingQualification = new HashMap();

        ratingQualification.put(1, ResourceManager.getString(R.string.lead_rating_1));
        ratingQualification.put(2, ResourceManager.getString(R.string.lead_rating_2));
        ratingQualification.put(3, ResourceManager.getString(R.string.lead_rating_3));
        ratingQualification.put(4, ResourceManager.getString(R.string.lead_rating_4));
        ratingQualification.put(5, ResourceManager.getString(R.string.lead_rating_5));
        return ratingQualification;
    }

    /**
     * Raw map from Integer levels 1 to 5 to review labels, ordered from very bad (1) up to
     * excellent (5).
     */
    @SuppressWarnings("rawtypes")
	public static HashMap hashRatingReview() {
        HashMap ratingReview = new HashMap();

        ratingReview.put(1, ResourceManager.getString(R.string.rating_very_bad));
        ratingReview.put(2, ResourceManager.getString(R.string.rating_bad));
        ratingReview.put(3, ResourceManager.getString(R.string.rating_average));
        ratingReview.put(4, ResourceManager.getString(R.string.rating_good));
        ratingReview.put(5, ResourceManager.getString(R.string.rating_excellent));
        return ratingReview;
    }

	public static int getRecommendationCount()
    {
        return AppgradeDatabase.getInstance().getRecommendationCount();
    }

    /**
     * For each recommendation row, mode names the kind of entity and link holds its id as text.
     * Long.valueOf parses that id, so a non-numeric link throws NumberFormatException. If no
     * entity row matches, the recommendation is skipped and the index does not advance. For
     * example, with entityCount 3 and three found entities the keys are 3, 6 and 9.
     */
    public static HashMap<Integer, Entity> retrieveRandomRecommendations(int entityCount)
    {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveRandomRecommendations();
        HashMap<Integer, Entity> randomRecommendations = new HashMap<>();

        // keys advance by entityCount for each recommendation found
        int index =0;
        while(cursor.moveToNext())
        {
            String mode  = cursor.getString(cursor.getColumnIndex("mode"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            Cursor entityCursor = AppgradeDatabase.getInstance().retrieveEntityById(mode, Long.valueOf(link));

            if(entityCursor.moveToFirst())
            {
                long id = entityCursor.getLong(entityCursor.getColumnIndex("_id"));
                String type = entityCursor.getString(entityCursor.getColumnIndex("type"));
                String name = entityCursor.getString(entityCursor.getColumnIndex("name"));
                String photo = "";
                String companyName = "";
                long startDate = 0;
                long endDate = 0;

                // Companies and persons carry a photo column; every other mode takes its image
                // from attachment_source.
                if(mode.equals(Company.ENTITY) || mode.equals("person"))
                    photo = entityCursor.getString(entityCursor.getColumnIndex("photo"));
                else
                {
                    photo = entityCursor.getString(entityCursor.getColumnIndex("attachment_source"));
                }

                if(mode.equals("ongoing"))
                {
                    // Both dates are scaled by 1000 before being stored, so a stored 1700 becomes
                    // 1700000.
                    startDate = entityCursor.getLong(entityCursor.getColumnIndex("startdate")) * 1000;
                    endDate = entityCursor.getLong(entityCursor.getColumnIndex("enddate")) * 1000;
                }

                if(mode.equals("person"))
                {
                    companyName = entityCursor.getString(entityCursor.getColumnIndex("company_name"));
                }


                // The index is advanced before the put, so the first key is entityCount rather
                // than 0.
                index += entityCount;
                if(mode.equals("ongoing"))
                {
                    OnGoing onGoing = new OnGoing();
                    onGoing.setName(name);
                    onGoing.setId(id);
                    onGoing.setType(type);
                    onGoing.setPhoto(photo);
                    onGoing.setStartDate(startDate);
                    onGoing.setEndDate(endDate);
                    randomRecommendations.put(index, onGoing);
                }
                else if(mode.equals("person"))
                {
                    Person person = new Person();
                    person.setName(name);
                    person.setId(id);
                    person.setType(type);
                    person.setPhoto(photo);
                    person.setCompanyName(companyName);
                    randomRecommendations.put(index, person);
                }
                else
                {
                    // Any mode other than ongoing or person becomes a plain Entity tagged with
                    // that mode. Only name, id, type and photo are set on it.
                    Entity entity1 = new Entity(mode);
                    entity1.setName(name);
                    entity1.setId(id);
                    entity1.setType(type);
                    entity1.setPhoto(photo);
                    randomRecommendations.put(index, entity1);
                }
            }
            // Closed on every row, including rows where no entity was found.
            entityCursor.close();
        }
        cursor.close();
        return randomRecommendations;
    }

	 
}
