/*
 * Keeps scanned leads in the local SQLite store and syncs them with the server for one event and
 * participant. save writes the row and hands the lead to RequestsManager at once; delete does the
 * same only for leads the server already knows, and otherwise just removes the row. syncLeads runs
 * a chain that posts unsynced leads, then sends deletes for leads removed offline, then fetches
 * the server's leads; each network step resumes the chain through finishPost or finishDelete, and
 * an empty step moves straight on. parseScannedCredential turns a scanned code, either a vCard or
 * semicolon-separated text, into a new Lead that keeps the raw scan.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Url;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.contentmanager.callback.post.CreateLeadCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class LeadManager implements SyncManagerCallback {
	
	/**
	 * Charset used to turn decoded Base64 bytes into text in decodeQRCode.
	 */
	private static final String UTF8 = "UTF-8";
	/**
	 * Participant id looked up for mEventSlug in init; every sync query keeps only leads whose
	 * from_person equals it.
	 */
	private long mParticipantId;
	/**
	 * Event slug set by init; it filters every query and selects the request parameters for each
	 * sync request.
	 */
	private String mEventSlug;

	/**
	 * Lead Manager -
	 * 
	 * This manager is in charge to manager the leads
	 * - Processes
	 * 1. save lead into database
	 * 
	 * 2. sync Lead
	 * - stepPost
	 * - stepDelete
	 * 
	 * 3. get leads
	 * - getLeads
	 * 
	 * @param eventSlug event whose leads are managed
	 * @return a manager bound to the event and its participant
	 */
	public static LeadManager init(String eventSlug) {
    	LeadManager leadManager = new LeadManager();
    	leadManager.mEventSlug = eventSlug;
    	// Both fields are read by the sync queries, so a manager for syncing should come from
    	// init.
    	leadManager.mParticipantId = User.getParticipantId(eventSlug);
    	return leadManager;
    }
    
    /**
     * Lead Manager - Step 0:
     * 
     * Save, create or update leads
     * 
     * @param lead
     */
    public static void save(Lead lead) {
    	// Every save resets sync to false and active to 1, so the row matches
    	// retrieveLeadsNotSynced while its sync flag stays 0.
    	lead.setSynced(false);
    	lead.setActive(1);
    	lead.setType("lead_retrieved");
    	lead.setFromPerson(User.getParticipantId());
    	lead.setTeam(User.getTeamId());
    	lead.setEventSlug(AppgradeApplication.getCurrentEventSlug());
    	
    	// Id 0 means the lead has no local row yet: it gets a publication time in seconds since
    	// the epoch, and the new row id is written back so a later save of the same object updates
    	// that row instead of inserting again.
    	if(lead.getId() == 0) {
    		lead.setPubDate(Calendar.getInstance().getTimeInMillis()/1000);
    		long leadId = AppgradeDatabase.getInstance().createLead(lead); 
    		lead.setId(leadId);
    	}
    	else {
    		AppgradeDatabase.getInstance().updateLead(lead);
    	}
    	
    	// The request is sent after the database write, so a new lead already carries its local
    	// id.
    	RequestsManager.createOrUpdateLead(lead);
    }
    
    /**
     * LeadManager - Step 0:
     * 
     * Deletes a lead locally; if it was already synced,
     * send a delete call to REST API
     * 
     * @param lead
     */
    public static void delete(Lead lead) {
    	lead.setSynced(false);
    	lead.setActive(0);
    	
    	// A ralf_id of 0 means the server never got this lead, so the row is removed outright;
    	// otherwise it stays as an inactive, unsynced row that retrieveDeletedLeadsNotSynced picks
    	// up while its sync flag is 0.
    	if (lead.getRalfId() == 0) {
    		AppgradeDatabase.getInstance().deleteLead(lead);
    	}
    	else {
    		AppgradeDatabase.getInstance().updateLead(lead); 
        	
        	RequestsManager.deleteLead(lead);
    	}  	
	}
	
	public void syncLeads(){
		// Entry point of the post, delete, get chain.
		stepPost();
	}

	private void stepPost() {
		List<Lead> leadList = retrieveLeadsNotSynced();
		// With nothing to post the chain goes straight to the delete step; otherwise it continues
		// only when finishPost is called, with this manager handed to CreateLeadCallback as that
		// callback.
		if (leadList.size() > 0) {
			createLeads(leadList);
		}
		else {
			stepDelete();
		}
	}

	/**
	 * SyncManagerCallback Interface
	 */
	
	@Override
	public void finishPost() {
		stepDelete();		
	}

	private void stepDelete() {
		// Same pattern for deletions: an empty list skips to the fetch, a non-empty one waits for
		// finishDelete.
		List<Lead> leadList = retrieveDeletedLeadsNotSynced();
		if (leadList.size() > 0) {
			deleteLeads(leadList);
		}
		else {
			stepGet();
		}
	}
	
	@Override
	public void finishDelete() {
		stepGet();		
	}

	private void stepGet() {
		getLeads();
	}

	/**
	 * LeadManager - Step 1:
	 * 
	 * Sync process for leads
	 */
	
	/**
	 * LeadManager - Step 1.1:
	 * 
	 * Sync process for leads created or updated offline
	 */
	
    /**
     * Retrieve up to 10 leads not synced from Database, and creates a lead object between database and request.
     * 
     * retrieveLeadsNotSynced
     */
    public List<Lead> retrieveLeadsNotSynced() {
    	// First half: unsynced, active leads of this participant and event. Second half: leads
    	// already synced but with an attachment of mode 'lead' in this event whose own sync flag
    	// is 0, so a photo added after the lead was sent still causes a new post. UNION drops rows
    	// found by both halves, and LIMIT 10 applies to the combined result, so with 15 pending
    	// leads one run posts 10 and leaves 5 for the next run of syncLeads.
    	String sqlWhere = "SELECT * FROM lead WHERE sync = 0 " + 
    			" AND active = 1" + 
    			" AND from_person = " + mParticipantId + 
    			" AND event_slug = '" + mEventSlug + "'";
    	    	    	
    	//With a active lead in which is attached an image, but not synced
    	String sqlJoinWithAttach = "SELECT lead.* FROM lead INNER JOIN attachment" + 
    	" ON " + 
    	" attachment.link = lead._id AND attachment.mode = 'lead' AND attachment.sync = 0" + 
    	" AND attachment.event_slug = '" + mEventSlug + "'" +
    	" WHERE lead.sync = 1" + 
		" AND lead.active = 1" + 
		" AND lead.from_person = " + mParticipantId +
		" AND lead.event_slug = '" + mEventSlug + "'";
    	
    	//Combine both queries
    	String sql = sqlWhere + " UNION " + sqlJoinWithAttach + " LIMIT 10";
    	
        // Raw query on the shared database handle; this cursor and each attachment cursor are
        // closed once read.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);
        
        List<Lead> leadList = new ArrayList<Lead>();
        
        //Pass database cursor to lead object 
        while (cursor.moveToNext()) {
            Lead lead = new Lead();
            lead.setId( cursor.getLong( cursor.getColumnIndex("_id") ) );
            lead.setRalfId( cursor.getLong( cursor.getColumnIndex("ralf_id") ) );
            lead.setActive( cursor.getInt( cursor.getColumnIndex("active") ) );
            lead.setName( cursor.getString( cursor.getColumnIndex("name") ) );
            lead.setInfo( cursor.getString( cursor.getColumnIndex("info") ) );
            lead.setType( cursor.getString( cursor.getColumnIndex("type") ) );
            lead.setCompanyName( cursor.getString( cursor.getColumnIndex("company_name") ) );
            lead.setJobTitle( cursor.getString( cursor.getColumnIndex("job_title") ) );
            lead.setPhone( cursor.getString( cursor.getColumnIndex("phone") ) );
            lead.setEmail( cursor.getString( cursor.getColumnIndex("email"))  );
            lead.setCredentialId( cursor.getString( cursor.getColumnIndex("credential_id")));
            lead.setScannedInfo( cursor.getString( cursor.getColumnIndex("scanned_info")));
            lead.setPersonId( cursor.getLong( cursor.getColumnIndex("person_id")));
            lead.setFromPerson( cursor.getLong( cursor.getColumnIndex("from_person")));
            lead.setTeam( cursor.getLong( cursor.getColumnIndex("team")));
            lead.setPubDate( cursor.getLong( cursor.getColumnIndex("pub_date")));
            lead.setCredentialType(cursor.getString( cursor.getColumnIndex("credential_type")));
            
            //Attachments
            Cursor attachCursor = AppgradeDatabase.getInstance().retrieveAttachByEntityId("lead", lead.getId());
            // Only the first attachment row returned becomes the lead's photo; further rows are
            // ignored.
            if(attachCursor.moveToFirst()){
            	lead.setPhoto(attachCursor.getString(attachCursor.getColumnIndex("source")));
            }
            attachCursor.close();
            
            leadList.add(lead);
          }
          cursor.close();
          
          return leadList;

    }

    /**
     *  Request: Create lead
     *  
     *  createLeads
     *  
     */
    
    public void createLeads(List<Lead> leadRetrievedList) {
    	
		// A null result means no request is sent and nothing here moves on to stepDelete.
		RequestParams requestParams = RequestsManager.getRequestParamsForUser("", mEventSlug);
		
		if (hasAuthorization(requestParams)) {

    		List<CreateLead> leads = new ArrayList<CreateLead>();
				
				for(Lead lead : leadRetrievedList){
					CreateLead leadBody = new CreateLead();
					leadBody.set(lead);			
					leads.add(leadBody);
				}
				
				// The callback gets the request parameters, the local Lead objects and this
				// manager, whose finishPost continues the chain.
				requestParams.request.createLead(requestParams.userId, leads, requestParams.source, new CreateLeadCallback(requestParams, leadRetrievedList, this));

		}
	}

    /**
     * LeadManager - Step 1.2:
     * 
     * Sync process for leads deleted offline
     */
    
    /**
     * Retrieve all leads deleted from local Database that are not synced
     * 
     * retrieveDeletedLeadsNotSynced
     */

    private List<Lead> retrieveDeletedLeadsNotSynced() {
    	//Lead not active but was synced
    	String sqlWhereDeleteLead = "SELECT * FROM lead WHERE sync = 0 " + 
    			" AND active = 0 " + 
    			" AND ralf_id != 0 " +
    			" AND from_person = " + mParticipantId +
    			" AND event_slug = '" + mEventSlug + "'";
    	
    	//Execute query
    	Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sqlWhereDeleteLead, null);
    	
    	//new list of leads
    	List<Lead> leadList = new ArrayList<>();
    	
    	while (cursor.moveToNext()) {
    		Lead lead = new Lead();
            lead.setId( cursor.getLong( cursor.getColumnIndex("_id") ) );
            lead.setRalfId( cursor.getLong( cursor.getColumnIndex("ralf_id") ) );
            lead.setActive( cursor.getInt( cursor.getColumnIndex("active") ) );
          
            leadList.add(lead);
          }
          cursor.close();
          
          return leadList;
    }

    /**
     * Request: Delete lead
     * 
     * deleteLeads
     * 
     */

    public void deleteLeads(List<Lead> leadRetrievedList) {
    	RequestParams requestParams = RequestsManager.getRequestParamsForUser("", mEventSlug);
		if (hasAuthorization(requestParams)) {
			
			// The server is addressed by ralf_id, not the local _id; the delete query already
			// requires ralf_id to be non-zero.
			List <Long> ralfIds = new ArrayList<Long>();
				
			for(int i = 0; i < leadRetrievedList.size(); i++){	
				ralfIds.add(leadRetrievedList.get(i).getRalfId());
			}
			
			// From stepDelete the list is never empty, but a direct call with an empty list sends
			// nothing.
			if(ralfIds.size() > 0) {
				requestParams.request.deleteLeads(requestParams.userId, ralfIds, requestParams.source, new DeleteLeadCallback(requestParams, leadRetrievedList, this));
			}
			
		}
	}

	/**
     * LeadManager - Step 1.3:
     * 
     * Sync process for leads from the server
     */
	
    /**
     * Request: Get Lead
     * 
     * getLeads
     */


    private void getLeads() {
    	RequestParams requestParams = RequestsManager.getRequestParamsForTeam("lead", mEventSlug);
		if (hasAuthorization(requestParams)) {
			
			// Leads are requested through team parameters rather than user ones, carrying
			// lastUpdate along with the user id and source.
			requestParams.request.responseLead(requestParams.userId, requestParams.lastUpdate, requestParams.source, new LeadCallback(requestParams));

		}
    }
    
    public static Lead parseScannedCredential(String credentialScan){
    	Lead lead = new Lead();
    	
    	
    	// A vCard yields its first URL, or with the full-name flag a numeric first word of the
    	// name, and an empty string when neither applies; input that throws while being read comes
    	// back unchanged.
    	String decodedResult = extractCredentialFromQRCode(credentialScan);
    	
    	String credentialFormatted = formatCapturedText(decodedResult);
    	String [] credentialValues = credentialFormatted.split(";");
    	
    	// Two or more fields are decoded as a structured credential; a single value, including an
    	// empty one, becomes the credential id as it is.
    	if(credentialValues.length >= 2){ //this is the regular use
    		//here we should decode the informations from the QR Code
    		lead = decodeQRCode(credentialValues);
    		
    	}
    	else {
    		
    		lead.setCredentialId(credentialFormatted);
    	}

    	// Removes any semicolons left in the id before it is stored.
    	if(lead.getCredentialId().contains(";")){
    		String credentialId = lead.getCredentialId().replace(";", "");
    		lead.setCredentialId(credentialId);
    	}
		
		// The unprocessed scan is kept in every case, whichever branch built the lead.
		lead.setScannedInfo(credentialScan);
    	
		return lead;
    }
    
    private static String extractCredentialFromQRCode(String credentialScan){
    	String CREDENTIAL_LINK = "";
    	
    	try {
			// Null or empty input gives an empty string without reading a vCard.
			if(!TextUtils.isEmpty(credentialScan)){
				VCardReader reader = new VCardReader(credentialScan);
			    VCard vcard = reader.readNext();
			    List<Url> urls = vcard.getUrls();
			    if(urls != null && urls.size() > 0){
			    	CREDENTIAL_LINK = urls.get(0).getValue();
			    }
			    else if ((urls == null || urls.size() == 0)
			    		&& ResourceManager.getFlag("credential_full_name_enable")) {
			    	// Only a first word made solely of digits, split on single spaces, becomes the
			    	// id: a formatted name "12345 J D" yields "12345", while "J 12345" leaves the
			    	// empty string.
			    	String credential = vcard.getFormattedName().getValue();
					String [] credentialParts = credential.split(" ");
					if (credentialParts.length > 0) {
						if (credentialParts[0].matches("[0-9]+")) {
							CREDENTIAL_LINK = credentialParts[0];
						}
					}
			    	
			    }
			}
			else {
				CREDENTIAL_LINK = "";
			}
			
		} catch (Exception e) {
			//not a vCard: use the scanned text as it is
			return credentialScan;
			
		}
    	return CREDENTIAL_LINK;
    }

    
    private static String formatCapturedText(String credential) {

    	String CAPTURED_TEXT = credential;

    	// With trim_credential_enable, text starting with "0" that has any character other than
    	// "0" loses its leading zeros and then its last character: "000123X" becomes "123X" and
    	// then "123"; all-zero text such as "000", or text not starting with "0", is returned
    	// unchanged.
    	if (ResourceManager.getFlag("trim_credential_enable")) {
    		//TRIM ZEROS
    		if(CAPTURED_TEXT.startsWith("0") && !CAPTURED_TEXT.replace("0", "").isEmpty()) {
    			String regex = "^0*";
    			CAPTURED_TEXT = CAPTURED_TEXT.replaceFirst(regex, "");
    			CAPTURED_TEXT = CAPTURED_TEXT.substring(0, CAPTURED_TEXT.length()-1);
    		}
    	}

    	return CAPTURED_TEXT;
	
    	
    }
    
    private static Lead decodeQRCode(String [] credentialValues){
    	// Field layout depends on the count: with fewer than five fields it is [id, type, info,
    	// phone?], with five or more [id, type, city, state, info, phone?]; info and phone are
    	// Base64 of UTF-8 text.
    	Lead lead = new Lead();
    	String name = "";
    	String company = "";
    	String jobTitle = "";
    	String email = "";
    	String phone = "";
    	String credentials_id = "";
    	
    	try {


    		//split the captured information and use that for different purposes later
    		credentials_id = credentialValues[0];
			// A non-empty type is stored as the credential type; an empty one leaves it unset.
			String credential_type = credentialValues[1];
			
			//check for credential type
			if(!TextUtils.isEmpty(credential_type)){
				lead.setCredentialType(credential_type);
			}
			
			String encodedLeadInfo = "";
			String encodedPhone = "";

			if(credentialValues.length >= 5) {
				String credential_city = credentialValues[2];
				
				if(!TextUtils.isEmpty(credential_city)){
					lead.setCity(credential_city);
				}

				String credential_state = credentialValues[3];
				if(!TextUtils.isEmpty(credential_state)){
					lead.setState(credential_state);
				}
				
				encodedLeadInfo = credentialValues[4];
				if(credentialValues.length > 5){
					encodedPhone = credentialValues[5];
				}
			}
			else {
				// With exactly two fields, reading index 2 throws and the outer catch keeps only
				// the credential id.
				encodedLeadInfo = credentialValues[2];
				if(credentialValues.length > 3){
					encodedPhone = credentialValues[3];
					
				}
			}
			
			if(encodedLeadInfo.contains(";") || encodedPhone.contains(";")){
				lead.setCredentialId(credentials_id);
				return lead;
			}
		
			byte [] dataLead;
			byte [] dataPhone;
			
			try {
				// Malformed Base64 throws IllegalArgumentException, which the outer catch handles,
				// leaving only the credential id; a missing phone field stays "" and decodes to an
				// empty string.
				dataLead = Base64.decode(encodedLeadInfo, Base64.DEFAULT);
			encodedLeadInfo = new String(dataLead, UTF8);
			dataPhone = Base64.decode(encodedPhone, Base64.DEFAULT);
			encodedPhone = new String(dataPhone, UTF8);
			
			} catch (UnsupportedEncodingException e) {
				lead.setCredentialId(credentials_id);
				return lead;
			}
			
			
			// The decoded info must hold at least four semicolon-separated values in the order
			// name, company, job title, email; fewer makes the indexing below throw so only the
			// credential id survives, and extra values are ignored.
			String [] valuesInfo = encodedLeadInfo.split(";");
    	

    		name = valuesInfo[0];
    		company = valuesInfo[1];
    		jobTitle = valuesInfo[2];
    		email = valuesInfo[3];
    		phone = encodedPhone;
    		phone = formatPhone(phone);

    		lead.setCredentialId(credentials_id);
			lead.setName(name);
			lead.setCompanyName(company);
			lead.setJobTitle(jobTitle);
			lead.setEmail(email);
			lead.setPhone(phone);


    	} catch(Exception e){
    		// An empty id is left unset rather than stored as "".
    		if(!credentials_id.isEmpty()){
    			lead.setCredentialId(credentials_id);
    		}
    	}	

    	return lead;
    }
    
    private static String formatPhone(String input){
    	// Digits and dots are kept, every other character becomes a space, and runs of spaces
    	// collapse to one: "(55) 11-9" becomes " 55  11 9", then " 55 11 9", then "+55 11 9".
    	String phoneText = input.replaceAll("[^0-9.]", " ");
		phoneText = phoneText.replaceAll(" +", " ");
		// Only the first space turns into "+", so input starting with a digit, such as "55-11",
		// ends up as "55+11".
		phoneText = phoneText.replaceFirst(" ", "+");
    	
    	
    	return phoneText;
    }

	private boolean hasAuthorization(RequestParams requestParams) {
		// The only check is that parameters were produced at all.
		if (requestParams != null) {
			return true;
		}
		return false;
	}




}
