/*
 * Loads attendee records from the local event database into Person objects and holds their profile
 * fields. Each static retrieve method asks the AppgradeDatabase singleton for a Cursor and copies
 * the columns it needs into new Person objects. The single-person loaders return a blank Person
 * rather than null when no row matches. The detailed loaders read a per-type hidden-fields config
 * list and copy contact and company columns only when those fields are not hidden. retrieveData
 * also attaches bookmarks, categories, ongoing items, hyperlinks and attachments through inherited
 * helpers and other model classes.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * Setters used below such as setId, setName, setType, setCategory and setBookmarks are not
 * declared in this class, so they come from Entity or its ancestors.
 */
public class Person extends Entity {

	// Define entity name
	public static final String ENTITY = "person";
	/**
	 * These values are matched against the type column; TYPE_SPEAKER is the only one tested here,
	 * and it switches retrieveAllData to the speaker-category query.
	 */
	public static final String TYPE_SPEAKER = "speaker";
	public static final String TYPE_PARTICIPANT = "participant";
	public static final String TYPE_REGISTERED = "registered";

	public static final int PARTICIPANT_SUBTYPE_SUPER_USER = 512;
	public static final int PARTICIPANT_SUBTYPE_LANRANOR_USER = 1024;

	private String email;
	private String phone;
	private String city;
	private String country;
	private String job_title;
	/**
	 * Starts as an empty Meta, so getMeta returns non-null until setMeta is passed null.
	 */
	private Meta meta = new Meta();
	private Company company;
	private String state;
	private String apid;
	private String credential_id;
	private int premium;
	private long team;
	private long attending_start_time;
	private long attending_end_time;
	private int is_available_for_meeting;
    /**
     * Stays null until setOnGoingDetail is called; only retrieveData fills it in this class.
     */
    private HashMap<String, List<Entity>> onGoing;
	
	/**
	 * Separate from Meta.company_name; every loader here writes this field and never the Meta
	 * copy.
	 */
	private String company_name;
	private String headline;

	/**
	 * Declared as a non-static inner class, so each instance needs an enclosing Person; createMeta
	 * supplies that by calling new Meta() inside a Person.
	 */
	public class Meta {

		private String headline;
		private String company_name;
		
		public String getHeadline() {
            return headline;
        }
        public void setHeadline(String headline) {
            this.headline = headline;
        }
        public String getCompanyName() {
        	return company_name;
        }
        public void setCompanyName(String companyName) {
        	company_name = companyName;
        }
	}

	public Person() {

		super(ENTITY);

	}
	
	public long getAttending_start_time() {
		return attending_start_time;
	}

	public void  setAttendingStartTime(long attending_start_time) {
		this.attending_start_time = attending_start_time;
	}
	
	public long getAttendingEndTime() {
		return attending_end_time;
	}

	public void setAttendingEndTime(long attending_end_time) {
		this.attending_end_time = attending_end_time;
	}

	/**
	 * Returns the raw int copied from the is_available_for_meeting column, not a boolean.
	 */
	public int isAvailableForMeeting() {
		return is_available_for_meeting;
	}

	public void setIsAvailableForMeeting(int is_available_for_meeting) {
		this.is_available_for_meeting = is_available_for_meeting;
	}

	public String getJobTitle() {

		return job_title;

	}

	public void setJobTitle(String job_title) {

		this.job_title = job_title;

	}

	public Company getCompany() {

		return company;

	}

	public void setCompany(Company company) {

		this.company = company;

	}
	
	public Meta getMeta() {

		return meta;

	}

	public void setMeta(Meta meta) {

		this.meta = meta;

	}

	public String getPhone() {

		return phone;

	}

	public void setPhone(String phone) {

		this.phone = phone;

	}

	public String getMail() {

		return email;

	}

	public void setMail(String mail) {

		email = mail;

	}

	public String getCity() {

		return city;

	}

	public void setCity(String city) {

		this.city = city;

	}
	
	public String getState() {

		return state;

	}

	public void setState(String state) {

		this.state = state;

	}

	public String getCountry() {

		return country;

	}

	public void setCountry(String country) {

		this.country = country;

	}

	public int getPremium() {
		return premium;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}
	
	/**
	 * Replaces the current Meta with an empty one, so any headline or company name held in the
	 * previous Meta is dropped.
	 */
	public void createMeta() {
	           Meta meta = new Meta();
	           setMeta(meta); 
	}

	public String getCompanyName() {
		return company_name;
	}

	public void setCompanyName(String company_name) {
		this.company_name = company_name;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}
	
    public HashMap<String, List<Entity>> getOnGoings() {
        return onGoing;
    }

    public void setOnGoingDetail(HashMap<String, List<Entity>> onGoing) {
        this.onGoing = onGoing;
    }
    
	public long getTeam() {
		return team;
	}

	public void setTeam(long team) {
		this.team = team;
	}	
	
	public String getCredentialId() {
		return credential_id;
	}

	public void setCredentialId(String credential_id) {
		this.credential_id = credential_id;
	}
	
	public String getApid() {
		return apid;
	}
	
	public void setApid(String apid) {
		this.apid = apid;
	}

	/**
	 * 
	 * Fetching the full person data of the parent person with the given apid
	 * 
	 * @param apid Person apid
	 * @return data associated with the apid. Returns an empty object if no results are found.
	 */

	public static Person retrieveFromParentByApid(String apid) {
	    
	    // The cursor is only used for the parent row's _id; the full profile is then loaded by
	    // retrieveData with the app event slug rather than the current one. Example: a parent row
	    // with _id 42 yields retrieveData(42, appEventSlug).
	    Cursor c = AppgradeDatabase.getInstance().retrieveIdFromParentByApid(apid);
	    
	    if (c.moveToFirst()) {
	        long parentId = c.getLong(c.getColumnIndex("_id"));
	        // Closed before returning because retrieveData opens its own cursor.
	        c.close();
	        return Person.retrieveData(parentId, AppgradeApplication.getAppEventSlug());
	    }
	    c.close();
	    
	    return new Person();
	    
	}

	/**
	 * Builds list-row Persons with only id, photo, name, company name, bookmark flags and
	 * categories; contact fields stay null. When filterEnabled is false, the filter arguments for
	 * category, favorites, recommendations, company and alphabet are ignored.
	 */
	public static ArrayList<Person> retrieveAllData(long eventId, boolean filterEnabled, String type, String filter, String category, boolean favoritesOnly, boolean recommendationsOnly, String company, Interaction interaction, String alphabet) {

		ArrayList<Person> persons = new ArrayList<Person> ();

		Cursor c;
		if (filterEnabled) {
		    c = AppgradeDatabase.getInstance().retrieveAllPersonsByType(eventId, false, type, filter, category, favoritesOnly, recommendationsOnly, company, interaction, alphabet, false);
		} else {
		    // The unfiltered query still passes type, filter and interaction, but passes empty
		    // strings for category, company and alphabet, false for favoritesOnly and true for
		    // recommendationsOnly.
		    c = AppgradeDatabase.getInstance().retrieveAllPersonsByType(eventId, false, type, filter, "", false, true, "", interaction, "", false);
		}

		while(c.moveToNext()) {

			Person person = new Person();
			person.setId(c.getLong(c.getColumnIndex("_id")));
			person.setPhoto(c.getString(c.getColumnIndex("photo")));
			person.setName(c.getString(c.getColumnIndex("name")));
			person.setCompanyName(c.getString(c.getColumnIndex("company_name")));
			
			// Fresh containers are set first so the bookmark puts and category adds below never
			// hit a null collection.
			person.setCategory(new ArrayList<Category>());

			person.setBookmarks(new HashMap<String, Bookmark>());

			// Each flag column becomes an active Bookmark under its key, so list screens can test
			// bookmark presence without a separate query.
			if (c.getLong(c.getColumnIndex("favorite")) == 1L) {
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				person.getBookmarks().put("favorite", bookmark);
			}
			
			if (c.getLong(c.getColumnIndex("recommendation")) == 1L) {
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				person.getBookmarks().put("recommendation", bookmark);
			}
			
			// Unlike the two flags above, match counts as set for any positive value. Example: a
			// match value of 3 still adds one "match" bookmark.
			if (c.getLong(c.getColumnIndex("match")) > 0) {
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				person.getBookmarks().put("match", bookmark);
			}

			Cursor c2 = null;
			// type must be non-null here because equals is called on it. This runs one extra
			// category query per person row.
			if (type.equals(Person.TYPE_SPEAKER)) {
				c2 = AppgradeDatabase.getInstance().retrieveSpeakerCategories(person.getId());
			} else {
				c2 = AppgradeDatabase.getInstance().retrievePersonCategories(person.getId());
			}

			while(c2.moveToNext()) {
				Category cat = new Category();
				cat.setName(c2.getString(c2.getColumnIndex("name")));
				cat.setColor(c2.getString(c2.getColumnIndex("color")));
				person.getCategory().add(cat);
			}

			c2.close();

			persons.add(person);

		}

		c.close();
		
		return persons;		
			
	}

	/**
	 * Loads the full profile for one person in one event. If no row is found, the Person is
	 * returned with only its constructor defaults.
	 */
	public static Person retrieveData(long id, String eventSlug) {

		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor c = db.retrievePersonById(id, eventSlug);
		Person person = new Person();

		if(c.moveToFirst()) {

			person.setId(id);
			// The _id column replaces the id just set, so the stored id is the row's own value.
			person.setId(c.getLong(c.getColumnIndex("_id")));
			person.setExtId(c.getString(c.getColumnIndex("ext_id")));
			person.setName(c.getString(c.getColumnIndex("name")));
			person.setPhoto(c.getString(c.getColumnIndex("photo")));
			person.setType(c.getString(c.getColumnIndex("type")));
			person.setPremium(c.getInt(c.getColumnIndex("premium")));
			person.setAttendingEndTime(c.getLong(c.getColumnIndex("attending_end_time")));
			person.setAttendingStartTime(c.getLong(c.getColumnIndex("attending_start_time")));
			person.setIsAvailableForMeeting(c.getInt(c.getColumnIndex("is_available_for_meeting")));
		        person.setApid(c.getString(c.getColumnIndex("apid")));
		        person.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
		        
		        // The config key is the person type plus a suffix. Example: type "speaker" reads
		        // "speaker_hidden_fields". This call does not pass eventSlug, unlike
		        // retrieveSimpleData.
		        List<String> hiddenFields = ResourceManager.getConfigList(person.getType() + "_hidden_fields");
			
			if (!hiddenFields.contains("info")) person.setInfo(c.getString(c.getColumnIndex("info")));
			if (!hiddenFields.contains("phone")) person.setPhone(c.getString(c.getColumnIndex("phone")));
			// The config key is "email" but the column read is "mail".
			if (!hiddenFields.contains("email")) person.setMail(c.getString(c.getColumnIndex("mail")));
			if (!hiddenFields.contains("job_title")) person.setJobTitle(c.getString(c.getColumnIndex("job_title")));
			// Hiding company_name also skips the company lookup, so getCompany stays null.
			if (!hiddenFields.contains("company_name")) {
				person.setCompanyName(c.getString(c.getColumnIndex("company_name")));
				person.setCompany(retrieveCompany(db, c.getLong(c.getColumnIndex("company")), eventSlug));
			}
			if (!hiddenFields.contains("city")) person.setCity(c.getString(c.getColumnIndex("city")));
			if (!hiddenFields.contains("state")) person.setState(c.getString(c.getColumnIndex("state")));
			if (!hiddenFields.contains("country")) person.setCountry(c.getString(c.getColumnIndex("country")));

			// Get bookmark
			person.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(person));
			// These lookups run for every found person whatever the hidden-fields list says.
			person.setCategory(retrieveAllCategoriesByEntity(Person.ENTITY, person.getId(), eventSlug));

            person.setOnGoingDetail(retrieveAllOnGoings(person.getId(), eventSlug));
            person.setHyperlinks(retrieveHyperlinksByEntityId(Person.ENTITY, person.getId(), eventSlug));
			person.setAttachment(Attachment.retrieveAttachmentByEntityId(Person.ENTITY, id, eventSlug));
			
		}

		c.close();

		return person;		
		
	}
	
	/**
	 * Fills only summary columns, in cursor order; ids with no matching row are simply absent from
	 * the result.
	 */
	public static List<Person> retrieveByIds(long[] ids) {

		Cursor c = AppgradeDatabase.getInstance().retrieveAllPersonsById(ids);
		List<Person> persons = new ArrayList<Person>();

		while (c.moveToNext()) {

			Person person = new Person();

			person.setId(c.getLong(c.getColumnIndex("_id")));
			person.setType(c.getString(c.getColumnIndex("type")));
			person.setExtId(c.getString(c.getColumnIndex("ext_id")));
			person.setName(c.getString(c.getColumnIndex("name")));
			person.setPhoto(c.getString(c.getColumnIndex("photo")));
			person.setCompanyName(c.getString(c.getColumnIndex("company_name")));

			persons.add(person);

		}

		c.close();
		return persons;	
	}
		
	/**
	 * 
	 * Fetch all participants associated to the host app ID.
	 * 
	 * @return List of participants associated to the host app ID
	 */
	
	public static List<Person> retrieveAllParticipants(String hostAppId) {

		// The sub-event cursor is used only for its row count and is closed at once.
		Cursor subEvents = AppgradeDatabase.getInstance().retrieveAllSubevents();
		int subEventCount = subEvents.getCount();
		subEvents.close();

		Cursor c;

		// Both the unified-login flag and at least one sub-event are needed for the apid-based
		// query. Example: flag on with 0 sub-events still uses retrieveAllParticipants.
		if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) && subEventCount > 0)
			c = AppgradeDatabase.getInstance().retrieveAllParticipantsByApid(hostAppId);
		else
			c = AppgradeDatabase.getInstance().retrieveAllParticipants(hostAppId);
		List<Person> persons = new ArrayList<Person>();

		while (c.moveToNext()) {

			Person person = new Person();

			person.setId(c.getLong(c.getColumnIndex("_id")));
			person.setType(c.getString(c.getColumnIndex("type")));
			person.setExtId(c.getString(c.getColumnIndex("ext_id")));
			person.setName(c.getString(c.getColumnIndex("name")));
			person.setPhoto(c.getString(c.getColumnIndex("photo")));
			person.setCompanyName(c.getString(c.getColumnIndex("company_name")));
			// An empty list is set so callers can add categories without a null check.
			person.setCategory(new ArrayList<Category>());
			
			persons.add(person);

		}

		c.close();
		return persons;		
	}
	
	/**
	 * Unlike retrieveData, this copies contact and company-name columns with no hidden-field
	 * filtering, and loads no company, bookmarks or categories.
	 */
	public static Person retrieveByCredentialId(String credentialId) {
		
		Cursor c = AppgradeDatabase.getInstance().retrievePersonByCredentialId(credentialId);
		Person person = new Person();

		if(c.moveToFirst()) {
			// The credential id is taken from the argument, and only when a row matches.
			person.setCredentialId(credentialId);
			person.setId(c.getLong(c.getColumnIndex("_id")));
			person.setType(c.getString(c.getColumnIndex("type")));
			person.setExtId(c.getString(c.getColumnIndex("ext_id")));
			person.setName(c.getString(c.getColumnIndex("name")));
			person.setPhoto(c.getString(c.getColumnIndex("photo")));
			person.setPremium(c.getInt(c.getColumnIndex("premium")));
			person.setAttendingEndTime(c.getLong(c.getColumnIndex("attending_end_time")));
			person.setAttendingStartTime(c.getLong(c.getColumnIndex("attending_start_time")));
			person.setIsAvailableForMeeting(c.getInt(c.getColumnIndex("is_available_for_meeting")));
			person.setInfo(c.getString(c.getColumnIndex("info")));
			person.setPhone(c.getString(c.getColumnIndex("phone")));
			person.setMail(c.getString(c.getColumnIndex("mail")));
			person.setJobTitle(c.getString(c.getColumnIndex("job_title")));
			person.setCompanyName(c.getString(c.getColumnIndex("company_name")));
			person.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
		}

		c.close();
		return person;		
	}
	
	/**
	 * Building the map from the cursor is left to the inherited getOnGoingHashMap.
	 */
	private static HashMap<String, List<Entity>> retrieveAllOnGoings (long personId, String eventSlug) {
        Cursor c = AppgradeDatabase.getInstance().retrieveOnGoingsByPersonId(personId, eventSlug);
        return getOnGoingHashMap(c);
	}

	/**
	 * Returns null when companyId is 0 or when no company row exists for the event. Otherwise it
	 * returns a Company with only id and name set.
	 */
	private static Company retrieveCompany(AppgradeDatabase db, long companyId, String eventSlug) {

		Company company = null;

		// A company column of 0 skips the query entirely.
		if (companyId != 0) {

			Cursor c = db.retrieveCompanyById(companyId, eventSlug);

			if (c.moveToFirst()) {

				company = new Company();
				company.setId(c.getLong(c.getColumnIndex("_id")));
				company.setName(c.getString(c.getColumnIndex("name")));
				c.close();
			}

		}

		return company;

	}

	/**
	 * Same profile columns and hidden-field rules as retrieveData, but without bookmarks,
	 * categories, ongoings, hyperlinks or attachments.
	 */
	public static Person retrieveSimpleData(long id, String eventSlug) {
		Person person = new Person();

		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor c = db.retrievePersonById(id, eventSlug);

		// A cursor with zero rows gives back the blank Person.
		if (c.getCount() == 0) {
			return person;
		}

		c.moveToFirst();
		person.setId(id);
		person.setId(c.getLong(c.getColumnIndex("_id")));
		person.setType(c.getString(c.getColumnIndex("type")));
		person.setExtId(c.getString(c.getColumnIndex("ext_id")));
		person.setName(c.getString(c.getColumnIndex("name")));
		person.setPhoto(c.getString(c.getColumnIndex("photo")));
		person.setPremium(c.getInt(c.getColumnIndex("premium")));
		person.setAttendingEndTime(c.getLong(c.getColumnIndex("attending_end_time")));
		person.setAttendingStartTime(c.getLong(c.getColumnIndex("attending_start_time")));
		person.setIsAvailableForMeeting(c.getInt(c.getColumnIndex("is_available_for_meeting")));

		// This passes eventSlug, so the hidden-field list is looked up per event.
		List<String> hiddenFields = ResourceManager.getConfigList(person.getType() + "_hidden_fields", eventSlug);

		if (!hiddenFields.contains("info")) person.setInfo(c.getString(c.getColumnIndex("info")));
		if (!hiddenFields.contains("phone")) person.setPhone(c.getString(c.getColumnIndex("phone")));
		if (!hiddenFields.contains("email")) person.setMail(c.getString(c.getColumnIndex("mail")));
		if (!hiddenFields.contains("job_title")) person.setJobTitle(c.getString(c.getColumnIndex("job_title")));
		if (!hiddenFields.contains("company_name")) {
			person.setCompanyName(c.getString(c.getColumnIndex("company_name")));
			person.setCompany(retrieveCompany(db, c.getLong(c.getColumnIndex("company")), eventSlug));
		}

		c.close();

		return person;		
	}

	public static Person retrieveMyData() {

		// Uses the current event slug, while retrieveFromParentByApid uses the app event slug.
		return retrieveMyData(AppgradeApplication.getCurrentEventSlug());
	}
	
	public static Person retrieveMyData(String slug) {

	    long participantId = User.getParticipantId(slug);

	    // A participant id of 0 means no logged-in participant for that slug, so no query is made.
	    if (participantId == 0)
	        return new Person();

	    return retrieveMyData(participantId, slug);
	}

	/**
	 * Loads the user's own record with every contact and company column, ignoring hidden fields.
	 * It also adds apid, team and credential_id, which the other loaders here do not read.
	 */
	public static Person retrieveMyData(long id, String eventSlug) {

		Person person = new Person();

		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor c = db.retrievePersonById(id, eventSlug);

		if (c.getCount() == 0) {
			return person;
		}

		c.moveToFirst();
		person.setId(id);
		person.setId(c.getLong(c.getColumnIndex("_id")));
		person.setApid(c.getString(c.getColumnIndex("apid")));
		person.setType(c.getString(c.getColumnIndex("type")));
		person.setExtId(c.getString(c.getColumnIndex("ext_id")));
		person.setName(c.getString(c.getColumnIndex("name")));
		person.setPhoto(c.getString(c.getColumnIndex("photo")));
		person.setPremium(c.getInt(c.getColumnIndex("premium")));
		person.setAttendingEndTime(c.getLong(c.getColumnIndex("attending_end_time")));
		person.setAttendingStartTime(c.getLong(c.getColumnIndex("attending_start_time")));
		person.setIsAvailableForMeeting(c.getInt(c.getColumnIndex("is_available_for_meeting")));
		person.setInfo(c.getString(c.getColumnIndex("info")));
		person.setPhone(c.getString(c.getColumnIndex("phone")));
		person.setMail(c.getString(c.getColumnIndex("mail")));
		person.setTeam(c.getLong(c.getColumnIndex("team")));
		person.setCredentialId(c.getString(c.getColumnIndex("credential_id")));

		person.setJobTitle(c.getString(c.getColumnIndex("job_title")));
		person.setCompanyName(c.getString(c.getColumnIndex("company_name")));
		person.setCompany(retrieveCompany(db, c.getLong(c.getColumnIndex("company")), eventSlug));

		// This hyperlink lookup takes no event slug, unlike the one in retrieveData.
		person.setHyperlinks(retrieveHyperlinksByEntityId(Person.ENTITY, person.getId()));

		c.close();

		return person;		
	}

}
