/*
 * Fetches subevents page by page for a type and language and stores every page received under the
 * event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;

public class SubeventCallback extends GenericCallback<RawSubevent> {
    public SubeventCallback(RequestParams params) {
        super(params);
    }

    /**
     * Sends the page and rpp from mParams with this as the callback, so the reply returns here.
     */
    @Override
    protected void getPage() {
        mParams.request.responseSubevent(mParams.type,
                mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawSubevent> rawSubevents) {
        InsertionContentManager.INSTANCE.manageSubevent(rawSubevents,
                mParams.eventSlug);
    }
}
