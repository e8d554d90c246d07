/*
 * Fetches hyperlinks page by page for GenericCallback and stores each page through
 * manageHyperlinks under the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

public class HyperlinkCallback extends GenericCallback<RawHyperlink> {

    public HyperlinkCallback(RequestParams params) {
        super(params);
    }

    @Override protected void getPage() {
        // Passes this as the callback, so each reply re-enters GenericCallback.success with the
        // page number set there.
        mParams.request
                .responseHyperlink(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                        mParams.rpp, this);
    }

    @Override protected void saveData(RequestJson<RawHyperlink> requestJson) {
        InsertionContentManager.INSTANCE.manageHyperlinks(requestJson, mParams.eventSlug);
    }
}
