/*
 * Request body holding lists of image and thumbnail strings for an attachment.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

public class CreateAttachment {

    public List<String> image;
    public List<String> thumbnail;

}
