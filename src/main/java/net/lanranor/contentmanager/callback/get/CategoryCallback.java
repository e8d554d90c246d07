/*
 * Fetches categories one page at a time for GenericCallback, which drives the paging, and stores
 * each page through manageCategory for the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

public class CategoryCallback extends GenericCallback<RawCategory> {

    public CategoryCallback(RequestParams params) {
        super(params);
    }

    @Override protected void getPage() {
        // lastUpdate is the since-value sent with the request; the newer value from responses goes
        // to responseLastUpdate instead.
        mParams.request
                .responseCategory(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                        mParams.rpp, this);
    }

    @Override protected void saveData(RequestJson<RawCategory> requestJson) {
        InsertionContentManager.INSTANCE.manageCategory(requestJson, mParams.eventSlug);
    }
}
