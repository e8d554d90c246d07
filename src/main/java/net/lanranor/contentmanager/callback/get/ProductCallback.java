/*
 * Retrieves products page by page and stores each page through InsertionContentManager under the
 * request's event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;

public class ProductCallback extends GenericCallback<RawProduct> {
	public ProductCallback(RequestParams params) {
		super(params);
	}

	/**
	 * Uses the current page and rpp from mParams; the request calls this object back with the
	 * result.
	 */
	@Override
	protected void getPage() {
		mParams.request.responseProduct(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawProduct> rawProducts) {
		InsertionContentManager.INSTANCE.manageProducts(rawProducts,
				mParams.eventSlug);
	}

}
