package net.lanranor.appgrade.floorplan.interactive;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;

/**
 * A* over the pixels of the drawn floorplan. Pixels of the border colour (the ring FloorplanCreator
 * paints round every stand, service and wall) are blocked; every other pixel can be walked, in the
 * eight directions, straight steps costing 10 and diagonal ones 14, without cutting a blocked
 * corner. The walkable pixels are read once, when the AStar is made, so later drawings on the map
 * (selections, routes) do not change them.
 */
public class AStar {

    private static final int STRAIGHT_COST = 10;
    private static final int DIAGONAL_COST = 14;

    /**
     * The first four entries are the straight steps and the last four the diagonals. mDirection
     * stores an index into these arrays, so both must keep the same order.
     */
    private static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1};
    private static final int[] DY = {0, 0, 1, -1, 1, -1, 1, -1};

    private int mWidth;
    private int mHeight;
    private BitSet mBlocked;

    /**
     * Cheapest cost found so far from the start to each pixel. Integer.MAX_VALUE marks a pixel not
     * reached yet.
     */
    private int[] mCost;
    /**
     * Index of the step that entered each pixel on its cheapest route. It is followed backwards
     * from the goal to rebuild the path, and is only written for reached pixels.
     */
    private byte[] mDirection;
    private BitSet mClosed;

    // Open list: a binary heap of pixel indexes ordered by f, then by h
    private int[] mHeapIndex = new int[1024];
    private long[] mHeapKey = new long[1024];
    private int mHeapSize;

    public AStar(Pixmap map, int width, int height, int borderColor) {
        init(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only an exact colour match blocks, so a pixel of any other shade stays walkable.
                if (map.getPixel(x, y) == borderColor) mBlocked.set(y * width + x);
            }
        }
    }

    /**
     * The same search over RGBA8888 pixels given row by row, for use without a Pixmap.
     */
    AStar(int[] pixels, int width, int height, int borderColor) {
        init(width, height);
        // pixels must hold at least width * height entries.
        for (int i = 0; i < width * height; i++) {
            if (pixels[i] == borderColor) mBlocked.set(i);
        }
    }

    private void init(int width, int height) {
        mWidth = width;
        mHeight = height;
        mBlocked = new BitSet(width * height);
        mCost = new int[width * height];
        mDirection = new byte[width * height];
        mClosed = new BitSet(width * height);
        resetaEstrela();
    }

    /**
     * Forgets the last search.
     */
    public void resetaEstrela() {
        Arrays.fill(mCost, Integer.MAX_VALUE);
        mClosed.clear();
        mHeapSize = 0;
    }

    /**
     * The shortest route from the start pixel to the end pixel, both included, in walking order.
     * The end pixel may be blocked. Empty when a point is off the map or the end cannot be reached.
     */
    public ArrayList<Nodo> calculaPath(int startX, int startY, int endX, int endY) {
        resetaEstrela();
        ArrayList<Nodo> path = new ArrayList<>();
        // Checked before any index is made, since an x past the width would wrap onto the next
        // row.
        if (!isInside(startX, startY) || !isInside(endX, endY)) return path;

        int start = startY * mWidth + startX;
        int goal = endY * mWidth + endX;

        mCost[start] = 0;
        // The start's cost is 0, so its f is just its h.
        push(start, heuristic(startX, startY, endX, endY), heuristic(startX, startY, endX, endY));

        while (mHeapSize > 0) {
            int current = pop();
            // A pixel is pushed again each time its cost drops. Copies popped after it was closed
            // are stale and skipped.
            if (mClosed.get(current)) continue;

            if (current == goal) {
                int x = endX;
                int y = endY;
                path.add(new Nodo(x, y));
                // The start's own direction is never read, so it needs none.
                while (x != startX || y != startY) {
                    int direction = mDirection[y * mWidth + x];
                    x -= DX[direction];
                    y -= DY[direction];
                    path.add(new Nodo(x, y));
                }
                Collections.reverse(path);
                break;
            }
            mClosed.set(current);

            int cx = current % mWidth;
            int cy = current / mWidth;
            for (int direction = 0; direction < 8; direction++) {
                int nx = cx + DX[direction];
                int ny = cy + DY[direction];
                if (!isInside(nx, ny)) continue;

                int next = ny * mWidth + nx;
                // The goal is let through even when blocked, so a route can end on a border pixel.
                if (mClosed.get(next) || (mBlocked.get(next) && next != goal)) continue;

                boolean diagonal = DX[direction] != 0 && DY[direction] != 0;
                // A diagonal step needs both straight neighbours it passes between to be walkable.
                if (diagonal && (mBlocked.get(cy * mWidth + nx) || mBlocked.get(ny * mWidth + cx))) continue;

                int cost = mCost[current] + (diagonal ? DIAGONAL_COST : STRAIGHT_COST);
                if (cost < mCost[next]) {
                    mCost[next] = cost;
                    mDirection[next] = (byte) direction;
                    int h = heuristic(nx, ny, endX, endY);
                    push(next, cost + h, h);
                }
            }
        }

        // Drops entries still queued when the goal was found.
        mHeapSize = 0;
        return path;
    }

    private boolean isInside(int x, int y) {
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight;
    }

    /**
     * Octile distance: never more than the real cost, so the route found is the shortest.
     */
    private static int heuristic(int x, int y, int endX, int endY) {
        int dx = Math.abs(x - endX);
        int dy = Math.abs(y - endY);
        // For dx = 3 and dy = 5 this gives 10 * 5 + 4 * 3 = 62, the cost of three diagonal and two
        // straight steps.
        return STRAIGHT_COST * Math.max(dx, dy) + (DIAGONAL_COST - STRAIGHT_COST) * Math.min(dx, dy);
    }

    private void push(int index, int f, int h) {
        if (mHeapSize == mHeapIndex.length) {
            // Capacity doubles from 1024 as needed, and the heap never shrinks.
            mHeapIndex = Arrays.copyOf(mHeapIndex, mHeapSize * 2);
            mHeapKey = Arrays.copyOf(mHeapKey, mHeapSize * 2);
        }
        // f goes in the high half and h in the low half, so one long comparison orders by f and
        // breaks ties with the smaller h. Neither is ever negative. For example, f = 62 and h = 40
        // give (62 << 32) | 40.
        long key = ((long) f << 32) | h;
        int i = mHeapSize++;
        while (i > 0) {
            int parent = (i - 1) / 2;
            if (mHeapKey[parent] <= key) break;
            mHeapIndex[i] = mHeapIndex[parent];
            mHeapKey[i] = mHeapKey[parent];
            i = parent;
        }
        mHeapIndex[i] = index;
        mHeapKey[i] = key;
    }

    private int pop() {
        // Callers pop only while mHeapSize > 0.
        int top = mHeapIndex[0];
        mHeapSize--;
        int lastIndex = mHeapIndex[mHeapSize];
        long lastKey = mHeapKey[mHeapSize];
        int i = 0;
        while (true) {
            int child = 2 * i + 1;
            // The last entry sinks from the root until no child is smaller than it.
            if (child >= mHeapSize) break;
            if (child + 1 < mHeapSize && mHeapKey[child + 1] < mHeapKey[child]) child++;
            if (mHeapKey[child] >= lastKey) break;
            mHeapIndex[i] = mHeapIndex[child];
            mHeapKey[i] = mHeapKey[child];
            i = child;
        }
        mHeapIndex[i] = lastIndex;
        mHeapKey[i] = lastKey;
        return top;
    }
}
