/*
 * Applies the server's reply to a batch upload of notes, pairing returned ids with notes by index.
 * Notes with a non-zero local id get the server id and synced flag written to the local note
 * table, and each of their photos is uploaded. Notes with local id 0 only receive the server id
 * and are passed to RequestsManager.deleteNote. Any SyncManagerCallback is told when the batch
 * succeeds.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateNoteCallback implements Callback<List<Long>> {
	private List<Note> mNote;
	private RequestParams mParams;
	private SyncManagerCallback mSyncManagerCallback;

	public CreateNoteCallback(RequestParams params, List<Note> note){
		mNote = note;
		mParams = params;
	}

	public CreateNoteCallback(RequestParams params, List<Note> note,
                              SyncManagerCallback syncManagerCallback) {
		mNote = note;
		mParams = params;
		mSyncManagerCallback = syncManagerCallback;
	}

	@Override
	public void success(List<Long> ralf_ids, final Response response) {
		for (int i = 0; i < mNote.size(); i++) {
			// Branches on the local id, not on the active flag; active is still written to the row
			// below.
			if(mNote.get(i).getId() != 0){
				mNote.get(i).setRalfId(ralf_ids.get(i));
				mNote.get(i).setSynced(true);
				ContentValues noteValue = new ContentValues();
				noteValue.put("ralf_id", mNote.get(i).getRalfId());
				noteValue.put("sync", mNote.get(i).isSynced());
				noteValue.put("active", mNote.get(i).getActive());

				AppgradeDatabase.mSqliteDatabase.update("note", noteValue, "_id = ? AND event_slug = ?",
						new String[]{String.valueOf(mNote.get(i).getId()), mParams.eventSlug});

				if (!mNote.get(i).getPhotoArrayList().isEmpty()) {
					for (String url : mNote.get(i).getPhotoArrayList()) {
						// loadImageSync blocks until each image is loaded, so the photos load one
						// after another on the calling thread, and each is uploaded under the
						// note's server id.
						RequestsManager.uploadImage(ImageLoader.getInstance().loadImageSync(url), "note", ralf_ids.get(i), mParams.eventSlug);
					}
				}
			}else{
				mNote.get(i).setRalfId(ralf_ids.get(i));
				RequestsManager.deleteNote(mNote.get(i));
			}
		}
		if (mSyncManagerCallback != null) {
			mSyncManagerCallback.finishPost();
		}
	}

	/**
	 * Empty, so the notes stay unsynced and finishPost is never called on failure.
	 */
	@Override
	public void failure(RetrofitError error) {

	}


}
