/*
 * Request body for an entry; it nests a CreateAttachment alongside its text and author fields.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class CreateEntry {

    public CreateAttachment attachment;
    public String mode;
    public String name;
    public String link;
    public String type;
    public long premium;
    public long from_person;
    public String info;

}
