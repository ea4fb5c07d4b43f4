/*
 * A small replacement of an outside library class (hec.io.PairedDataContainer), written from the
 * project's own calls; only the members the project uses.
 *
 * A plain holder of one paired-data record: the x ordinates, one row of y values per curve
 * (yOrdinates[curve][ordinate]), the record's pathname, and the units of each axis, which the
 * store (hec.heclib.dss) keeps with the record.
 */
package hec.io;

public class PairedDataContainer {

    /** The record's pathname, /A/B/C/D/E/F/. */
    public String fullName;
    public double[] xOrdinates;
    /** yOrdinates[curve][ordinate]. */
    public double[][] yOrdinates;
    public int numberOrdinates;
    public int numberCurves;
    /** Units of the x ordinates. */
    public String xunits;
    /** Units of the y ordinates. */
    public String yunits;

    public PairedDataContainer() {
    }
}
