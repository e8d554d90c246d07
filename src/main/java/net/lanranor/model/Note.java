/*
 * Loads notes from the app database together with their associations and attached photo sources.
 * retrieveNoteDetail builds one full note, with associated ids grouped by mode in assocHashMap.
 * retrieveAllByEntityId and retrieveAllData build lists through createNoteList, which fills only
 * per-mode counts in assocCount and the photo sources, leaving assocHashMap empty. isEmpty checks
 * assocHashMap, not assocCount.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;

public class Note extends AsyncEntity {

	public static final String ENTITY = "note";
	
	public static final String TYPE_PERSON_NOTE = "person_note";
	
	/**
	 * Attachment "source" strings; created empty in the constructor so isEmpty and add work on a
	 * new note.
	 */
	private ArrayList<String> photoArrayList;
	
	/**
	 * Association mode mapped to the linked ids, filled by addAssoc.
	 */
	private HashMap<String, ArrayList<Long>> assocHashMap = new HashMap<String, ArrayList<Long>>();
	
	/**
	 * Association mode mapped to a count; filled only by the list loaders.
	 */
	private HashMap<String, Integer> assocCount = new HashMap<String, Integer>();
	/**
	 * Set only by retrieveNoteDetail, from the "pub_date" column.
	 */
	private long pub_date;
	
	public Note() {
		super(ENTITY);
		this.photoArrayList = new ArrayList<String>();
	}
	
	public HashMap<String, Integer> getAssocCount() {
		return assocCount;
	}
	public void setAssocCount(HashMap<String, Integer> assocCount) {
		this.assocCount = assocCount;
	}

	public long getPubDate() {
		return pub_date;
	}

	public void setPubDate(long pub_date) {
		this.pub_date = pub_date;
	}

	public ArrayList<String> getPhotoArrayList() {
		return photoArrayList;
	}

	public void setPhotoArrayList(ArrayList<String> photoArrayList) {
		this.photoArrayList = photoArrayList;
	}
	
	/**
	 * Appends the id to that mode's list, creating the list on first use; duplicates are kept, so
	 * addAssoc("x", 5) then addAssoc("x", 5) gives {x=[5, 5]}.
	 */
	public void addAssoc(String mode, long id){
		if(this.assocHashMap.containsKey(mode)){
			this.assocHashMap.get(mode).add(id);
		}else{
			ArrayList<Long> idList = new ArrayList<Long>();
			idList.add(id);
			this.assocHashMap.put(mode, idList);
		}
	}
	
	/**
	 * True only when info is null or empty and there are no associated ids and no photos.
	 */
	public boolean isEmpty(){
		return (TextUtils.isEmpty(getInfo()) && assocHashMap.isEmpty() && photoArrayList.isEmpty());
	}
	
	public void setAssocHashMap(HashMap<String, ArrayList<Long>> assocHashMap) {
		this.assocHashMap = assocHashMap;
	}

	public HashMap<String, ArrayList<Long>> getAssocHashMap() {
		return assocHashMap;
	}
	
	/**
	 * Returns a new Note even when no row matches, with default fields and empty collections.
	 */
	public static Note retrieveNoteDetail(long noteId){
		Note note = new Note();
		
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveNoteById(noteId);
		if(cursor.moveToFirst()){
			note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			note.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			note.setName(cursor.getString(cursor.getColumnIndex("name")));
			note.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			note.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			note.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			// The main cursor is closed before the association and attachment cursors are opened;
			// the else branch closes it when there is no row.
			cursor.close();
			
			Cursor assocCursor = database.retrieveNoteAssoc(noteId);
			while (assocCursor.moveToNext()){
				// The "link" column holds the associated id and is read as a long.
				note.addAssoc(assocCursor.getString(assocCursor.getColumnIndex("mode")), assocCursor.getLong(assocCursor.getColumnIndex("link")));
			}
			assocCursor.close();
			
			Cursor attachCursor =  database.retrieveAttachByEntityId(Note.ENTITY, noteId);
			while(attachCursor.moveToNext()){
				String source = attachCursor.getString(attachCursor.getColumnIndex("source"));
				note.getPhotoArrayList().add(source);
			}
			attachCursor.close();
		} else {
			cursor.close();
		}
		
		return note;
	}
	
	/**
	 * Same row mapping as retrieveAllData; only the query differs.
	 */
	public static ArrayList<Note> retrieveAllByEntityId(String entity, long entityId) {
		AppgradeDatabase database = AppgradeDatabase.getInstance();

		Cursor cursor = database.retrieveNoteByEntityId(entity, entityId);
		ArrayList<Note> arrayList = new ArrayList<Note>();
		createNoteList(cursor, arrayList);
		return arrayList;
	}

	public static ArrayList<Note> retrieveAllData() {
		AppgradeDatabase database = AppgradeDatabase.getInstance();

		Cursor cursor = database.retrieveAllNotes();
		ArrayList<Note> arrayList = new ArrayList<Note>();
		createNoteList(cursor, arrayList);
		return arrayList;
	}

	/**
	 * Each row costs two more queries, one for association counts and one for attachments; the
	 * cursor is closed after the last row.
	 */
	private static void createNoteList(Cursor cursor,
			ArrayList<Note> arrayList) {
		while (cursor.moveToNext()) {
			Note note = new Note();
			note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			note.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			note.setName(cursor.getString(cursor.getColumnIndex("name")));
			note.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			// The note is added before its counts and photos are set; the list holds the same
			// object, so it sees the later changes.
			arrayList.add(note);
			
			note.setAssocCount(getNoteAssoc(note));
			note.setPhotoArrayList(getNoteImages(note));
		}
		cursor.close();
	}

	private static HashMap<String, Integer> getNoteAssoc(Note note) {
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor assocCursor = database.retrieveNoteAssocCount(note.getId());
		while (assocCursor.moveToNext()){
			// A repeated mode overwrites the earlier count, so the last row for a mode wins.
			hashMap.put(assocCursor.getString(assocCursor.getColumnIndex("mode")), assocCursor.getInt(assocCursor.getColumnIndex("count")));
		}
		assocCursor.close();
		return hashMap;
	}
	
	private static ArrayList<String> getNoteImages(Note note) {
		ArrayList<String> arrayList = new ArrayList<String>();
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor imgCursor = database.retrieveAttachByEntityId(Note.ENTITY, note.getId());
		while(imgCursor.moveToNext()){
			arrayList.add(imgCursor.getString(imgCursor.getColumnIndex("source")));
		}
		imgCursor.close();
		return arrayList;
	}
}
