/*
 * Fetches companies page by page and hands each page to manageCompany; GenericCallback decides
 * when to ask for the next page and when to finish.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;

public class CompanyCallback extends GenericCallback<RawCompany> {

    public CompanyCallback(RequestParams params) {
        super(params);
    }

    @Override protected void getPage() {
        // Reads mParams.page on each call, so a retry resends the current page and getNextPage
        // requests the following one.
        mParams.request
                .responseCompany(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page,
                        mParams.rpp, this);
    }

    @Override protected void saveData(RequestJson<RawCompany> requestJson) {
        InsertionContentManager.INSTANCE.manageCompany(requestJson, mParams.eventSlug);
    }
}
