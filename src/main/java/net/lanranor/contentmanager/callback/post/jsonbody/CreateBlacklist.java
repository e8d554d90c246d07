package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * JSON body for blocking the item named by mode and link.
 */
public class CreateBlacklist {

    private String type;
    private String mode;
    private String link;

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
