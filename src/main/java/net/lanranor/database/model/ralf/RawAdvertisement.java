package net.lanranor.database.model.ralf;

/**
 * Banner record; type banner is shown in the footer, skin in the header, and mode and link
 * name the screen a tap opens.
 */
public class RawAdvertisement extends RawEntity {
    private String type;
    private String mode;
    private String link;

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }
}
