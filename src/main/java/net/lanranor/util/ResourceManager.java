/*
 * Reads text, lists, flags and colours for an event from AppgradeDatabase, keyed by resource name
 * and event slug, and falls back to the app's compiled resources when the database has no value.
 * Overloads without a slug use the current event. Integer ids are turned into their entry names so
 * database keys match resource names. The string constants are prefixes and suffixes for building
 * those names; for example, getMenuIcon("agenda") looks up the drawable "menu_agenda".
 */
package net.lanranor.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class ResourceManager {

    /**
     * Prefixes for drawable names.
     */
    public static final String DRAWABLE_MENU = "menu_";
    public static final String DRAWABLE_ICON = "icon_";
    public static final String DRAWABLE_TIMELINE = "timeline_";

    /**
     * Suffixes appended to a base resource name to form related keys.
     */
    public static final String TITLE = "_title";
    public static final String DETAIL = "_detail";
    public static final String EMPTY = "_empty";
    public static final String EMPTY_TITLE = "_empty_title";
    public static final String EMPTY_DESCRIPTION = "_empty_description";
    public static final String ICON = "_icon";

    public static String getString(String resource) {
        return retrieveEventResource(resource, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getString(String resource, String eventSlug) {
        return retrieveEventResource(resource, eventSlug);
    }

    public static String getString(int resourceId) {
        return retrieveEventResource(resourceId, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getString(int resourceId, String eventSlug) {
        return retrieveEventResource(resourceId, eventSlug);
    }

    /**
     * Example: "x:a, b" keeps the part after the last colon, "a, b", turns it into "a',' b",
     * strips the spaces to get "a','b" and wraps it as "'a','b'". An empty or missing value gives
     * "". Only the current event is read.
     */
    public static String getAlias(String resource) {
        String value = AppgradeDatabase.getInstance().retrieveResource(resource, AppgradeApplication.getCurrentEventSlug());
        if(!TextUtils.isEmpty(value)) {
            String[] values = value.split(":");
            value = "'" + values[values.length - 1].replace(",", "','").replace(" ", "") +"'";
        }
        else {
            value = "";
        }

        return value;
    }

    public static List<String> getConfigList(String resource) {
        return getConfigList(resource, AppgradeApplication.getCurrentEventSlug());
    }

    public static List<String> getConfigList(String resource, String eventSlug) {
        String value = AppgradeDatabase.getInstance().retrieveResource(resource, eventSlug);
        if(!TextUtils.isEmpty(value)) {
            // The split does not trim, so "a, b" yields "a" and " b". The result is copied into a
            // LinkedList because Arrays.asList is fixed-size; this lets callers add and remove
            // items.
            String[] values = value.split(",");
            return new LinkedList<String>(Arrays.asList(values));
        }
        else {
            return new ArrayList<String>();
        }
    }

    /**
     * Splits the given string itself; there is no database lookup.
     */
    public static List<String> getConfigTabOrderList(String resource) {
        if(!TextUtils.isEmpty(resource)) {
            String[] values = resource.split(",");
            return new LinkedList<String>(Arrays.asList(values));
        }
        else {
            return new ArrayList<String>();
        }
    }

    public static boolean getFlag(String resource) {
        return getFlag(resource, AppgradeApplication.getCurrentEventSlug());
    }

    public static boolean getFlag(String resource, String eventSlug) {
        // True only when the stored value is exactly "1". There is no fallback to compiled
        // resources.
        return AppgradeDatabase.getInstance().retrieveResource(resource, eventSlug).equals("1");
    }

    public static int getColor(int resourceId) {
        return getColor(resourceId, AppgradeApplication.getCurrentEventSlug());
    }

    public static int getColor(int resourceId, String eventSlug) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Context context = AppgradeApplication.getContext();
        String resource = AppgradeApplication.getContext().getResources().getResourceEntryName(resourceId);

        String value = database.retrieveResource(resource, eventSlug);
        // Only values that start with '#' are parsed; anything else falls through.
        if (!TextUtils.isEmpty(value) && value.startsWith("#")) {
            return Color.parseColor(value);
        }
        else if(!AppgradeApplication.getCurrentEventSlug().equals(AppgradeApplication.getAppEventSlug())) {
            value = database.retrieveResource(resource, AppgradeApplication.getAppEventSlug());
            if (!TextUtils.isEmpty(value) && value.startsWith("#")) {
                return Color.parseColor(value);
            }
        }
        // Last resort: the compiled colour for resourceId.
        return context.getResources().getColor(resourceId);
    }

    public static int getDrawableIdByName(String name) {
        String packageName = AppgradeApplication.getContext().getPackageName();
        // Returns 0 when no drawable has this name.
        return AppgradeApplication.getContext().getResources().getIdentifier(name, "drawable", packageName);
    }

    public static int getMenuIcon(String name) {
        // An empty name maps to "menu_none".
        if(TextUtils.isEmpty(name)) name = "none";
        return getDrawableIdByName(DRAWABLE_MENU + name);
    }

    public static int getDetailIcon(String name) {
        // Reads name+"_icon" for the current event, using "none" when it is empty, which gives for
        // example "icon_none".
        String reference = getImageReference(name);
        return getDrawableIdByName(DRAWABLE_ICON+reference);
    }

    public static int getTimelineButtonIcon(String name) {
        return getDrawableIdByName(DRAWABLE_TIMELINE + name);
    }

    private static String getImageReference(String tab) {
        String reference = getString(tab+ICON);
        if(TextUtils.isEmpty(reference)) reference = "none";

        return reference;
    }

    public static String getTitle(int resourceId) {
        String resource = AppgradeApplication.getContext().getResources().getResourceEntryName(resourceId);
        // Goes through getString, so a compiled string named resource+"_title" is the fallback.
        // The String overloads below read the database only.
        return getString(resource + TITLE);
    }

    public static String getTitle(String resource) {
        return AppgradeDatabase.getInstance().retrieveResource(resource + TITLE, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getTitle(String resource, String eventSlug) {
        return AppgradeDatabase.getInstance().retrieveResource(resource + TITLE, eventSlug);
    }

    public static String retrieveEventResource(String resource, String eventSlug) {

        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Context context = AppgradeApplication.getContext();

        String value = database.retrieveResource(resource, eventSlug);
        if(TextUtils.isEmpty(value)) {
            // Falls back to a string resource with the same name; an id of 0 means there is none,
            // so the result is "".
            int resourceId = context.getResources().getIdentifier(resource, "string", context.getPackageName());
            if (resourceId != 0)
                value = context.getString(resourceId);
            else
                value = "";
        }

        return value;
    }

    public static String retrieveEventResource(int resourceId, String eventSlug) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Context context = AppgradeApplication.getContext();

        String resource = context.getResources().getResourceEntryName(resourceId);

        String value = database.retrieveResource(resource, eventSlug);
        if(TextUtils.isEmpty(value)) {
            // resourceId is a real resource, so this fallback always has a compiled value.
            value = context.getString(resourceId);
        }
        return value;
    }
}
