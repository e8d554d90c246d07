package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.get.NoteCallback;
import net.lanranor.contentmanager.callback.post.CreateNoteCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

/**
 * Same post, then delete, then fetch chain as the leads, but for notes. Notes are selected by
 * event only, not by the person who wrote them, and the post query has no row limit.
 */
public class NoteManager implements SyncManagerCallback {

	private String mEventSlug;
	
	/**
     * Note Manager - Step 0:
     * 
     * Save or create note
     * 
     * @param note
     */
    public static void saveNote(Note note) {
    	note.setSynced(false);
    	note.setActive(1);
    	note.setType("person_note");
    	
    	if(note.getId() == 0) {
    		// The publication date is in whole seconds and is only set on creation. The new row id
    		// is not copied back to the note.
    		note.setPubDate(Calendar.getInstance().getTimeInMillis()/1000);
    		AppgradeDatabase.getInstance().createNote(note); 
    		
    	}
    	else {

    		AppgradeDatabase.getInstance().updateNote(note); 
    		
    	}
    	
    	RequestsManager.createOrUpdateNote(note);

    }


	/**
	 * NoteManager - Step 0:
	 * 
	 * Deletes a note locally; if it was already synced,
	 * send a delete call to REST API
	 * 
	 * @param note
	 */
	public static void deleteNote(Note note) {
		note.setSynced(false);
		note.setActive(0);
		// The photos and associations are cleared before the row is written, so a deleted note
		// keeps no links.
		note.setPhotoArrayList(new ArrayList<String>());
		note.setAssocHashMap(new HashMap<String, ArrayList<Long>>());
		
		if (note.getRalfId() == 0 ) {
			//we delete it right away, instead of updating to delete later
			AppgradeDatabase.getInstance().deleteNote(note);
		}
		else {
			AppgradeDatabase.getInstance().updateNote(note);  
			//Note to delete from db
			RequestsManager.deleteNote(note); 

		}  
	}

	public void syncNotes(){
		stepPost();
	}

	private void stepPost() {
		List<Note> noteList = retrieveNotesNotSynced();
		if (noteList.size() > 0) {
			createNoteList(noteList);
		} else {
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
		List<Note> noteList = retrieveDeletedNotesNotSynced();
		if (noteList.size() > 0) {
			deleteNoteList(noteList);
		} else {
			stepGet();
		}
	}

	@Override
	public void finishDelete() {
		stepGet();	
	}

	private void stepGet() {
		getNote();
	}
	
	public static NoteManager init(String eventSlug) {

		NoteManager noteManager = new NoteManager();
		noteManager.mEventSlug = eventSlug;
		
		return noteManager;
	}
    
    

	/**
	 * NoteManager - Step 1:
	 * 
	 * Sync process for notes
	 */

	/**
	 * NoteManager - Step 1.1:
	 * 
	 * Sync process for notes created or updated offline
	 */

	/**
	 * Retrieve all not synced noted from Database, and creates a note object between database and request.
	 * 
	 * retrieveNotesNotSynced
	 * 
	 * @return notes to be sent to the server
	 */
	public List<Note> retrieveNotesNotSynced() {

		// Unsynced active notes, plus synced notes that still have an unsynced attachment, so late
		// photos are sent again.
		String sqlSelect = "SELECT * FROM note WHERE sync = 0 " + 
				" AND active = 1" +
				" AND event_slug = '" + mEventSlug + "'";

		//With a active note in which is attached an image, but not synced
		String sqlJoinWithAttach = "SELECT note.* FROM note INNER JOIN attachment" + 
				" ON " + 
				" attachment.link = note._id AND attachment.mode = 'note' AND attachment.sync = 0" + 
				" AND attachment.event_slug = '" + mEventSlug + "'" +
				" WHERE note.sync = 1" + 
				" AND note.active = 1" + 
				" AND note.event_slug = '" + mEventSlug + "'";

		//Combine both queries
		String sql = sqlSelect + " UNION " + sqlJoinWithAttach;

		Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);

		//new list of notes
		List<Note> noteList = new ArrayList<>();

		//Pass database cursor to note object 
		while (cursor.moveToNext()) {
			Note note = new Note();
			note.setId( cursor.getLong( cursor.getColumnIndex("_id") ) ); 
			note.setRalfId( cursor.getLong( cursor.getColumnIndex("ralf_id") ) ); 
			note.setName( cursor.getString( cursor.getColumnIndex("name") ) ); 
			note.setInfo( cursor.getString( cursor.getColumnIndex("info") ) );		
			note.setActive( cursor.getInt( cursor.getColumnIndex("active") ) );
			note.setPubDate( cursor.getLong( cursor.getColumnIndex("pub_date") ) );

			//Association: Note -> Person
			Cursor noteAssocCursor = AppgradeDatabase.getInstance().retrieveNoteAssoc(note.getId());
			// Associations are grouped by mode; createNoteList later reads the "company" group
			// from them.
			while (noteAssocCursor.moveToNext() ) {
				note.addAssoc(noteAssocCursor.getString( noteAssocCursor.getColumnIndex("mode")),
						noteAssocCursor.getLong(noteAssocCursor.getColumnIndex("link"))  			
						);
			}
			noteAssocCursor.close();

			//Attachments: Note -> Note attachrment(s)
			Cursor attachCursor = AppgradeDatabase.getInstance().retrieveAttachByEntityId("note", note.getId());
			while(attachCursor.moveToNext()){
				String source = attachCursor.getString(attachCursor.getColumnIndex("source"));
				note.getPhotoArrayList().add(source);
			}
			attachCursor.close();

			noteList.add(note);

		}

		cursor.close();

		return noteList;

	}

	/**
	 *  Request: Create note list
	 *  
	 *  createNoteList
	 *  
	 */

	public void createNoteList(List<Note> noteList) {

			// If no request parameters are available, finishPost is never called and this pass
			// stops before deletes and the fetch.
			RequestParams requestParams = RequestsManager.getRequestParamsForUser("", mEventSlug);
			if (hasAuthorization(requestParams)) {

				List<CreateNote> CreateNotes = new ArrayList<CreateNote>();

				for(Note note : noteList) {
					CreateNote n = new CreateNote();
					// A zero ralf id is sent for notes the server has not stored yet.
					n.id = note.getRalfId();
					n.name = note.getName();
					n.info = note.getInfo();
					n.pub_date = note.getPubDate();
					n.company = note.getAssocHashMap().get("company");

					CreateNotes.add(n);

				}
				requestParams.request.createNote(requestParams.userId, CreateNotes, requestParams.source, new CreateNoteCallback(requestParams, noteList, this));
			}
	}

	/**
	 * NoteManager - Step 1.2:
	 * 
	 * Sync process for notes deleted offline
	 */

	/**
	 * Retrieve all notes deleted from local Database that are not synced
	 * 
	 * retrieveDeletedNotesNotSynced
	 */

	private List<Note> retrieveDeletedNotesNotSynced() {
		//Note not active and not synced
		String sqlWhereDelete = "SELECT * FROM note WHERE sync = 0 " + 
				" AND active = 0 " + 
				" AND event_slug = '" + mEventSlug + "'";

		//Execute query
		Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sqlWhereDelete, null);

		//new list of notes
		List<Note> deletedNoteList = new ArrayList<>();

		while (cursor.moveToNext()) {
			Note deletenote = new Note();
			deletenote.setId( cursor.getLong( cursor.getColumnIndex("_id") ) ); 
			deletenote.setRalfId( cursor.getLong( cursor.getColumnIndex("ralf_id") ) ); 
			deletenote.setName( cursor.getString( cursor.getColumnIndex("name") ) ); 
			deletenote.setInfo( cursor.getString( cursor.getColumnIndex("info") ) );		
			deletenote.setActive( cursor.getInt( cursor.getColumnIndex("active") ) );

			deletedNoteList.add(deletenote);
		}
		cursor.close();

		return deletedNoteList;

	}

	/**
	 *  Request: Delete note
	 *  
	 *  deleteNoteList
	 *  
	 */

	public void deleteNoteList(List<Note> noteDeleteRetrievedList) {

			RequestParams requestParams = RequestsManager.getRequestParamsForUser("", mEventSlug);
			if (hasAuthorization(requestParams)) {

				List <Long> noteListToDelete = new ArrayList<Long>();

				for(int i = 0; i < noteDeleteRetrievedList.size(); i++){
					// This tests the local id, not the ralf id, so a note with ralf id 0 can still
					// be sent for deletion.
					if(noteDeleteRetrievedList.get(i).getId() != 0)
						noteListToDelete.add(noteDeleteRetrievedList.get(i).getRalfId());
				}

				// An empty id list sends nothing, and the chain does not continue to the fetch.
				if(noteListToDelete.size() > 0) {
					requestParams.request.deleteNoteList(requestParams.userId, noteListToDelete, requestParams.source, new DeleteNoteCallback(requestParams, noteDeleteRetrievedList, this));
				}

			}
	}

	/**
	 * NoteManager - Step 1.3:
	 * 
	 * Sync process for notes from the server
	 */

	/**
	 * Request: Get note
	 * 
	 * getNote
	 */

	private void getNote() {
		RequestParams requestParams = RequestsManager.getRequestParamsForUser("note", mEventSlug);
		if (hasAuthorization(requestParams)) {

			requestParams.request.responseNote(requestParams.userId, requestParams.lastUpdate, requestParams.source, new NoteCallback(requestParams));

		}
	}

	private boolean hasAuthorization(RequestParams requestParams) {
		if (requestParams != null) {
			return true;
		}
		return false;
	}


}
