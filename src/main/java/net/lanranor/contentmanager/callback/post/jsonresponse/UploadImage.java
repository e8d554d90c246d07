/*
 * Plain data holder filled from a JSON response, carrying three string fields.
 */
package net.lanranor.contentmanager.callback.post.jsonresponse;

public class UploadImage {
	public String full;
	public String thumbnail;
	public String image;
}
