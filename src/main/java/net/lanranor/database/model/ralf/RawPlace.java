package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Place on the floorplan; x, y, width and height are plan coordinates, and company, person and
 * entry list the ids placed there.
 */
public class RawPlace extends RawEntity {
    private String type;
    private String name;
    private String info;
    /**
     * Coordinates and sizes are whole numbers, so nothing finer than one plan unit can be stored.
     */
    private long x;
    private long y;
    private long width;
    private long height;
    private long floor;
    /**
     * Each of the three id lists stays null when not filled; check each one on its own before
     * iterating.
     */
    private List<Long> company;
    private List<Long> person;
    private List<Long> entry;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getFloor() {
        return floor;
    }

    public List<Long> getCompany() {
        return company;
    }

    public List<Long> getPerson() {
        return person;
    }

    public List<Long> getEntry() {
        return entry;
    }
}
