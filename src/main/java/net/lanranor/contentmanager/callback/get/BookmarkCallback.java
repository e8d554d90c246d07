/*
 * Stores bookmark responses through manageBookmark. After the shared REQUEST_DONE broadcast it
 * also sends BOOKMARK_UPDATE_FINISHED.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

public class BookmarkCallback extends GenericCallback<RawBookmark> {

    public static final String BOOKMARK_UPDATE_FINISHED = "bookmark_updated_finished";

    public BookmarkCallback(RequestParams params) {
        super(params);
    }

    /**
     * Sends nothing, so the next-page step and the timeout retry in GenericCallback issue no
     * further bookmark request.
     */
    @Override protected void getPage() {
    }

    @Override protected void saveData(RequestJson<RawBookmark> requestJson) {
        InsertionContentManager.INSTANCE.manageBookmark(requestJson, mParams.eventSlug);
    }

    @Override void sendFinishedStatus() {
        // super runs first, so REQUEST_DONE is broadcast before BOOKMARK_UPDATE_FINISHED.
        super.sendFinishedStatus();
        Intent intent = new Intent(BOOKMARK_UPDATE_FINISHED);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
