package com.lanriza;

import java.util.HashSet;
import java.util.Set;

/**
 * This class manages Earth grid with QuadTree.
 * The maximum levels is 17. From that number, it can be indexed by long (64-bits).
 */
public class EarthQuadGrid {
    /**
     * Levels run from 0 to 17 inclusive, giving 18 two-bit codes. A full-depth code therefore uses
     * bits 0 to 35 and fits in a long.
     */
    public static final int MAX_LEVELS = 17;
    public static final LatLng TOP_LEFT = new LatLng(180.0, -180.0);
    public static final LatLng BOTTOM_RIGHT = new LatLng(-180.0, 180.0);

    /**
     * Both corners put latitude at plus or minus 180, so DIMEN is 360 and the grid is the same
     * size in degrees on both axes.
     */
    public static final double DIMEN = TOP_LEFT.latitude - BOTTOM_RIGHT.latitude;
    public static final long MAX_GRID_NUMBER = 68719476735L;

    private static EarthQuadGrid instance = null;

    private EarthQuadGrid() {
    } // Singleton

    /**
     * Search grid number for a point
     * Each level adds a 2-bit quadrant code (0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right)
     * Return -1 if point is not on the grid
     *
     * @param point     a LatLng point
     * @param levelDesired        the maximum depth of indexing path
     * @return a long number
     */
    public long searchPath(LatLng point, int levelDesired) {
        // -1 can never clash with a real code, because a real code is never negative.
        if (levelDesired > MAX_LEVELS || levelDesired < 0) return -1;
        double pLat = point.latitude;
        double pLng = point.longitude;
        double lat1 = TOP_LEFT.latitude;
        double lng1 = TOP_LEFT.longitude;
        double lat2 = BOTTOM_RIGHT.latitude;
        double lng2 = BOTTOM_RIGHT.longitude;
        long positionCode = 0;
        for (int level = 0; level <= levelDesired; level++) {
            double midLng = (lng1 + lng2) / 2;
            double midLat = (lat1 + lat2) / 2;
            // Level 0 writes bits 34-35 and level 17 writes bits 0-1. A shallower code leaves its
            // low bits zero, so it is a prefix of deeper codes for the same point. For example,
            // point (10, 10) at level 0 is region 3, giving 3 << 34.
            long regionUnit = 1L << ((MAX_LEVELS - level) << 1);

            // A point on a midline goes to the left or top quadrant, because those branches are
            // tested first. NaN fails every test and gives -1.
            if (pLng >= lng1 && pLng <= midLng) {
                if (pLat <= lat1 && pLat >= midLat) {
                    lng2 = midLng; lat2 = midLat; // region 0
                } else if (pLat >= lat2 && pLat <= midLat) {
                    positionCode += 1 * regionUnit;
                    lng2 = midLng; lat1 = midLat; // region 1
                } else {
                    return -1;
                }
            } else if (pLng >= midLng && pLng <= lng2) {
                if (pLat <= lat1 && pLat >= midLat) {
                    positionCode += 3 * regionUnit; // region 3
                    lng1 = midLng; lat2 = midLat;
                } else if (pLat >= lat2 && pLat <= midLat) {
                    positionCode += 2 * regionUnit; // region 2
                    lng1 = midLng; lat1 = midLat;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }
        return positionCode;
    }

    /**
     * Determine level of collision
     *
     * @param dimen the rectangle's length
     * @return collision level
     */
    private int getCollisionLevel(double dimen) {
        // Picks the deepest level whose cell side, 360 / 2^(level+1), is still at least dimen. For
        // dimen 1: log2(360) - 1 is about 7.49, which truncates to 7, for a cell side of about
        // 1.41. A dimen of 360 or more gives a negative level. A dimen of 0 gives infinity, which
        // the cast turns into Integer.MAX_VALUE and the next line caps.
        int level = (int) ((Math.log10(DIMEN / dimen)) / (Math.log10(2)) - 1);
        return level > MAX_LEVELS ? MAX_LEVELS : level;
    }

    /**
     * Find the collision boxes of a square around a center point.
     * Assume that a range is a square
     *
     * @param center    Center point
     * @param dimen the length of square edges
     * @return a set of boxes that collide with the square's corners
     */
    public Set<Long> searchCollisionBoxes(LatLng center, double dimen) {
        // Cells are never smaller than the square, so the square spans at most two cells per axis.
        // Its four corners therefore reach every cell it overlaps.
        int level = getCollisionLevel(dimen);
        double halfDimen = dimen / 2;

        // The set merges corners that fall in the same cell. It holds -1 when a corner lies off
        // the grid or the level is negative.
        Set<Long> set = new HashSet<>();
        set.add(searchPath(new LatLng(center.latitude + halfDimen, center.longitude - halfDimen), level));
        set.add(searchPath(new LatLng(center.latitude - halfDimen, center.longitude - halfDimen), level));
        set.add(searchPath(new LatLng(center.latitude - halfDimen, center.longitude + halfDimen), level));
        set.add(searchPath(new LatLng(center.latitude + halfDimen, center.longitude + halfDimen), level));

        return set;
    }

    public static EarthQuadGrid getInstance() {
        if (instance == null) instance = new EarthQuadGrid();
        return instance;
    }
}
