/*
 * Models a lead captured at an event: contact details, credential id, rating and owning person.
 * Leads can be built from database rows or from a scanned vCard string. retrieveAllData gives
 * light list rows that carry only a rating bookmark. retrieveData fills every column, then adds
 * the photo from attachments, the rating bookmarks and the owner Person. vCardToLead parses the
 * card with the ez-vcard library and takes the first value of each multi-valued property. If
 * parsing or mapping throws, the raw text becomes the credential id.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Lead extends AsyncEntity {

	/**
	 * Also used as the column name when retrieveData reads the credential type.
	 */
	public static final String CREDENTIAL_TYPE = "credential_type";
	/**
	 * Passed to the superclass and used as the entity key when looking up this lead's attachments.
	 */
	public static final String ENTITY = "lead";
	public static final String LEAD_RETRIEVED = "lead_retrieved";

	private String credentialId;
	private String scannedInfo;
	private String jobTitle;
	private String companyName;
	private String phone;
	private String email;
	private String city;
	private String state;
	private String country;
	private long team;
	private long personId;
	private long pubDate;
	private long fromPerson;
	private Person owner;
	private String credentialType;

	public Lead() {
		super(ENTITY);
	}

	/**
	 * Never returns null: both a null and an empty credential id come back as "", so callers can
	 * compare or concatenate without a null check.
	 */
	public String getCredentialId() {
		if (TextUtils.isEmpty(this.credentialId)) {
			return "";
		} else {
			return this.credentialId;
		}
	}

	public void setCredentialId(String credentialId) {
		this.credentialId = credentialId;
	}

	public String getScannedInfo() {
		return scannedInfo;
	}

	public void setScannedInfo(String scannedInfo) {
		this.scannedInfo = scannedInfo;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}
	
	public long getFromPerson() {
		return fromPerson;
	}

	public void setFromPerson(long fromPerson) {
		this.fromPerson = fromPerson;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public long getTeam() {
		return team;
	}

	public void setTeam(long team) {
		this.team = team;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public Person getOwner() {
		return owner;
	}

	public void setOwner(Person owner) {
		this.owner = owner;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	/**
	 * Judged only by the name. A lead holding just a credential id, as the vCard fallback
	 * produces, counts as empty.
	 */
	public boolean isEmpty() {

		if (TextUtils.isEmpty(getName())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * All filtering is done by the database query; this method only maps rows. Each lead gets id,
	 * remote id, name, photo, author, company, credential id and person id, and nothing else.
	 */
	public static ArrayList<Lead> retrieveAllData(long personId,
			String eventSlug, String name, String type, String filter, long teamId) {
		AppgradeDatabase DB = AppgradeDatabase.getInstance();
		ArrayList<Lead> list = new ArrayList<Lead>();
		Cursor cursor = DB.retrieveAllLeadsByType(personId, eventSlug, name,
				type, filter, teamId);
		while (cursor.moveToNext()) {
			Lead lead = new Lead();
			lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			lead.setName(cursor.getString(cursor.getColumnIndex("name")));
			// In this query the photo comes from the row's source column, not from a separate
			// attachment lookup as in retrieveData.
			lead.setPhoto(cursor.getString(cursor.getColumnIndex("source")));
			lead.setFromPerson(cursor
					.getLong(cursor.getColumnIndex("from_person")));
			lead.setCompanyName(cursor.getString(cursor
					.getColumnIndex("company_name")));
			lead.setCredentialId(cursor.getString(cursor
					.getColumnIndex("credential_id")));
			lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
			Bookmark bookmark = new Bookmark();
			// Each lead gets its own new map holding a single "rating" Bookmark, whose value is
			// the row's bookmark_rating.
			lead.setBookmarks(new HashMap<String, Bookmark>());
			bookmark.setValue(cursor.getInt(cursor
					.getColumnIndex("bookmark_rating")));
			lead.getBookmarks().put("rating", bookmark);
			list.add(lead);
		}
		cursor.close();
		return list;
	}

	/**
	 * Always returns a Lead. If no row matches, it is the blank new Lead, with a null name, so
	 * isEmpty reports true.
	 */
	public static Lead retrieveData(long leadId, String eventSlug) {
		Lead lead = new Lead();
		AppgradeDatabase DB = AppgradeDatabase.getInstance();
		Cursor cursor = DB.retrieveLeadById(leadId, eventSlug);
		boolean exist = cursor.moveToFirst();
		if (exist) {
			lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			lead.setName(cursor.getString(cursor.getColumnIndex("name")));
			lead.setCredentialId(cursor.getString(cursor
					.getColumnIndex("credential_id")));
			lead.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			lead.setScannedInfo(cursor.getString(cursor
					.getColumnIndex("scanned_info")));
			lead.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
			lead.setCompanyName(cursor.getString(cursor
					.getColumnIndex("company_name")));
			lead.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			lead.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			lead.setCity(cursor.getString(cursor.getColumnIndex("city")));
			lead.setState(cursor.getString(cursor.getColumnIndex("state")));
			lead.setCountry(cursor.getString(cursor.getColumnIndex("country")));
			lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
			lead.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			lead.setTeam(cursor.getLong(cursor.getColumnIndex("team")));
			lead.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			lead.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			lead.setCredentialType(cursor.getString(cursor
					.getColumnIndex(CREDENTIAL_TYPE)));
			lead.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			// The lookup uses the leadId argument. Each attachment row overwrites the photo, so
			// the last row's source wins; with no rows the photo stays unset.
			Cursor attachCursor = DB.retrieveAttachByEntityId(Lead.ENTITY, leadId, eventSlug);
			while (attachCursor.moveToNext()) {
				lead.setPhoto(attachCursor.getString(attachCursor.getColumnIndex("source")));
			}
			attachCursor.close();
			// Ratings and owner need their own queries. They run only when the lead row exists,
			// and while the main cursor is still open.
			lead.setBookmarks(Bookmark.retrieveRatingByAsyncEntityId(lead,
					eventSlug));
			lead.setOwner(Person.retrieveSimpleData(lead.getFromPerson(), eventSlug));
		}
		cursor.close();
		return lead;
	}

	/**
	 * A null or empty string returns a blank Lead with nothing set.
	 */
	public static Lead vCardToLead(String vCard) {
		Lead lead = new Lead();
		if (!TextUtils.isEmpty(vCard)) {
			// Kept before parsing, so the raw scan survives even when parsing fails.
			lead.setScannedInfo(vCard);
			try {

				// Only the first card in the text is read. Any exception from here to the end of
				// the block is caught below.
				VCard vcard = new VCardReader(vCard).readNext();
				StructuredName structuredName = vcard.getStructuredName();
				String firstName = "";
				String lastName = "";
				if (structuredName != null) {
					if (!TextUtils.isEmpty(structuredName.getFamily())){
						lastName = structuredName.getFamily();
					}
					if (!TextUtils.isEmpty(structuredName.getGiven())){
						firstName = structuredName.getGiven();
					}
					// Given name, one space, family name. For example, given "Ana" with no family
					// name gives "Ana ". With both missing the name is a single space, which
					// isEmpty does not count as empty.
					lead.setName(firstName + " " + lastName);
				}
				List<Url> urls = vcard
						.getUrls();
				// The first URL, when present, is taken as the credential id.
				if (urls != null && urls.size() > 0) {
					lead.setCredentialId(urls.get(0).getValue());
				}
				// With no URL, and only when the credential_full_name_enable flag is on, the first
				// space-separated word of the formatted name is used if it is all digits. For
				// example, "1234 Ana Lima" gives "1234", while "Ana 1234" sets nothing.
				if (urls == null || urls.size() == 0) {
					if (ResourceManager
							.getFlag("credential_full_name_enable")) {
						String fn = vcard.getFormattedName().getValue();
						String[] fnArr = fn.split(" ");
						if (fnArr.length > 0) {
							String nr = fnArr[0];
							if (nr.matches("[0-9]+")) {
								lead.setCredentialId(nr);
							}
						}
					}
				}
				Organization organization = vcard.getOrganization();
				if (organization != null && organization.getValues() != null
						&& organization.getValues().size() > 0) {
					lead.setCompanyName(organization.getValues().get(0));
				}
				List<Role> roles = vcard.getRoles();
				List<Title> titles = vcard.getTitles();
				// A ROLE takes precedence; TITLE is used only when there is no role.
				if (roles != null && roles.size() > 0) {
					lead.setJobTitle(roles.get(0).getValue());
				} else if (titles != null && titles.size() > 0) {
					lead.setJobTitle(titles.get(0).getValue());
				}
				List<Telephone> phones = vcard.getTelephoneNumbers();
				if (phones != null && phones.size() > 0) {
					lead.setPhone(phones.get(0).getText());
				}
				List<Email> emails = vcard.getEmails();
				if (emails != null && emails.size() > 0) {
					lead.setEmail(emails.get(0).getValue());
				}
			} catch (Exception e) {
				lead.setCredentialId(vCard);
			}
		}
		return lead;
	}

}
