package net.lanranor.database.model.ralf;

/**
 * Timeline entry; mode and link name the screen it points to, times are epoch seconds and
 * only entries whose pub_date has passed are listed.
 */
public class RawEntry extends RawEntity {
    private String type;
    private String name;
    private String info;
    private String mode;
    private String link;
    private String language;
    private long pub_date;
    private long pin_date;
    private long from_person;
    private long premium;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getLanguage() {
        return language;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pubDate) {
        this.pub_date = pubDate;
    }

    public long getPinDate() {
        return pin_date;
    }

    public void setPinDate(long pinDate) {
        this.pin_date = pinDate;
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long fromPerson) {
        this.from_person = fromPerson;
    }

    public long getPremium() {
        return premium;
    }

    public void setAttachments(RawAttachment attachment) {
        this.attachment = attachment;
    }
}
