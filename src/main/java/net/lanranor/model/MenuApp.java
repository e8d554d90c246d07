/*
 * Loads menu rows from the app database into MenuApp objects and, for the main menu, into an
 * Android Menu. Each static loader gets a cursor from AppgradeDatabase.getInstance(), reads
 * columns by name and closes the cursor before returning. configMainMenu clears the given Menu and
 * rebuilds it in cursor order, adding a highlighted tag to the "lead" item while a per-event
 * preference flag is true. isFirstMenu and retrieveMenuByLink read only the first matching row.
 */
package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class MenuApp extends Entity{
	
	/**
	 * Passed to the Entity constructor as this object's entity name.
	 */
	public static final String ENTITY = "menu";
	
	/**
	 * Type used to query both the first main-menu row and the full main-menu list.
	 */
	public static final String TYPE_MAIN_MENU = "main_menu";
	public static final String TYPE_HOME_MENU = "home_menu";
	
	public static final String META_HOME_BUTTON_SUBTITLE = "home_button_subtitle";
	public static final String META_BACKGROUND_IMAGE = "background_image";
	
	private String mode;
	private String link;
	/**
	 * Drawable resource id resolved from the row's icon name, through getTimelineButtonIcon for
	 * home-menu rows or getMenuIcon for main-menu rows.
	 */
	private int icon;
	/**
	 * Copied from the "sort" column; configMainMenu orders items by cursor position, not by this
	 * value.
	 */
	private int sort;
	/**
	 * Only retrieveHomeMenu fills this field.
	 */
	private String subtitle;
	
	public MenuApp() {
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

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	/**
	 * Returns true only when the first main-menu row has both the given mode and the given link;
	 * an empty result gives false.
	 */
	public static boolean isFirstMenu(String mode, String link){
	    boolean firstMenu = false;
	    AppgradeDatabase database = AppgradeDatabase.getInstance();
	    Cursor cursor = database.retrieveFirstMenu(MenuApp.TYPE_MAIN_MENU);
	    if(cursor.moveToFirst()) {
	        if(cursor.getString(cursor.getColumnIndex("mode")).equals(mode)
	                && cursor.getString(cursor.getColumnIndex("link")).equals(link)){
	            firstMenu = true;
	        }
	    }
	    cursor.close();
	    return firstMenu;
	}
	
    /**
     * Always returns a new MenuApp; only mode is read, and it stays null when no row matches the
     * link.
     */
    public static MenuApp retrieveMenuByLink(String link) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveMenuByLink(link);
        MenuApp menuApp = new MenuApp();
        if (cursor.moveToFirst()) {
            menuApp.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        }
        cursor.close();
        return menuApp;
    }
	
	/**
	 * Builds one MenuApp per home-menu row in cursor order, or an empty list when there are no
	 * rows.
	 */
	public static List<MenuApp> retrieveHomeMenu(){
		List<MenuApp> menuApps = new ArrayList<MenuApp>();
		
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveHomeMenu();
		while(cursor.moveToNext()) {
			MenuApp menuApp = new MenuApp();
			menuApp.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			menuApp.setType(cursor.getString(cursor.getColumnIndex("type")));
			menuApp.setName(cursor.getString(cursor.getColumnIndex("name")));
			menuApp.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			menuApp.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			menuApp.setLink(cursor.getString(cursor.getColumnIndex("link")));
			menuApp.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			menuApp.setIcon(ResourceManager.getTimelineButtonIcon(cursor.getString(cursor.getColumnIndex("icon"))));
			menuApp.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
			menuApps.add(menuApp);
		}
		cursor.close();
		return menuApps;
	}
	
	public String getLink() {
		return link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	/**
	 * Returns the loaded rows and, as a side effect, fills the passed Menu with one checkable item
	 * per row.
	 */
	public static List<MenuApp> configMainMenu(Menu menu){
		
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveMenuByType(MenuApp.TYPE_MAIN_MENU);
		List<MenuApp> menuApps = new ArrayList<MenuApp>();
		
        // Clearing first makes repeated calls replace the items instead of appending duplicates.
        menu.clear();
        int order = 0;
		while(cursor.moveToNext()) {
			MenuApp menuApp = new MenuApp();
			menuApp.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			menuApp.setType(cursor.getString(cursor.getColumnIndex("type")));
			menuApp.setName(cursor.getString(cursor.getColumnIndex("name")));
			menuApp.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			menuApp.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			menuApp.setLink(cursor.getString(cursor.getColumnIndex("link")));
			menuApp.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			menuApp.setIcon(ResourceManager.getMenuIcon(cursor.getString(cursor.getColumnIndex("icon"))));
			menuApps.add(menuApp);
			
			// Group 0, the row id as item id so a selected item can be matched back to its row,
			// and an order that counts up from 0 in cursor order.
			MenuItem item = menu.add(0, (int) menuApp.getId(), order++, menuApp.getInfo());
			item.setIcon(menuApp.getIcon());
			item.setCheckable(true);

			// The preference file is named after the current event slug, so the flag is kept per
			// event; it defaults to true, so the tag shows until false is stored.
			SharedPreferences prefs = AppgradeApplication.getContext()
			        .getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
			boolean showNewTag = prefs.getBoolean("isLeadMenuNew", true);
			// Only the item whose mode is "lead" gets the tag.
			if (menuApp.getMode().equals("lead") && showNewTag)
			    showNewTag(item);
		}
		cursor.close();
		return menuApps;
	}
	
	// Appends a highlighted tag label to the end of the menu item title
	private static void showNewTag(MenuItem item) {
	    // With a tag of length n, the spans start n + 2 characters from the end, so they cover the
	    // last padding space, the tag and the trailing space, giving one space of colored margin
	    // on each side of the tag.
	    String title = item.getTitle().toString();
	    String tag = ResourceManager.getString(R.string.lead_onboard_menu_tag);
	    String string = title + "            " + tag + " ";
	    SpannableString spannableString = new SpannableString(string);
        // Background takes the app's list section color and text is drawn white over it.
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(AppgradeApplication.listSectionColor);
        spannableString.setSpan(backgroundColorSpan, 
                string.length() - (tag.length() + 2), 
                string.length(), 
                0);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        spannableString.setSpan(foregroundColorSpan, 
                string.length() - (tag.length() + 2), 
                string.length(), 
                0);
        // The styled title replaces the plain one; calling this twice on the same item would
        // append the tag again.
        item.setTitle(spannableString);
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
