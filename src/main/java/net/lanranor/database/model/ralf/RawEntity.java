package net.lanranor.database.model.ralf;

import java.util.HashMap;
import java.util.List;

/**
 * Fields every server record shares; field names match the incoming JSON keys. An active value of
 * 0 deletes the record, 1 stores it.
 */
public abstract class RawEntity {
    private long id;
    private String ext_id;
    private int active;
    private HashMap<String, String> meta;
    private List<Long> category;
    // Package-private so RawEntry can set it.
    RawAttachment attachment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExtId() {
        return ext_id;
    }

    public void setExtId(String extId) {
        this.ext_id = extId;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

    public List<Long> getCategory() {
        return category;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }
}
