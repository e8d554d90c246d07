/*
 * Mirrors the lead image flow for notes. After a note image upload succeeds, it finds the local
 * note by ralf_id and event slug and writes the returned image reference and a sync flag of 1 onto
 * attachment rows with mode "note" linked to that note's _id. It then caches the uploaded bitmap
 * under that reference so it can be displayed without fetching it again. A failure changes no
 * local state and sends no broadcast.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NoteImageCallback implements Callback<UploadImage> {
    private RequestParams mParams;
    private long mNoteRalfId;
    private Bitmap mBitmap;

    public NoteImageCallback(RequestParams params, long noteRalfId, Bitmap bitmap) {
        mNoteRalfId = noteRalfId;
        mBitmap = bitmap;
        mParams = params;
    }

    @Override
    public void success(UploadImage uploadImage, Response response) {
        // The server-side note id and the request's event slug together select the local note; no
        // match means no update.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM note WHERE ralf_id = ? AND event_slug = ?", new String[]{String.valueOf(mNoteRalfId), mParams.eventSlug});
        if (cursor.moveToNext()) {
            // The attachment table links to this local _id, not to the ralf_id.
            long noteId = cursor.getLong(cursor.getColumnIndex("_id"));
            ContentValues attachment = new ContentValues();
            attachment.put("source", uploadImage.image);
            // source and sync are updated in one statement so they stay consistent.
            attachment.put("sync", 1);
            // Update attachment
            AppgradeDatabase.mSqliteDatabase.update("attachment", attachment, "mode =? AND link =? AND event_slug = ?", new String[]{"note", String.valueOf(noteId), mParams.eventSlug});

            try {
                // The bitmap is stored under the server reference as its key; an IOException from
                // the disk cache is printed and skips the memory-cache put.
                ImageLoader.getInstance().getDiskCache().save(uploadImage.image, mBitmap);
                ImageLoader.getInstance().getMemoryCache().put(uploadImage.image, mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs on both the matched and unmatched paths.
        cursor.close();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
