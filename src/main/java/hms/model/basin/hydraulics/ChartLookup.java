package hms.model.basin.hydraulics;

import java.util.ArrayList;
import java.util.List;

/**
 * The FHWA HDS-5 inlet control charts and scales (inlet edge types) a culvert's coefficients are
 * taken from (Culvert's table): chart 1 concrete pipe, chart 2 corrugated metal pipe, chart 8
 * box culvert with flared wingwalls. A circular barrel offers the pipe charts, any other shape
 * (computed as a box of its rise and span) the box chart. Names start with their number
 * ("1: ..."), which chartNumber and scaleNumber read back.
 */
public final class ChartLookup {

    private static final String[][] CHARTS = {
        { "1", "Concrete Pipe Culvert" },
        { "2", "Corrugated Metal Pipe Culvert" },
        { "8", "Box Culvert with Flared Wingwalls" },
    };

    private static final String[][] SCALES = {
        { "Square Edge with Headwall", "Groove End with Headwall", "Groove End Projecting" },
        { "Headwall", "Mitered to Slope", "Projecting" },
        { "Wingwall Flared 30 to 75 Degrees", "Wingwall Flared 90 or 15 Degrees", "Wingwall Flared 0 Degrees" },
    };

    private ChartLookup() {
    }

    /** The names of the charts a barrel of the shape can use; none for no shape. */
    public static String[] chartNames(CulvertShape shape) {
        List<String> names = new ArrayList<>();
        if (shape == CulvertShape.CIRCULAR) {
            names.add(chartName(1));
            names.add(chartName(2));
        } else if (shape != null && shape != CulvertShape.NONE) {
            names.add(chartName(8));
        }
        return names.toArray(String[]::new);
    }

    /** The name of the chart of that number; empty for a chart the table does not hold. */
    public static String chartName(int chart) {
        int row = row(chart);
        return row < 0 ? "" : CHARTS[row][0] + ": " + CHARTS[row][1];
    }

    /** The number a chart name starts with; 0 when it has none. */
    public static int chartNumber(String name) {
        return leadingNumber(name);
    }

    /** The names of the scales of the chart; none for a chart the table does not hold. */
    public static String[] scaleNames(int chart) {
        int row = row(chart);
        if (row < 0) {
            return new String[0];
        }
        String[] names = new String[SCALES[row].length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (i + 1) + ": " + SCALES[row][i];
        }
        return names;
    }

    /** The name of scale number scale (from 1) of the chart; empty when there is none. */
    public static String scaleName(int chart, int scale) {
        String[] names = scaleNames(chart);
        return scale >= 1 && scale <= names.length ? names[scale - 1] : "";
    }

    /** The number a scale name starts with; 0 when it has none. */
    public static int scaleNumber(String name) {
        return leadingNumber(name);
    }

    private static int row(int chart) {
        for (int i = 0; i < CHARTS.length; i++) {
            if (Integer.parseInt(CHARTS[i][0]) == chart) {
                return i;
            }
        }
        return -1;
    }

    private static int leadingNumber(String name) {
        if (name == null) {
            return 0;
        }
        int colon = name.indexOf(':');
        try {
            return Integer.parseInt((colon < 0 ? name : name.substring(0, colon)).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
