package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Request body of a question moderation: the question's id and its new status.
 */
public class UpdateQuestion {

    private long id;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
