package net.lanranor.appgrade.floorplan.interactive;

/**
 * One pixel of a route found by AStar.
 */
public class Nodo {

    /**
     * Pixel column and row, with rows growing downward as in the map.
     */
    public int x;
    public int y;

    public Nodo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
