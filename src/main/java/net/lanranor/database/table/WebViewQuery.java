/*
 * Writes webview entries from a request payload into the webview table. It uses one compiled
 * INSERT OR REPLACE statement, rebound for each item, and builds a search_ascii column from name
 * and info.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

public class WebViewQuery extends EntityUpdater<RawWebView> {

    private SQLiteStatement sqLiteStatement;

    public WebViewQuery(RequestJson<RawWebView> rawWebViewRequestJson, String eventSlug) {

        this.sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO webview("
                + "_id,event_slug,name,info,icon,type,sort,mode,search_ascii"
                + ") VALUES (?,?,?,?,?,?,?,?,?)");

        mTableName = "webview";

        mData = rawWebViewRequestJson.content;
        mEventSlug = eventSlug;

    }

    @Override
    protected void insert(RawWebView object) {
        // Clears the previous item's values. Null text fields are bound as empty strings because
        // bindString rejects null.
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindLong(1, object.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, object.getName() != null ? object.getName() : "");
        sqLiteStatement.bindString(4, object.getInfo() != null ? object.getInfo() : "");
        sqLiteStatement.bindString(5, object.getIcon() != null ? object.getIcon() : "");
        sqLiteStatement.bindString(6, object.getType() != null ? object.getType() : "");
        sqLiteStatement.bindLong(7, object.getSort());
        sqLiteStatement.bindString(8, object.getMode() != null ? object.getMode() : "");
        sqLiteStatement.bindString(9, getSearchString(object));

        sqLiteStatement.execute();

    }

    /**
     * Joins name and info with a space before normalizing. Name "Map" and info "Hall B" give "Map
     * Hall B", while an empty name with the same info gives " Hall B" with a leading space.
     */
    private String getSearchString(RawWebView webView) {
        String searchString = "";

        if (!TextUtils.isEmpty(webView.getName())) {
            searchString = webView.getName();
        }

        if (!TextUtils.isEmpty(webView.getInfo())) {
            searchString += " " + webView.getInfo();
        }

        return StringNormalizer.normalize(searchString);
    }

}
