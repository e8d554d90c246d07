/*
 * Fetches the user's leads page by page, keyed by userId rather than by type and language, and
 * stores each page with manageLead.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;

public class LeadCallback extends GenericCallback<RawLead> {

    public LeadCallback(RequestParams params) {
        super(params);
    }

    @Override protected void getPage() {
        // mParams.type is not sent here; it only matters to saveLastUpdate in the base class.
        mParams.request
                .responseLead(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp,
                        this);
    }

    @Override protected void saveData(RequestJson<RawLead> requestJson) {
        InsertionContentManager.INSTANCE.manageLead(requestJson, mParams.eventSlug);
    }
}
