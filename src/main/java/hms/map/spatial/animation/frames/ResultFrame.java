package hms.map.spatial.animation.frames;

import hms.map.color.ColorScale;

import java.util.Arrays;

/**
 * One time step of a spatial results animation: a value for each variable index of the cell
 * mapping, and the color each index is drawn with. An index without a value is transparent.
 */
public class ResultFrame {

    private final double[] values;

    private final ColorScale colors;

    private final double minimum;

    private final double maximum;

    public ResultFrame(int size, ColorScale colors, double minimum, double maximum) {
        this.values = new double[size];
        Arrays.fill(this.values, Double.NaN);
        this.colors = colors;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /** Copies count values, from offset on, to the indices from first on. */
    public void setValues(int first, double[] source, int offset, int count) {
        System.arraycopy(source, offset, values, first, count);
    }

    /** The packed ARGB color of the value at that index; 0 for -1 (no variable) or no value. */
    public int colorOf(int index) {
        if (index < 0 || index >= values.length || colors == null) {
            return 0;
        }
        return colors.colorOf(values[index], minimum, maximum);
    }
}
