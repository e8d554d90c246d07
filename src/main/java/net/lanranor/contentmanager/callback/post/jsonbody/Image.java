/*
 * Width, height and crop flag for one image, used twice by UploadImageBody.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class Image {

    public int width;
    public int height;
    public boolean crop;

}
