/*
 * Carries the settings for one server request: client, user, source, paging, page size, language,
 * event and the lastUpdate timestamp. Every constructor starts at page 0 with isRequestFirstTry
 * true, source "android", 1000 results per page and the language from resources; they differ in
 * whether a client, type and stored lastUpdate are filled in.
 */
package net.lanranor.contentmanager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class RequestParams {

	public boolean hasPagination;
	
	public long responseLastUpdate;
	public long lastUpdate;
	public String userId;
	
	public int rpp;
	public String language;
	
	public boolean isRequestFirstTry;
	
	public String source;
	
	public RalfRequest request;
	public String type;
	
	public String eventSlug;
	
	public int page;	
	
	public RequestParams() {
		super();
		// Without a type, lastUpdate stays 0, so no earlier update time is carried.
		lastUpdate = 0;
		hasPagination = false;
		isRequestFirstTry = true;
		page = 0;
		
		source = "android";
		language = ResourceManager.getString(R.string.language);
		rpp = 1000;
		eventSlug = AppgradeApplication.getCurrentEventSlug();
		
	}

	public RequestParams(RalfRequest request, boolean hasPagination) {
		super();
		lastUpdate = 0;
		this.hasPagination = hasPagination;
		isRequestFirstTry = true;
		page = 0;
		
		this.request = request;
		
		source = "android";
		language = ResourceManager.getString(R.string.language);
		rpp = 1000;
		eventSlug = AppgradeApplication.getCurrentEventSlug();
	}
	
	public RequestParams(RalfRequest request, String type, boolean hasPagination) {
		super();
		
		this.hasPagination = hasPagination;
		isRequestFirstTry = true;
		page = 0;
		
		this.request = request;
		this.type = type;
		
		source = "android";
		language = ResourceManager.getString(R.string.language);
		rpp = 1000;
		lastUpdate = AppgradeDatabase.getInstance().retrieveLastUpdateForType(type); //by default lastUpdate should be getting the last update of the current entity
		eventSlug = AppgradeApplication.getCurrentEventSlug();
	}

/**
 * Unlike the other constructors, the event comes from the argument, both for the lastUpdate lookup
 * and for the eventSlug field, instead of from the app's current event.
 */
public RequestParams(RalfRequest request, String eventSlug, String type, boolean hasPagination) {
		
		super();
		
		this.hasPagination = hasPagination;
		isRequestFirstTry = true;
		page = 0;
		
		this.request = request;
		this.type = type;
		
		source = "android";
		language = ResourceManager.getString(R.string.language);
		rpp = 1000;
		lastUpdate = AppgradeDatabase.getInstance().retrieveLastUpdateForType(type, eventSlug); //by default lastUpdate should be getting the last update of the current entity
		this.eventSlug = eventSlug;
	}
	
}
