/*
 * Collects the source strings of an entity's attachments into separate image and thumbnail lists.
 * Each stored attachment row for an entity type, entity id and event slug is sorted into one of
 * them by its type column. The one-argument-shorter overload fills in the application's current
 * event slug.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Attachment 
{

	/**
	 * The lists start out empty, so the loader can append to them without null checks. Each setter
	 * replaces the list itself rather than its contents.
	 */
	private List<String> image = new ArrayList<String>();
	private List<String> thumbnail = new ArrayList<String>();
	private List<String> small_image = new ArrayList<String>();
	private int sync = 0;
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_THUMBNAIL = "thumbnail";
	
	
	public List<String> getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(List<String> thumbnail) {
		this.thumbnail = thumbnail;
	}

	public List<String> getImage() {
		return image;
	}

	public void setImage(List<String> image) {
		this.image = image;
	}


	public List<String> getSmallImage() {
		return small_image;
	}

	public void setSmallImage(List<String> small_image) {
		this.small_image = small_image;
	}

	public int getSync() 
	{
		return sync;
	}

	public void setSync(int sync) 
	{
		this.sync = sync;
	}
	
	public static Attachment retrieveAttachmentByEntityId(String entityType, long entityId)
	{
		return retrieveAttachmentByEntityId(entityType, entityId, AppgradeApplication.getCurrentEventSlug());
	}

	public static Attachment retrieveAttachmentByEntityId(String entityType, long entityId, String event_slug) 
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAttachmentsByEntityId(entityType, entityId, event_slug);
		Attachment attachment = new Attachment();
		while(cursor.moveToNext())
		{
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			
			// Only the "image" and "thumbnail" types are collected; rows of any other type are
			// skipped, and nothing here adds to small_image. A null type would throw
			// NullPointerException, because this is a switch on a String.
			switch(type)
			{
				case TYPE_IMAGE:
					attachment.getImage().add(source);
					break;
				case TYPE_THUMBNAIL:
					attachment.getThumbnail().add(source);
					break;
			}
		}
		
		cursor.close();
		return attachment;
	}
}
