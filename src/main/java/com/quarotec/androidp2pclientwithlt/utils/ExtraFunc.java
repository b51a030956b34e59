package com.quarotec.androidp2pclientwithlt.utils;

/**
 * Plane geometry for the detection-area polygon.
 */
public class ExtraFunc {
    public static class Line {
        public int x1, y1, x2, y2;

        public Line(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    /**
     * Whether segment (x1,y1)-(x2,y2) and segment (x3,y3)-(x4,y4) have a point in common:
     * crossing, touching at an end, or overlapping along one line.
     */
    public static boolean test_intersection(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        long d1 = cross(x3, y3, x4, y4, x1, y1);
        long d2 = cross(x3, y3, x4, y4, x2, y2);
        long d3 = cross(x1, y1, x2, y2, x3, y3);
        long d4 = cross(x1, y1, x2, y2, x4, y4);

        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1))
                || (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
                || (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3))
                || (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
    }

    /** z of (b - a) x (p - a): its sign tells on which side of line a-b point p lies. */
    private static long cross(int ax, int ay, int bx, int by, int px, int py) {
        return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
    }

    /** For p on the line a-b: whether p lies within the segment's bounding box. */
    private static boolean onSegment(int ax, int ay, int bx, int by, int px, int py) {
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }
}
