/*
 * Downloads advertisements page by page for GenericCallback and stores each page through
 * manageAdvertisements under the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

public class AdvertisementCallback extends GenericCallback<RawAdvertisement> {

    public AdvertisementCallback(RequestParams params) {
        super(params);
    }

    @Override protected void getPage() {
        // Passes this as the callback, so each response returns to GenericCallback.success; page
        // is whatever getNextPage last set.
        mParams.request
                .responseAdvertisement(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                        mParams.rpp, this);
    }

    @Override protected void saveData(RequestJson<RawAdvertisement> requestJson) {
        InsertionContentManager.INSTANCE.manageAdvertisements(requestJson, mParams.eventSlug);
    }
}
