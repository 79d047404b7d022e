/*
 * Checks EarthQuadGrid path codes against quadrants worked out by hand, and checks the corner
 * cells of squares, on the shared singleton.
 */
package com.lanriza;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

/**
 * searchPath and searchCollisionBoxes.
 */
public class EarthQuadGridTest {
    private final EarthQuadGrid grid = EarthQuadGrid.getInstance();

    @Test
    public void searchPathGivesTheQuadrantCodeOfEachLevel() {
        // Level 0 puts its two-bit quadrant in bits 34 and 35: north-west is 0, south-west 1,
        // south-east 2 and north-east 3.
        assertEquals(3L << 34, grid.searchPath(new LatLng(10, 10), 0));
        assertEquals(0L, grid.searchPath(new LatLng(10, -10), 0));
        assertEquals(1L << 34, grid.searchPath(new LatLng(-10, -10), 0));
        assertEquals(2L << 34, grid.searchPath(new LatLng(-10, 10), 0));
        // On both midlines: left and top are tested first.
        assertEquals(0L, grid.searchPath(new LatLng(0, 0), 0));

        LatLng point = new LatLng(21.0285, 105.8542);
        long full = grid.searchPath(point, EarthQuadGrid.MAX_LEVELS);
        long shallow = grid.searchPath(point, 5);
        // Level k writes bits 34-2k and 35-2k, so a search stopping at level 5 fills bits 24 to 35
        // and leaves the low 24 bits zero.
        assertEquals(full & ~((1L << 24) - 1), shallow);
    }

    @Test
    public void searchPathGivesMinusOneOffTheGridOrLevels() {
        // Level 18 and level -1 are out of range, and longitude 200 and latitude -200 are off the
        // grid.
        assertEquals(-1, grid.searchPath(new LatLng(10, 10), 18));
        assertEquals(-1, grid.searchPath(new LatLng(10, 10), -1));
        assertEquals(-1, grid.searchPath(new LatLng(10, 200), 3));
        assertEquals(-1, grid.searchPath(new LatLng(-200, 10), 3));
    }

    @Test
    public void searchCollisionBoxesGivesTheCellsOfTheCorners() {
        // Level 7 for dimen 1: cells of 1.40625 degrees, and this square lies inside one.
        LatLng center = new LatLng(0.703125, 0.703125);
        // The square's corners lie at 0.203125 and 1.203125 on both axes, inside the first level-7
        // cell, so all four give one code.
        assertEquals(Set.of(grid.searchPath(center, 7)), grid.searchCollisionBoxes(center, 1));

        // With its centre on the origin, each corner falls in a different quadrant, so the set
        // keeps four distinct codes.
        Set<Long> across = grid.searchCollisionBoxes(new LatLng(0, 0), 1);
        assertEquals(Set.of(grid.searchPath(new LatLng(0.5, -0.5), 7), grid.searchPath(new LatLng(-0.5, -0.5), 7),
                grid.searchPath(new LatLng(-0.5, 0.5), 7), grid.searchPath(new LatLng(0.5, 0.5), 7)), across);
        assertEquals(4, across.size());

        // With a 360-degree square every corner is off the grid, so each gives -1 and the set
        // keeps that value once.
        assertEquals(Set.of(-1L), grid.searchCollisionBoxes(new LatLng(0, 0), 360));
    }
}
