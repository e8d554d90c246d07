package net.lanranor.appgrade.floorplan.interactive;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cost below counts 10 per straight step and 14 per diagonal.
 */
public class AStarTest {

    private static final int STREET = 0x404040FF;
    private static final int BORDER = 0x414141FF;
    private static final int WIDTH = 7;
    private static final int HEIGHT = 5;

    @Test
    public void routeIsTheShortestWayRoundTheBordersAndEmptyWhenThereIsNone() {
        // a border down column 3 with a gap in the bottom row: . . . # . . .
        int[] pixels = street();
        // Stops one row short of the bottom. That last row stays open as the only gap.
        for (int y = 0; y < HEIGHT - 1; y++) {
            pixels[y * WIDTH + 3] = BORDER;
        }
        AStar star = new AStar(pixels, WIDTH, HEIGHT, BORDER);

        List<Nodo> route = star.calculaPath(1, 1, 5, 1);
        assertWalk(route, pixels, 1, 1, 5, 1);
        // through the gap, without cutting the border's corner: 2 diagonal and 2 straight steps
        // down to it, 2 straight through it and the same up again
        assertEquals(88, cost(route));
        // the same search again and backwards: nothing of the last search is left over
        assertEquals(88, cost(star.calculaPath(5, 1, 1, 1)));
        assertEquals(88, cost(star.calculaPath(1, 1, 5, 1)));

        pixels[(HEIGHT - 1) * WIDTH + 3] = BORDER;
        // Same grid with the gap closed, so no route exists.
        AStar closed = new AStar(pixels, WIDTH, HEIGHT, BORDER);
        assertTrue(closed.calculaPath(1, 1, 5, 1).isEmpty());
        // An end one past the last column also returns an empty list rather than throwing.
        assertTrue(closed.calculaPath(1, 1, WIDTH, 1).isEmpty());
    }

    private static int[] street() {
        int[] pixels = new int[WIDTH * HEIGHT];
        Arrays.fill(pixels, STREET);
        return pixels;
    }

    /** The route runs from start to end in steps to neighbouring pixels, none of them blocked. */
    private static void assertWalk(List<Nodo> route, int[] pixels, int startX, int startY, int endX, int endY) {
        // The route includes both the start and the end pixel. An empty route throws here.
        assertEquals(startX, route.get(0).x);
        assertEquals(startY, route.get(0).y);
        assertEquals(endX, route.get(route.size() - 1).x);
        assertEquals(endY, route.get(route.size() - 1).y);
        for (int i = 0; i < route.size(); i++) {
            // Pixels are row-major: index = y * WIDTH + x.
            assertTrue(pixels[route.get(i).y * WIDTH + route.get(i).x] != BORDER);
            if (i > 0) {
                // Each step moves at most one pixel on each axis and never stays in place.
                assertTrue(Math.max(Math.abs(route.get(i).x - route.get(i - 1).x), Math.abs(route.get(i).y - route.get(i - 1).y)) == 1);
            }
        }
    }

    /**
     * Sums step costs, e.g. 2 diagonal and 6 straight steps give 2×14 + 6×10 = 88.
     */
    private static int cost(List<Nodo> route) {
        int cost = 0;
        for (int i = 1; i < route.size(); i++) {
            boolean diagonal = route.get(i).x != route.get(i - 1).x && route.get(i).y != route.get(i - 1).y;
            cost += diagonal ? 14 : 10;
        }
        return cost;
    }
}
