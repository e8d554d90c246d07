package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Request body of a blacklist update; id is the server id.
 */
public class UpdateBlacklist {

    private long id;
    private String mode;
    private String link;

    public void setId(long id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
