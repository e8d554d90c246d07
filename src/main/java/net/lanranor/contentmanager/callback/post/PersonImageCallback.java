/*
 * After a profile photo upload, stores the returned thumbnail reference as the photo of the
 * current user's person row and broadcasts the outcome. Which rows are updated depends on a
 * per-event flag. With unified login enabled and a non-empty apid, every person row sharing that
 * apid is updated, whatever its event. Otherwise only the participant's row for the request's
 * event is updated.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonImageCallback implements Callback<UploadImage> {
    /**
     * Receivers listen for this action and read the boolean under BROADCAST_SUCCESS.
     */
    public final static String PROFILE_IMAGE_BROADCAST = "profile_image_broadcast";
    public final static String BROADCAST_SUCCESS = "success";
    private RequestParams mParams;

    public PersonImageCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(UploadImage uploadImage, Response response) {
        ContentValues personValues = new ContentValues();
        // Only the thumbnail reference, not the full image, is written as the photo.
        personValues.put("photo", uploadImage.thumbnail);

        // The flag and the user's data are looked up with the application's event slug, a separate
        // source from mParams.eventSlug, which the fallback branch uses.
        String eventSlug = AppgradeApplication.getAppEventSlug();
        Person myData = Person.retrieveMyData(eventSlug);
        boolean event_unified_login_enable = ResourceManager.getFlag("event_unified_login_enable", eventSlug);

        // Example: flag on with apid "x" updates by apid = "x" alone; flag off, or an empty apid,
        // falls back to matching _id and event_slug.
        if(event_unified_login_enable && !myData.getApid().isEmpty()) {
            AppgradeDatabase.mSqliteDatabase.update("person", personValues,
                    "apid = ?",
                    new String[]{String.valueOf(myData.getApid())});
        } else {
            AppgradeDatabase.mSqliteDatabase.update("person", personValues,
                    "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(User.getParticipantId(mParams.eventSlug)), mParams.eventSlug});
        }
        // Success is broadcast whatever number of rows the update touched, including none.
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(PROFILE_IMAGE_BROADCAST);
        intent.putExtra(BROADCAST_SUCCESS, success);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppgradeApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }
}
