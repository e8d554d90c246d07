/*
 * Request body for a mail, with status, start and end times, a parent, and a list of person ids.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

public class CreateMail {

    public int status;
    public long start_time;
    public long end_time;
    public String local;
    public String name;
    public String type;
    public long from_person;
    public long parent;
    public String info;
    public List<Long> person;

}
