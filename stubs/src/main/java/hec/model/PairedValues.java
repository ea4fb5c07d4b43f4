/*
 * A small replacement of an outside library class (hec.model.PairedValues), written from the
 * project's own calls: one curve of paired x and y values, as handed to interpolators.
 */
package hec.model;

public class PairedValues {

    private final double[] x;
    private final double[] y;

    public PairedValues(double[] x, double[] y) {
        this.x = x;
        this.y = y;
    }

    public double[] getXArray() {
        return x;
    }

    public double[] getYArray() {
        return y;
    }
}
