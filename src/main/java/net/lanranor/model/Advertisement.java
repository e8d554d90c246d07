/*
 * Entity subtype tagged "advertisement" that carries a link and a mode string. It also offers a
 * static query that gathers the row ids of stored advertisements of a given type from the shared
 * AppgradeDatabase instance.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Advertisement extends Entity
{
	public static final String ENTITY = "advertisement";
	private String link;
	private String mode;
	public static final String TYPE_SKIN = "skin";
	public static final String TYPE_BANNER_DYNAMIC = "banner_";
	public static final String ADVERTISEMENT_TYPE_BANNER = "banner";
	
	public Advertisement() 
	{
		super(ENTITY);
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Reads the _id column of each row in cursor order. A type with no rows gives an empty list,
	 * and the cursor is closed before the list is returned.
	 */
	public static ArrayList<Long> retrieveIds(String type) 
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(type);
		ArrayList<Long> advertisementIds = new ArrayList<Long>();
		while(cursor.moveToNext())
		{
			advertisementIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
		}
		cursor.close();
		return advertisementIds;
	}

}
