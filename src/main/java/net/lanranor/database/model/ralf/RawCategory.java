package net.lanranor.database.model.ralf;

/**
 * Category; parent is 0 for a top-level category, login_option above 0 offers it at
 * registration and above 1 makes it required.
 */
public class RawCategory extends RawEntity {
    private String name;
    private String info;
    private String color;
    private long parent;
    private long login_option;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getColor() {
        return color;
    }

    public long getParent() {
        return parent;
    }

    public long getLoginOption() {
        return login_option;
    }
}
