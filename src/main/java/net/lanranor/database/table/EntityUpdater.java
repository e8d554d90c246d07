/*
 * Shared base for entity sync queries: it keeps an entity's attachment and category link rows in
 * step with the entity's own row. Both kinds of link rows point back to the entity through mode,
 * which holds the table name, and link, which holds the entity id, always within one event slug.
 * Each relation update deletes every existing link for the entity and then inserts the current
 * list, so the stored set matches the latest data. delete clears both kinds of links before
 * removing the entity row.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntity;

public abstract class EntityUpdater<T extends RawEntity> extends UpdateDatabaseManager<T> {
    /**
     * Four statements are compiled in the constructor and reused across all rows handled by this
     * object.
     */
    private SQLiteStatement sqLiteInsertAttachmentStatement;
    private SQLiteStatement sqLiteDeleteAttachmentStatement;
    private SQLiteStatement sqLiteInsertCategoryStatement;
    private SQLiteStatement sqLiteDeleteCategoryStatement;

    /**
     * Runs before the subclass constructor sets mTableName, which is why the statements use
     * placeholders and the table name is bound at execute time.
     */
    public EntityUpdater() {
        sqLiteInsertAttachmentStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "INSERT INTO attachment(type,source,mode,link,event_slug) VALUES (?,?,?,?,?)");
        sqLiteDeleteAttachmentStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "DELETE FROM attachment WHERE mode = ? AND link = ? AND event_slug = ?");
        sqLiteInsertCategoryStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "INSERT INTO categoryRelation(category_id,link,mode,event_slug) VALUES (?,?,?,?)");
        sqLiteDeleteCategoryStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "DELETE FROM categoryRelation WHERE mode = ? AND link = ? AND event_slug = ?");
    }

    @Override
    protected void delete(T data) {
        long id = data.getId();
        deleteAllImages(id);
        deleteAllCategories(id);
        // The table name is joined into the SQL text because a table cannot be a bound parameter;
        // only the id and slug are bound.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM " + mTableName + " WHERE _id = ? AND event_slug = ?",
                new Object[]{String.valueOf(id), mEventSlug});
    }

    /**
     * For example, company 7 with categories [3, 5] first loses all its old links, then gets the
     * rows (3, 7, company, slug) and (5, 7, company, slug). A null list leaves it with no links.
     */
    protected void manageCategoryRelations(T data) {
        deleteAllCategories(data.getId());
        if (data.getCategory() != null) {
            insertAllCategories(data);
        }
    }

    private void deleteAllCategories(long entityId) {
        sqLiteDeleteCategoryStatement.clearBindings();
        // Mode holds the owning table's name and link holds the entity id, the same columns that
        // insertAllCategories fills.
        sqLiteDeleteCategoryStatement.bindString(1, mTableName);
        sqLiteDeleteCategoryStatement.bindLong(2, entityId);
        sqLiteDeleteCategoryStatement.bindString(3, mEventSlug);
        sqLiteDeleteCategoryStatement.execute();
    }

    private void insertAllCategories(T data) {
        List<Long> categories = data.getCategory();
        long categoryIdItr;
        int categoryListSize = categories.size();
        // Each category id produces one relation row; an empty list inserts nothing.
        for (int i = 0; i < categoryListSize; i++) {
            categoryIdItr = categories.get(i);
            sqLiteInsertCategoryStatement.clearBindings();
            sqLiteInsertCategoryStatement.bindLong(1, categoryIdItr);
            sqLiteInsertCategoryStatement.bindLong(2, data.getId());
            sqLiteInsertCategoryStatement.bindString(3, mTableName);
            sqLiteInsertCategoryStatement.bindString(4, mEventSlug);
            sqLiteInsertCategoryStatement.execute();
        }
    }

    /**
     * Public, unlike manageCategoryRelations; it follows the same pattern of deleting every link
     * and then re-inserting. A null attachment leaves the entity with no image rows.
     */
    public void manageAttachmentRelations(T data) {
        deleteAllImages(data.getId());
        if (data.getAttachment() != null) {
            insertAllImages(data);
        }
    }

    private void deleteAllImages(long entityId) {
        sqLiteDeleteAttachmentStatement.clearBindings();
        sqLiteDeleteAttachmentStatement.bindString(1, mTableName);
        sqLiteDeleteAttachmentStatement.bindLong(2, entityId);
        sqLiteDeleteAttachmentStatement.bindString(3, mEventSlug);
        sqLiteDeleteAttachmentStatement.execute();
    }

    private void insertAllImages(T data) {
        // Thumbnails are stored with type "thumbnail" and images with type "image", so both lists
        // can share one table and still be told apart.
        if (data.getAttachment().getThumbnail() != null) {
            List<String> thumbnailList = data.getAttachment().getThumbnail();
            String imageItr = "";
            int imageListSize = thumbnailList.size();
            for (int i = 0; i < imageListSize; i++) {
                imageItr = thumbnailList.get(i);
                sqLiteInsertAttachmentStatement.clearBindings();
                sqLiteInsertAttachmentStatement.bindString(1, "thumbnail");
                // A null entry in the list is stored as an empty source, because bindString
                // rejects null.
                sqLiteInsertAttachmentStatement.bindString(2, imageItr != null ? imageItr : "");
                sqLiteInsertAttachmentStatement.bindString(3, mTableName);
                sqLiteInsertAttachmentStatement.bindLong(4, data.getId());
                sqLiteInsertAttachmentStatement.bindString(5, mEventSlug);
                sqLiteInsertAttachmentStatement.execute();
            }
        }
        // Checked separately from thumbnails, so an entity can have either list, both lists, or
        // neither.
        if (data.getAttachment().getImage() != null) {
            List<String> imageList = data.getAttachment().getImage();
            String imageItr = "";
            int imageListSize = imageList.size();
            for (int i = 0; i < imageListSize; i++) {
                imageItr = imageList.get(i);
                sqLiteInsertAttachmentStatement.clearBindings();
                sqLiteInsertAttachmentStatement.bindString(1, "image");
                sqLiteInsertAttachmentStatement.bindString(2, imageItr != null ? imageItr : "");
                sqLiteInsertAttachmentStatement.bindString(3, mTableName);
                sqLiteInsertAttachmentStatement.bindLong(4, data.getId());
                sqLiteInsertAttachmentStatement.bindString(5, mEventSlug);
                sqLiteInsertAttachmentStatement.execute();
            }
        }
    }
}
