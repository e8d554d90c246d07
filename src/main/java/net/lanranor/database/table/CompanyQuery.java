/*
 * Syncs server companies into the company table for one event. For each company, insert first
 * rebuilds its category links through the EntityUpdater base and then writes the company row. The
 * row holds derived columns: the product count, a normalized search string built from the name,
 * the place name taken from meta, and one photo URL. Name and search text are both built from the
 * raw name, but only the name column is upper-cased.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.Locale;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class CompanyQuery extends EntityUpdater<RawCompany> {
    /**
     * Compiled once per query object; the fifteen placeholders line up with the fifteen bind calls
     * in insertOrUpdateEntity.
     */
    private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO company(_id,event_slug," +
            "type,ext_id,name,info,address,phone,email,site,premium,product_count,search_ascii,company_place_name,photo) VALUES (?,?,?,?,?,?,?,?,?" +
            ",?,?,?,?,?,?)");

    public CompanyQuery(RequestJson<RawCompany> jsonWrapper, String eventSlug) {
        this.mTableName = "company";
        this.mData = jsonWrapper.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawCompany rawCompany) {
        // Category relations are rewritten before the row, so a failure in the relation step stops
        // the company row from being written.
        insertOrUpdateRelations(rawCompany);
        insertOrUpdateEntity(rawCompany);
    }

    private void insertOrUpdateEntity(RawCompany rawCompany) {
        //        Only the number of products is stored, in product_count
        int productListSize = rawCompany.getProduct() != null ? rawCompany.getProduct().size() : 0;

        String search_ascii = getSearchString(rawCompany);

        String placeName = "";
        // The key is looked up in the meta map on each call; a missing key or a missing map leaves
        // the place name empty.
        if (rawCompany.getMeta() != null && rawCompany.getMeta().get("place_name") != null) {
            placeName = rawCompany.getMeta().get("place_name");
        }

        String photoUrl = "";
        // Thumbnail wins over image; only the first entry of the chosen list is used, and an empty
        // list is skipped.
        if (rawCompany.getAttachment() != null) {
            if (rawCompany.getAttachment().getThumbnail() != null && !rawCompany.getAttachment().getThumbnail().isEmpty()) {
                photoUrl = rawCompany.getAttachment().getThumbnail().get(0);
            } else if (rawCompany.getAttachment().getImage() != null && !rawCompany.getAttachment().getImage().isEmpty()) {
                photoUrl = rawCompany.getAttachment().getImage().get(0);
            }
        }


        // No clearBindings here, but all fifteen parameters are bound again on every call, so
        // nothing stale is left.
        sqLiteStatement.bindLong(1, rawCompany.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, rawCompany.getType() != null ? rawCompany.getType() : "");
        sqLiteStatement.bindString(4, rawCompany.getExtId() != null ? rawCompany.getExtId() : "");
        // Upper-cased with the device's default locale, so the stored name depends on the device
        // locale, for example "Acme" becomes "ACME".
        sqLiteStatement.bindString(5, rawCompany.getName() != null ? rawCompany.getName().toUpperCase(Locale.getDefault()) : "");
        sqLiteStatement.bindString(6, rawCompany.getInfo() != null ? rawCompany.getInfo() : "");
        sqLiteStatement.bindString(7, rawCompany.getAddress() != null ? rawCompany.getAddress() : "");
        sqLiteStatement.bindString(8, rawCompany.getPhone() != null ? rawCompany.getPhone() : "");
        sqLiteStatement.bindString(9, rawCompany.getEmail() != null ? rawCompany.getEmail() : "");
        sqLiteStatement.bindString(10, rawCompany.getSite() != null ? rawCompany.getSite() : "");
        sqLiteStatement.bindString(11, rawCompany.getPremium() != null ? rawCompany.getPremium() : "");
        // For example, a product list of three items stores 3, and a null list stores 0.
        sqLiteStatement.bindLong(12, productListSize);
        sqLiteStatement.bindString(13, search_ascii);
        sqLiteStatement.bindString(14, placeName);
        sqLiteStatement.bindString(15, photoUrl);
        sqLiteStatement.execute();
    }

    private String getSearchString(RawCompany rawCompany) {
        // A null or empty name is replaced by an empty string before normalizing, so normalize
        // always receives a non-null value.
        String ascii = !TextUtils.isEmpty(rawCompany.getName()) ? rawCompany.getName() : "";

        return StringNormalizer.normalize(ascii);
    }

    /**
     * Only category relations are rebuilt here; attachment relations are not touched for
     * companies.
     */
    private void insertOrUpdateRelations(RawCompany rawCompany) {
        manageCategoryRelations(rawCompany);
    }
}
