package hms.model.met.frequency;

import hms.terrain.Vertex;

import java.util.Arrays;
import java.util.List;

/**
 * A subbasin's outline under an HMR 52 probable maximum storm (Hydrometeorological Report 52):
 * the storm's standard elliptical isohyetal pattern (isohyets A ... W, a major to minor axis ratio
 * of 2.5, each isohyet a StormCircle of its standard area) is laid on the storm center at the
 * storm's orientation, and the outline's average depth is computed for each of the storm's twelve
 * 6-hour increments.
 * <p>
 * Isohyet values: within the storm area, the average depth inside each isohyet equals the storm's
 * PMP depth-area-duration value (the depths the user gives per duration at his areas, read on
 * the logarithm of the area, and linearly between durations for the 6-hour durations between
 * them); a ring between two isohyets takes the depth that leaves, and outside the storm area no
 * precipitation falls. A storm oriented more than 40 degrees from the preferred orientation is
 * reduced, up to 15 percent at 90 degrees for storms of 3,000 square miles and more (none for
 * 300 square miles and less, in between on the logarithm of the area).
 * <p>
 * Sequence: the increments, ranked by size, form three 24-hour periods (ranks 1-4, 5-8, 9-12),
 * in the order second, first, third; within each the increments stand as its fourth, second,
 * first and third. The hours of the greatest increment, when the 1 to 6-hour ratio is given,
 * hold that ratio of it in their fourth hour and the rest evenly; all other periods fall evenly.
 * <p>
 * The outline's coordinates and the storm center are taken times the footprint's scale, which
 * makes the outline's area that of the subbasin (square kilometres or square miles).
 */
public class StormFootprint extends PolygonRing {

    /** Standard isohyet areas of the pattern (square miles), isohyets A to W. */
    static final double[] ISOHYET_AREAS = {10, 25, 50, 100, 175, 300, 450, 700, 1000, 1500,
        2150, 3000, 4500, 6500, 9000, 12000, 15000, 20000, 25000, 30000, 40000, 50000, 60000};

    /** Square kilometres in a square mile. */
    static final double KM2_PER_MI2 = 2.589988110336;

    /** Points across the outline's bounding box that the average is taken over, each way. */
    private static final int SAMPLES = 80;

    /** The storm whose center, orientation and depths the footprint reads. */
    private final Hmr52Storm storm;

    public StormFootprint(Hmr52Storm storm) {
        this.storm = storm;
    }

    /** Square miles as the storm's area unit. */
    private double areaOf(double squareMiles) {
        return storm.getUnitSystem() == 2 ? squareMiles * KM2_PER_MI2 : squareMiles;
    }

    /**
     * The outline's average depth of each 6-hour increment (in time order, see the class comment)
     * spread over the given interval (minutes) through the storm's 72 hours, for a storm of the
     * given area.
     */
    public double[] computeDepths(int intervalMinutes, double stormArea) {
        double[] ranked = averageIncrements(stormArea);
        Arrays.sort(ranked);
        double[] sixHour = new double[12];
        int[][] days = {{7, 5, 4, 6}, {3, 1, 0, 2}, {11, 9, 8, 10}};
        for (int d = 0; d < 3; d++) {
            for (int p = 0; p < 4; p++) {
                sixHour[d * 4 + p] = ranked[11 - days[d][p]];
            }
        }
        double ratio = storm.getParameter(StormParameter.RATIO_1_TO_6_HOUR);
        double[] depths = new double[72 * 60 / intervalMinutes];
        for (int i = 0; i < depths.length; i++) {
            int minute = i * intervalMinutes;
            int period = minute / 360;
            if (period == 6 && ratio > 0.0 && intervalMinutes <= 60 && 60 % intervalMinutes == 0) {
                int hour = (minute % 360) / 60;
                depths[i] = sixHour[period] * (hour == 3 ? ratio : (1.0 - ratio) / 5.0) * intervalMinutes / 60.0;
                continue;
            }
            // the step's share of each 6-hour period it overlaps (a 12-hour step holds two)
            for (int p = period; p < 12 && p * 360 < minute + intervalMinutes; p++) {
                depths[i] += sixHour[p] * (Math.min(minute + intervalMinutes, p * 360 + 360) - Math.max(minute, p * 360)) / 360.0;
            }
        }
        return depths;
    }

    /** The outline's average depth of each of the twelve 6-hour increments, not yet in sequence. */
    double[] averageIncrements(double stormArea) {
        double scale = getScale();
        List<Vertex> outline = getCoordinates();
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Vertex v : outline) {
            minX = Math.min(minX, v.getX());
            maxX = Math.max(maxX, v.getX());
            minY = Math.min(minY, v.getY());
            maxY = Math.max(maxY, v.getY());
        }
        StormCircle[] isohyets = new StormCircle[ISOHYET_AREAS.length];
        for (int j = 0; j < isohyets.length; j++) {
            isohyets[j] = new StormCircle(this, areaOf(ISOHYET_AREAS[j]));
        }
        StormCircle stormEllipse = new StormCircle(this, stormArea);
        double[][] ringDepths = ringIncrements(stormArea);
        double factor = orientationFactor(stormArea);
        double azimuth = Math.toRadians(storm.getParameter(StormParameter.STORM_ORIENTATION));
        double cx = storm.getParameter(StormParameter.CENTER_X_COORD) * scale;
        double cy = storm.getParameter(StormParameter.CENTER_Y_COORD) * scale;
        double[] sum = new double[12];
        int count = 0;
        for (int ix = 0; ix < SAMPLES; ix++) {
            for (int iy = 0; iy < SAMPLES; iy++) {
                double x = minX + (ix + 0.5) * (maxX - minX) / SAMPLES;
                double y = minY + (iy + 0.5) * (maxY - minY) / SAMPLES;
                if (!contains(outline, x, y)) {
                    continue;
                }
                count++;
                // along the major axis (the orientation, clockwise from north) and across it
                double dx = x * scale - cx;
                double dy = y * scale - cy;
                double along = dx * Math.sin(azimuth) + dy * Math.cos(azimuth);
                double across = dx * Math.cos(azimuth) - dy * Math.sin(azimuth);
                if (!inside(stormEllipse, along, across)) {
                    continue;
                }
                int ring = 0;
                while (ring < isohyets.length - 1 && !inside(isohyets[ring], along, across)) {
                    ring++;
                }
                for (int k = 0; k < 12; k++) {
                    sum[k] += ringDepths[ring][k] * factor;
                }
            }
        }
        for (int k = 0; k < 12; k++) {
            sum[k] = count == 0 ? 0.0 : sum[k] / count;
        }
        return sum;
    }

    /** Whether a point (along and across the major axis) lies within an isohyet's ellipse. */
    private static boolean inside(StormCircle ellipse, double along, double across) {
        double u = along / ellipse.getOuterRadius();
        double v = across / ellipse.getRadius();
        return u * u + v * v <= 1.0;
    }

    /** Whether the outline (unscaled coordinates) contains the point, by ray crossings. */
    private static boolean contains(List<Vertex> outline, double x, double y) {
        boolean in = false;
        int n = outline.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            Vertex a = outline.get(i);
            Vertex b = outline.get(j);
            if ((a.getY() > y) != (b.getY() > y)
                    && x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                in = !in;
            }
        }
        return in;
    }

    /**
     * The depth of each 6-hour increment in each ring of the pattern (ring j between isohyets
     * j-1 and j, the ring holding the storm area's edge ending there): the depth the PMP
     * depth-area-duration values leave for the ring at each duration, less that of the
     * duration before.
     */
    double[][] ringIncrements(double stormArea) {
        double[][] rings = new double[ISOHYET_AREAS.length][12];
        double inner = 0.0;
        for (int j = 0; j < ISOHYET_AREAS.length && inner < stormArea; j++) {
            double outer = Math.min(areaOf(ISOHYET_AREAS[j]), stormArea);
            double before = 0.0;
            for (int k = 0; k < 12; k++) {
                int hours = 6 * (k + 1);
                double volume = storm.pmpDepth(hours, outer) * outer
                        - (inner > 0.0 ? storm.pmpDepth(hours, inner) * inner : 0.0);
                double ringDepth = volume / (outer - inner);
                rings[j][k] = Math.max(ringDepth - before, 0.0);
                before = Math.max(ringDepth, before);
            }
            inner = outer;
        }
        return rings;
    }

    /**
     * The factor for the storm's orientation: 1 within 40 degrees of the preferred orientation,
     * falling linearly to the greatest reduction at 90 degrees (see the class comment).
     */
    double orientationFactor(double stormArea) {
        double off = Math.abs(storm.getParameter(StormParameter.STORM_ORIENTATION)
                - storm.getParameter(StormParameter.PREFERRED_ORIENTATION)) % 180.0;
        if (off > 90.0) {
            off = 180.0 - off;
        }
        if (off <= 40.0) {
            return 1.0;
        }
        double squareMiles = storm.getUnitSystem() == 2 ? stormArea / KM2_PER_MI2 : stormArea;
        double most;
        if (squareMiles <= 300.0) {
            most = 0.0;
        } else if (squareMiles >= 3000.0) {
            most = 0.15;
        } else {
            most = 0.15 * Math.log(squareMiles / 300.0) / Math.log(10.0);
        }
        return 1.0 - most * (off - 40.0) / 50.0;
    }
}
