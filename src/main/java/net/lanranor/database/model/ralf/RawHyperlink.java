package net.lanranor.database.model.ralf;

/**
 * Link shown on the detail screen of the entity named by mode and link.
 */
public class RawHyperlink extends RawEntity {
    /**
     * No setter or constructor assigns these fields; they are filled by name, so keep the names
     * unchanged.
     */
    private String name;
    private String url;
    private String mode;
    private String link;
    private String icon;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
