package net.lanranor.database.model.ralf;

/**
 * Web content; mode html means info holds HTML, any other mode that info is a URL.
 */
public class RawWebView extends RawEntity {
    private String type;
    private String name;
    private String info;
    private String icon;
    private long sort;
    /**
     * Check mode before using info: any value other than html, null included, means info is a URL.
     */
    private String mode;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public long getSort() {
        return sort;
    }

    public String getMode() {
        return mode;
    }
}
