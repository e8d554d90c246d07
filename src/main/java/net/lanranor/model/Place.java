/*
 * Models a floor-plan item such as a stand, room, wall or floor, with its position, size and floor
 * number, plus integer lists for related companies, ongoings, products, persons and entries. Two
 * static helpers read the place table through the AppgradeDatabase singleton. One builds a
 * floor-number to colour map from places of type floor, and the other computes the overall map
 * extent.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Place extends Entity implements Serializable {

    // Define entity name
    public static final String ENTITY = "place";
    
    /**
     * These values name place types; only TYPE_FLOOR is queried in this class, by getFloorsColor.
     */
    public static final String TYPE_ENTRANCE = "entrance";
    public static final String TYPE_EXIT = "exit";
    public static final String TYPE_STAND = "stand";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_WALL = "wall";
    public static final String TYPE_MALE_WC = "m_wc";
    public static final String TYPE_FEMALE_WC = "f_wc";
    public static final String TYPE_UNISEX_WC = "wc";
    public static final String TYPE_FOOD = "food";
    public static final String TYPE_ROOM = "room";
    public static final String TYPE_HIDDEN_WALL = "hidden_wall";
    public static final String TYPE_FLOOR = "floor";
    /**
     * These two describe a floor plan's kind rather than a place on it.
     */
    public static final String TYPE_FLOORPLAN_INTERACTIVE = "interactive";
    public static final String TYPE_FLOORPLAN_IMAGE = "image";
    
    
    private int x;
    private int y;
    private int width;
    private int height;
    private int floor;
    private List<Integer> company;
    private List<Integer> ongoing;
    private List<Integer> product;
    private List<Integer> person;
    private List<Integer> entry;
    
    public Place() {

        super(ENTITY);

    }

    public int getX() {
        return x;
    }
    public void setX(int x) {
        this.x = x;
    }
    public int getY() {
        return y;
    }
    public void setY(int y) {
        this.y = y;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getFloor() {
        return floor;
    }
    public void setFloor(int floor) {
        this.floor = floor;
    }
    public List<Integer> getCompany() {
        return company;
    }
    public void setCompany(List<Integer> company) {
        this.company = company;
    }
    public List<Integer> getOngoing() {
        return ongoing;
    }
    public void setOngoing(List<Integer> ongoing) {
        this.ongoing = ongoing;
    }
    public List<Integer> getProduct() {
        return product;
    }
    public void setProduct(List<Integer> product) {
        this.product = product;
    }
    public List<Integer> getPerson() {
        return person;
    }
    public void setPerson(List<Integer> person) {
        this.person = person;
    }
    public List<Integer> getEntry() {
        return entry;
    }
    public void setEntry(List<Integer> entry) {
        this.entry = entry;
    }
    
    /**
     * Returns the entity name, so string concatenation and any string conversion of a Place show
     * its name, or "null" if none is set.
     */
    public String toString() {
        return getName();
    }
    
	/**
	 * Keys by floor number; if two floor places share a number, SparseArray.put keeps the later
	 * row's colour.
	 */
	public static SparseArray<Integer> getFloorsColor() {
		SparseArray<Integer> colors = new SparseArray<Integer>();
		Cursor c = AppgradeDatabase.getInstance().retrievePlaceByType(Place.TYPE_FLOOR);

		while (c.moveToNext()) {
			int floorNo = c.getInt(c.getColumnIndex("floor"));
			// The info column with "FF" appended must be a format Color.parseColor accepts, or it
			// throws IllegalArgumentException. Example: info "#102030" is parsed as "#102030FF".
			colors.put(floorNo, Color.parseColor(new StringBuilder().append(c.getString(c.getColumnIndex("info"))).append("FF").toString()));
		}

		return colors;
	}
	
	/**
	 * Returns (0, 0) when the cursor has no row, since a new Point starts at zero.
	 */
	public static Point getMapSize() {
		Cursor c = AppgradeDatabase.getInstance().retrieveMapMaxSize();
		Point p = new Point();
		if (c.moveToFirst()) {
			int max_x = c.getInt(c.getColumnIndex("MAX_X"));
			int max_y = c.getInt(c.getColumnIndex("MAX_Y"));
			int max_h = c.getInt(c.getColumnIndex("MAX_HEIGHT"));
			int max_w = c.getInt(c.getColumnIndex("MAX_WIDTH"));
			c.close();

			// Extent is each maximum position plus the matching maximum size. Example: MAX_X 800
			// and MAX_WIDTH 120 give a width of 920.
			p.set(max_x+max_w, max_y+max_h);
		}
		return p;
	}
}
