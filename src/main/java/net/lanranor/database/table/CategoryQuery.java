/*
 * Syncs server categories into the category table for one event. It extends UpdateDatabaseManager
 * directly, so it does none of the EntityUpdater attachment or category-relation handling. insert
 * writes one row with a reused INSERT OR REPLACE statement. delete removes the category's relation
 * rows first and then the category row itself.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

public class CategoryQuery extends UpdateDatabaseManager<RawCategory> {
    private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO category(_id,event_slug,ext_id,name,parent,info,color,login_option) VALUES (?,?,?,?,?,?,?,?)");

    public CategoryQuery(RequestJson<RawCategory> jsonWrapper, String eventSlug) {
        this.mTableName = "category";
        this.mData = jsonWrapper.content;
        this.mEventSlug = eventSlug;
    }

    /**
     * Text fields fall back to empty strings because bindString rejects null; parent and
     * login_option are numbers and are bound as given.
     */
    @Override
    public void insert(RawCategory rawCategory) {
        // Clears the bindings left by the previous category.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, rawCategory.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, rawCategory.getExtId() != null ? rawCategory.getExtId() : "");
        sqLiteStatement.bindString(4, rawCategory.getName() != null ? rawCategory.getName() : "");
        sqLiteStatement.bindLong(5, rawCategory.getParent());
        sqLiteStatement.bindString(6, rawCategory.getInfo() != null ? rawCategory.getInfo() : "");
        sqLiteStatement.bindString(7, rawCategory.getColor() != null ? rawCategory.getColor() : "");
        sqLiteStatement.bindLong(8, rawCategory.getLoginOption());
        sqLiteStatement.execute();
    }

    @Override
    public void delete(RawCategory rawCategory) {
        // Removes the links that tie entities to this category, so no relation is left pointing at
        // a category row that is about to go.
        AppgradeDatabase.mSqliteDatabase
                .execSQL("DELETE FROM categoryRelation WHERE category_id = ? AND event_slug = ?",
                        new Object[]{String.valueOf(rawCategory.getId()), mEventSlug});
        AppgradeDatabase.mSqliteDatabase
                .execSQL("DELETE FROM category WHERE _id = ? AND event_slug = ?",
                        new Object[]{String.valueOf(rawCategory.getId()), mEventSlug});
    }
}
