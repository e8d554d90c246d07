/*
 * Fetches a user's mails page by page and stores them through manageMails, then reports through
 * MAIL_BROADCAST instead of REQUEST_DONE.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

public class MailCallback extends GenericCallback<RawMail> {

    public static final String MAIL_BROADCAST = "mail_broadcast";

    public MailCallback(RequestParams params) {
        super(params);
    }

    @Override protected void getPage() {
        // Keyed by userId; type and language are not sent.
        mParams.request.responseMail(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp,
                this);
    }

    @Override protected void saveData(RequestJson<RawMail> requestJson) {
        InsertionContentManager.INSTANCE.manageMails(requestJson, mParams.eventSlug);
    }

    /**
     * Replaces the base method without calling super, so no REQUEST_DONE goes out for mails.
     * Finishing, giving up after a timeout, and other failures all land here, and each sends
     * success true.
     */
    @Override protected void sendFinishedStatus() {
        Intent intent = new Intent(MAIL_BROADCAST);
        intent.putExtra("success", true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
