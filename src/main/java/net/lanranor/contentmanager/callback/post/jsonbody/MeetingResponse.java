/*
 * Body for answering a meeting, with status, parent and invited person ids.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

public class MeetingResponse {

    public int status;
    public String name;
    public long from_person;
    public long parent;
    public List<Long> person;

}
