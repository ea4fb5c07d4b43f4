package hms.map.color;

import java.awt.Color;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The colors of a spatial results animation: a ramp from a light to a dark color over a value
 * range, drawn at an opacity. An ABSOLUTE scale has its own range; a RELATIVE one ("Linear") is
 * spread over the minimum and maximum it is asked with. Values below the range take the first
 * color and values above it the last; a missing value (NaN) is transparent.
 */
public class ColorScale {

    private static final Color LOW = new Color(222, 235, 247);

    private static final Color HIGH = new Color(8, 48, 107);

    private final String name;

    private final String scheme;

    private final Scale scale;

    private final double opacity;

    ColorScale(String name, String scheme, Scale scale, double opacity) {
        this.name = name;
        this.scheme = scheme;
        this.scale = scale;
        this.opacity = opacity;
    }

    public String getName() {
        return name;
    }

    public String getScheme() {
        return scheme;
    }

    public Scale getScale() {
        return scale;
    }

    public double getOpacity() {
        return opacity;
    }

    /** The packed ARGB color of a value, with min and max the range of a RELATIVE scale. */
    public int colorOf(double value, double min, double max) {
        if (Double.isNaN(value)) {
            return 0;
        }
        double low = min;
        double high = max;
        if (scale.getType() == ColorManagerType.ABSOLUTE) {
            low = scale.getValues().firstEntry().getValue();
            high = scale.getValues().lastEntry().getValue();
        }
        double t = high > low ? (value - low) / (high - low) : 0;
        t = Math.max(0, Math.min(1, t));
        int r = (int) Math.round(LOW.getRed() + t * (HIGH.getRed() - LOW.getRed()));
        int g = (int) Math.round(LOW.getGreen() + t * (HIGH.getGreen() - LOW.getGreen()));
        int b = (int) Math.round(LOW.getBlue() + t * (HIGH.getBlue() - LOW.getBlue()));
        int a = (int) Math.round(opacity * 255);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** The breakpoints of a color scale, by index, and whether its ends are open. */
    public static class Scale {

        private final String name;

        private final ColorManagerType type;

        private final TreeMap<Integer, Double> values = new TreeMap<>();

        private final boolean minOpen;

        private final boolean maxOpen;

        Scale(String name, ColorManagerType type, double minimum, double maximum, boolean minOpen, boolean maxOpen) {
            this.name = name;
            this.type = type;
            this.values.put(0, minimum);
            this.values.put(1, maximum);
            this.minOpen = minOpen;
            this.maxOpen = maxOpen;
        }

        public String getName() {
            return name;
        }

        public ColorManagerType getType() {
            return type;
        }

        public NavigableMap<Integer, Double> getValues() {
            return values;
        }

        public boolean isMinOpen() {
            return minOpen;
        }

        public boolean isMaxOpen() {
            return maxOpen;
        }
    }
}
