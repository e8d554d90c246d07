/*
 * Holds one question record; info, mode, link, publish date, status and sender have setters, so a
 * caller can fill in a new question field by field, while type and premium are read-only.
 */
package net.lanranor.database.model.ralf;

/**
 * Question on the entity named by mode and link; status 0 is pending, 2 visible, 3 answered.
 */
public class RawQuestion extends RawEntity {
    private String type;
    private String info;
    private String mode;
    private String link;
    private long pub_date;
    /**
     * An int code, so any value can be stored; only 0, 2 and 3 have a stated meaning.
     */
    private int status;
    private long premium;
    /**
     * Sender's id, written through setFromPerson; 0 until set.
     */
    private long from_person;

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pubDate) {
        this.pub_date = pubDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getPremium() {
        return premium;
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long fromPerson) {
        this.from_person = fromPerson;
    }
}
