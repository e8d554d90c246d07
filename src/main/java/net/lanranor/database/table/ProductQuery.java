/*
 * Copies the product records of one event from a parsed request into SQLite. For each product,
 * insert first rebuilds its category and attachment links and then writes one row with an
 * insert-or-replace keyed by id and event slug. That row also holds a normalized search text and
 * the place name taken from meta.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class ProductQuery extends EntityUpdater<RawProduct> {

	/**
	 * 16 placeholders in column order; the ongoing, place, company and person columns each hold a
	 * single id instead of a link table.
	 */
	private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO product(_id,event_slug,ext_id,type,name,info,cod,brand,sort,premium,ongoing,place,company,person,search_ascii,product_place_name)"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	
	public ProductQuery(RequestJson<RawProduct> json,String event_slug) {
		this.mTableName = "product";
		this.mData = json.content;
		this.mEventSlug = event_slug;
	}

	/**
	 * Unlike the other query classes, this override is public.
	 */
	@Override
	public void insert(RawProduct product) {

		insertOrUpdateRelations(product);
		insertOrUpdateProduct(product);

	}

	private void insertOrUpdateProduct(RawProduct product) {
		
		String placeName = "";
		//Place
		if (product.getMeta() != null && product.getMeta().get("place_name") != null) {
			placeName = product.getMeta().get("place_name");
		}
		
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, product.getId());
		sqLiteStatement.bindString(2, mEventSlug);
		sqLiteStatement.bindString(3, (product.getExtId() != null) ? product.getExtId() : "");
		sqLiteStatement.bindString(4, (product.getType() != null) ? product.getType() : "");
		sqLiteStatement.bindString(5, (product.getName() != null) ? product.getName() : "");
		sqLiteStatement.bindString(6, (product.getInfo() != null) ? product.getInfo() : "");
		sqLiteStatement.bindString(7, (product.getCod() != null) ? product.getCod() : "");
		sqLiteStatement.bindString(8, (product.getBrand() != null) ? product.getBrand() : "");
		sqLiteStatement.bindLong(9, product.getSort());
		sqLiteStatement.bindLong(10, product.getPremium());
		sqLiteStatement.bindLong(11, product.getOngoing());
		sqLiteStatement.bindLong(12, product.getPlace());
		sqLiteStatement.bindLong(13, product.getCompany());
		sqLiteStatement.bindLong(14, product.getPerson());
		sqLiteStatement.bindString(15, getSearchString(product));
		sqLiteStatement.bindString(16, placeName);
		sqLiteStatement.execute();
	}

	/**
	 * Joins the name and info with a space and normalizes the result; for name "Pen" and info
	 * "Blue", the text is "Pen Blue" before normalizing.
	 */
	private String getSearchString(RawProduct product) {
		
		String searchKey = "";
		
		if(!TextUtils.isEmpty(product.getName())) {
			searchKey  = product.getName();
		}
		
		if(!TextUtils.isEmpty(product.getInfo())) {
			searchKey += " " +product.getInfo();
		}
		
		return StringNormalizer.normalize(searchKey);
	}

	/**
	 * Category links are handled before attachment links.
	 */
	private void insertOrUpdateRelations(RawProduct product) {
		manageCategoryRelations(product);
		manageAttachmentRelations(product);
	}
}
