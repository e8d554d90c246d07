/*
 * Request body for a report; link and from_person are boxed and so may be null.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class CreateReport {

    public Long link;
    public String user;
    public String mode;
    public Long from_person;
    public String info;

}
