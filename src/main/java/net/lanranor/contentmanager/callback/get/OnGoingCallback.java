/*
 * Fetches ongoing items page by page, filtered by type and language, and stores each page for the
 * request's event.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;

public class OnGoingCallback extends GenericCallback<RawOnGoing> {

    public OnGoingCallback(RequestParams params) {
        super(params);
    }

    /**
     * Passes this as the callback, so each requested page comes back to the same object with the
     * same RequestParams.
     */
    @Override
    protected void getPage() {
        mParams.request.responseOnGoing(mParams.type,
                mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawOnGoing> rawOngoings) {
        InsertionContentManager.INSTANCE.manageOnGoings(rawOngoings, mParams.eventSlug);
    }

}
