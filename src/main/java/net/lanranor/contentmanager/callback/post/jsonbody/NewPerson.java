/*
 * Body describing a new person by id, type, team, apid and email.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class NewPerson {
    public int id;
    public String type;
    public int team;
    public String apid;
    public String email;
}
