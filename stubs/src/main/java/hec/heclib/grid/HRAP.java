/*
 * A small replacement of an outside library class (hec.heclib.grid.HRAP), written from the
 * project's own calls; only the members the project uses.
 *
 * A point on the HRAP grid: x and y in HRAP cell units.
 */
package hec.heclib.grid;

public class HRAP {

    public float x;
    public float y;

    public HRAP() {
    }
}
