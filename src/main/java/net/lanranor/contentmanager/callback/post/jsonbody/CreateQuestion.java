/*
 * Request body for a question, with status, mode, link, date and author.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class CreateQuestion {

    public int status;
    public String type;
    public String mode;
    public String link;
    public long pub_date;
    public long from_person;
    public String info;

}
