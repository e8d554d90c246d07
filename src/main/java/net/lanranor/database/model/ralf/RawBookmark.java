package net.lanranor.database.model.ralf;

/**
 * User action on an entity (like, favorite, comment, rating, ...); value is required, since the
 * bookmark column is NOT NULL, and times are epoch seconds.
 */
public class RawBookmark extends RawEntity {
    private String type;
    private String mode;
    private String link;
    private long value;
    private String name;
    private String info;
    private long from_person;
    private long pub_date;
    private long last_update;

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getPubDate() {
        return pub_date;
    }

    public long getLastUpdate() {
        return last_update;
    }
}
