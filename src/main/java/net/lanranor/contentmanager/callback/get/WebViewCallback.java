/*
 * Downloads web view entries in pages, filtered by type and language, and saves each page for the
 * request's event via InsertionContentManager.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;

public class WebViewCallback extends GenericCallback<RawWebView> {
    public WebViewCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        mParams.request.responseWebView(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    /**
     * Passing eventSlug keeps the stored entries grouped under the event the request belongs to.
     */
    @Override
    protected void saveData(RequestJson<RawWebView> rawWebViews) {
        InsertionContentManager.INSTANCE.manageWebView(rawWebViews,
                mParams.eventSlug);
    }
}
