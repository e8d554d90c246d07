/*
 * Model for an entity named "webview" that holds a mode string, with values supplied by the MODE_
 * constants, and an integer sort order; ENTITY is passed to the Entity superclass.
 */
package net.lanranor.model;

@SuppressWarnings("WeakerAccess")
public class WebView extends Entity {

    public static final String ENTITY = "webview";
    public static final String LINK_PERSON = "person_webview";
    public static final String MODE_FILE = "file";
    public static final String MODE_URL = "url";
    public static final String MODE_HTML = "html";
    public static final String MODE_ABOUT_APP = "about_app";

    private String mode;
    /**
     * Stays 0 until setSort is called.
     */
    private int sort;

    public WebView() {
        super(ENTITY);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
