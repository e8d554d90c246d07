/*
 * Fetches places in pages using the type, language, source and last-update values in
 * RequestParams, and saves every page received for the event.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

public class PlaceCallback extends GenericCallback<RawPlace> {

    public PlaceCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responsePlace(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    /**
     * eventSlug ties the stored places to the event the request was made for.
     */
    @Override
    protected void saveData(RequestJson<RawPlace> rawPlaces) {
        InsertionContentManager.INSTANCE.managePlaces(rawPlaces,
                mParams.eventSlug);
    }
}
