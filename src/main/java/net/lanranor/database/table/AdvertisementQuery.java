/*
 * Writes each advertisement from a server response into the advertisement table for one event. The
 * constructor fills the table name, item list and event slug that the EntityUpdater base works
 * from. insert binds the id, slug, mode, link, type and first image link to one reused statement,
 * then asks the shared image loader to fetch that image.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

public class AdvertisementQuery extends EntityUpdater<RawAdvertisement> {
    /**
     * Compiled once per query object and reused for every row; INSERT OR REPLACE overwrites a row
     * whose key clashes instead of failing.
     */
    private SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO advertisement(_id,event_slug,mode,link,type,photo) VALUES (?,?,?,?,?,?)");

    public AdvertisementQuery(RequestJson<RawAdvertisement> jsonWrapper, String eventSlug) {
        this.mTableName = "advertisement";
        this.mData = jsonWrapper.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawAdvertisement rawAdvertisement) {
        // Stays empty unless the attachment has at least one image, so column 6 is never bound to
        // null.
        String imageLink = "";
        if (rawAdvertisement.getAttachment() != null && rawAdvertisement.getAttachment().getImage() != null
                && !rawAdvertisement.getAttachment().getImage().isEmpty()) {
            // Only the first image is kept; an empty image list leaves the link empty.
            imageLink = rawAdvertisement.getAttachment().getImage().get(0);
        }
        // Clears the values left by the previous advertisement before the new ones are bound.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, rawAdvertisement.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        // Android's bindString does not accept null, so missing text fields are stored as empty
        // strings.
        sqLiteStatement.bindString(3, (rawAdvertisement.getMode() != null) ? rawAdvertisement.getMode() : "");
        sqLiteStatement.bindString(4, (rawAdvertisement.getLink() != null) ? rawAdvertisement.getLink() : "");
        sqLiteStatement.bindString(5, (rawAdvertisement.getType() != null) ? rawAdvertisement.getType() : "");
        sqLiteStatement.bindString(6, imageLink);
        sqLiteStatement.execute();

        // The link is URI-decoded before it is passed to the loader, while the stored column keeps
        // it as received.
        ImageLoader.getInstance().loadImage(Uri.decode(imageLink), new SimpleImageLoadingListener() {
            //        Loads the image in advance so that it is already cached when displayed
        });
    }
}
