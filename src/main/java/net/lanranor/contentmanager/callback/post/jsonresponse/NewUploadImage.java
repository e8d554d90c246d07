/*
 * Plain data holder filled from a JSON response, carrying two lists of strings.
 */
package net.lanranor.contentmanager.callback.post.jsonresponse;

import java.util.List;

public class NewUploadImage {
    public List<String> image;
    public List<String> thumbnail;
}
