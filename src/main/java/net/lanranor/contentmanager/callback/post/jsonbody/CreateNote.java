/*
 * Request body for a note, linked to a list of company ids.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

public class CreateNote {

    public long id;
    public String name;
    public String info;
    public long pub_date;
    public List<Long> company;

}
