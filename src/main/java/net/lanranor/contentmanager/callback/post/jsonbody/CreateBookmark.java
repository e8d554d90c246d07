/*
 * Request body for a bookmark, with value, link, author and publication-date fields.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class CreateBookmark {

    public long value;
    public String mode;
    public String name;
    public String link;
    public String type;
    public long pub_date;
    public long from_person;
    public String info;

}
