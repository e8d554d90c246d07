/*
 * Downloads entries page by page and stores them through manageEntries. When the download finishes
 * it broadcasts update_entry instead of the base update action, followed by REQUEST_DONE.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

public class EntryCallback extends GenericCallback<RawEntry> {

    public EntryCallback(RequestParams params) {
        super(params);
    }

    @Override protected void getPage() {
        // Passes this, so each reply comes back to GenericCallback.success.
        mParams.request
                .responseEntry(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                        mParams.rpp, this);
    }

    @Override protected void saveData(RequestJson<RawEntry> requestJson) {
        InsertionContentManager.INSTANCE.manageEntries(requestJson, mParams.eventSlug);
    }

    /**
     * Reached through finishRequest after the timestamp is saved, so failures other than 404 send
     * only REQUEST_DONE.
     */
    @Override void sendMessage() {
        Intent intent = new Intent("update_entry");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
        sendFinishedStatus();
    }
}
