/*
 * After a lead image upload succeeds, records the server's image reference on the local attachment
 * row of that lead. It also seeds the image loader's disk and memory caches with the bitmap
 * already in hand, so the image can be shown under its new key without a download. The lead is
 * found by ralf_id and event slug to get its local _id, which attachment rows use as their link.
 * Failure leaves the database and the caches unchanged.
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

public class LeadImageCallback implements Callback<UploadImage> {
    private RequestParams mParams;
    private long mLeadRalfId;
    private Bitmap mBitmap;

    public LeadImageCallback(RequestParams params, long leadRalfId, Bitmap bitmap) {
        mLeadRalfId = leadRalfId;
        mBitmap = bitmap;
        mParams = params;
    }

    @Override
    public void success(UploadImage uploadImage, Response response) {
        // Maps the server-side lead id to the local row; if no row matches, nothing is updated or
        // cached.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM lead WHERE ralf_id = ? AND event_slug = ?", new String[]{String.valueOf(mLeadRalfId), mParams.eventSlug});
        if (cursor.moveToNext()) {
            // Local primary key of the lead, which attachment rows hold in their link column.
            long leadId = cursor.getLong(cursor.getColumnIndex("_id"));
            ContentValues attachment = new ContentValues();
            attachment.put("source", uploadImage.image);
            // Both columns are written in a single update, so the new source and the sync flag
            // change together.
            attachment.put("sync", 1);
            // Update attachment
            AppgradeDatabase.mSqliteDatabase.update("attachment", attachment, "mode =? AND link =? AND event_slug = ?", new String[]{"lead", String.valueOf(leadId), mParams.eventSlug});

            try {
                // The cache key is the returned image reference; if the disk save throws, the
                // exception is only printed and the memory-cache put is skipped.
                ImageLoader.getInstance().getDiskCache().save(uploadImage.image, mBitmap);
                ImageLoader.getInstance().getMemoryCache().put(uploadImage.image, mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Closed whether or not a row matched.
        cursor.close();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
