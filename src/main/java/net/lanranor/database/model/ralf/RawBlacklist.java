package net.lanranor.database.model.ralf;

/**
 * User's block of another user or content: mode and link name what is blocked, from_person
 * who blocked it.
 */
public class RawBlacklist extends RawEntity {
    private String mode;
    private String link;
    private long from_person;

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public long getFromPerson() {
        return from_person;
    }
}
