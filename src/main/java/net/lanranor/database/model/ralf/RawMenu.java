package net.lanranor.database.model.ralf;

/**
 * Side menu entry; info is the title shown, mode and link the screen it opens. Its meta map is
 * stored as app configuration.
 */
public class RawMenu extends RawEntity {
    /**
     * Every field is read-only here: no setter exists, so entries are filled by name and must keep
     * stored names such as user_level.
     */
    private String name;
    private String type;
    private long sort;
    private String mode;
    private String link;
    private String info;
    private String icon;
    private long user_level;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getSort() {
        return sort;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public long getUserLevel() {
        return user_level;
    }
}
