/*
 * Upload request pairing size settings for the full image and its thumbnail.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class UploadImageBody {

    public Image image;
    public Image thumbnail;

}
